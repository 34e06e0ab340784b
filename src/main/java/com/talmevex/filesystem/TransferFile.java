/*
 * Tree node that stands for a file still in transfer. It is attached to a folder like an RfsFile
 * and tied to a TransferTask. Removing, renaming and replacing are each run as RfsQueue actions.
 * removeFile detaches the node and stops its transfer. replaceWith swaps it for the finished
 * remote file, moves that file into the same folder and carries over the old name. Changes are
 * reported on the owner's event bus.
 */
package com.talmevex.filesystem;

import com.talmevex.exceptions.ApiException;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.util.ArrayList;

import org.appwork.utils.logging.Log;

public class TransferFile extends RfsFile {

    /**
     * A null or empty list does nothing. Otherwise one queued action calls removeFile for each
     * entry, and each of those calls queues its own removal.
     */
    public static void removeFiles(final ArrayList<TransferFile> vFiles) throws ApiException {
        if (vFiles == null || vFiles.size() == 0) return;

        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {
                for (TransferFile f : vFiles) {

                    f.removeFile();
                }
                return null;
            }

        });
    }

    /**
     * May be null; removeFile then only detaches the node.
     */
    private final TransferTask transfer;

    public TransferFile(FileInfo fileInfo, TransferTask transfer) {
        super(fileInfo);
        this.transfer = transfer;

    }

    public void removeFile() throws ApiException {

        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            protected Object run() throws ApiException {
                // A node that is already detached is left alone, so repeated removal has no
                // effect.
                if (TransferFile.this.getParent() == null) { return null; }
                TransferFile.this.getParent().getFiles().remove(TransferFile.this);
                TransferFile.this.getParent().getChildren().remove(TransferFile.this);
                TransferFile.this.getOwner().getAllNodes().remove(TransferFile.this);
                TransferFile.this.getOwner().removeVirtualFile(TransferFile.this);
                TransferFile.this.setParent(null);
                // The node is detached from the tree before the transfer is stopped. UploadJob
                // and RemoteUploadTask then get requestDelete.
                if (TransferFile.this.transfer != null) {
                    TransferController.getInstance().stopTransfer(TransferFile.this.transfer);
                    if (TransferFile.this.transfer instanceof UploadJob) {
                        UploadJob upload = (UploadJob) TransferFile.this.transfer;

                        upload.requestDelete();
                    } else if (TransferFile.this.transfer instanceof RemoteUploadTask) {
                        RemoteUploadTask upload = (RemoteUploadTask) TransferFile.this.transfer;
                        upload.requestDelete();
                    }
                }
                TransferFile.this.getOwner().getEventBus().fireEvent(new Event(TransferFile.this, 0));
                return null;
            }

        });
    }

    @Override
    public void load(boolean value) throws ApiException {
        // Loading a placeholder removes it instead of fetching anything.
        removeFile();
    }

    public TransferTask getTransfer() {
        return transfer;
    }

    @Override
    public void rename(final String newName) throws ApiException {

        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {
                // Null or empty names, and a name equal to the current one, change nothing and
                // fire no event.
                if (newName == null || newName.length() == 0) return null;
                if (TransferFile.this.apiFile != null && TransferFile.this.apiFile.getFileName() != null && TransferFile.this.apiFile.getFileName().equals(newName)) { return null; }
                // Changes both the API record and the node's own name before event 2 is fired.
                TransferFile.this.apiFile.setFileName(newName);
                TransferFile.this.setName(newName);
                TransferFile.this.getOwner().getEventBus().fireEvent(new Event(TransferFile.this, 2));
                return null;
            }

        });

    }

    /**
     * Waits for the queued swap and returns the real file. It returns null when the placeholder
     * was already detached, in which case the real file is just loaded, or when any exception
     * occurs, which is logged.
     */
    public RfsFile replaceWith(final RfsFile rfsFile) {
        try {
            return RfsQueue.getInstance().addWait(new RfsQueueAction<RfsFile, ApiException>() {

                @Override
                public RfsFile run() throws ApiException {

                    // The name is read first because the placeholder's name is overwritten further
                    // down.
                    String fileName = getName();

                    if (TransferFile.this.getParent() == null) {
                        rfsFile.load(false);
                        return null;
                    }
                    // The real file is moved only when it sits in another folder.
                    if (rfsFile.getParent() != TransferFile.this.getParent()) {
                        ArrayList<RfsFile> files = new ArrayList<RfsFile>();
                        files.add(rfsFile);
                        RfsFile.moveFiles(files, TransferFile.this.getParent());

                    }
                    TransferFile.this.getParent().getFiles().remove(TransferFile.this);
                    TransferFile.this.getParent().getChildren().remove(TransferFile.this);
                    TransferFile.this.getOwner().removeVirtualFile(TransferFile.this);
                    TransferFile.this.getOwner().getAllNodes().add(rfsFile);
                    TransferFile.this.getParent().sortChildren();

                    TransferFile.this.getOwner().getEventBus().fireEvent(new Event(rfsFile, 3));
                    // Adds the new file's size to the account's current space value.
                    TransferFile.this.getOwner().getAccount().getApi().setCurSpace(TransferFile.this.getOwner().getAccount().getApi().getCurSpace() + rfsFile.getApiFile().getFileSize());
                    // From here the placeholder shares the real file's API record.
                    TransferFile.this.apiFile = rfsFile.apiFile;
                    // The detached placeholder takes the id as its name locally; the shared file record keeps its name.
                    setName(String.valueOf(TransferFile.this.apiFile.getFileId()));
                    // The real file takes the placeholder's earlier name when the two differ; the
                    // rename is queued, not done here.
                    if (!fileName.equals(rfsFile.getName())) {

                        rfsFile.rename(fileName);
                    }

                    return rfsFile;
                }

            });
        } catch (Exception e) {
            Log.exception(e);

        }
        return null;

    }

}
