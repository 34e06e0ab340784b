/*
 * Wraps a remote FileInfo as a node in the local folder tree and carries out delete, trash, move,
 * purge and rename on files. Delete, move, purge, load, moveTo and rename each run as an
 * RfsQueueAction on RfsQueue. Inside it, files are grouped by owning RootFolder and one batched
 * call per account is queued on ApiQueue. The local tree is then edited (parent file and child
 * lists, owner id map and node set) and an Event is fired on the owner's event bus, without
 * reading the remote call's result. Trash moves go through moveFilesUnder, which rebuilds each
 * file's folder path below the trash before calling moveFiles again.
 */
package com.talmevex.filesystem;

import com.talmevex.api.FileUrls;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.exceptions.ApiAccountException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class RfsFile extends TreeNode {

    /**
     * Removes the files either to the trash, by delegating to moveFiles with a null destination,
     * or for good. For good, an RfsQueue action handles each owning account in turn: every
     * download of each file is stopped, one deleteFiles API call for the whole group is queued on
     * ApiQueue, and each file is taken out of the local tree. A null or empty list returns at once
     * and queues nothing.
     */
    public static void deleteFiles(final ArrayList<RfsFile> files, final boolean toTrash) throws ApiException {
        if (files == null || files.size() == 0) { return; }
        if (toTrash) {
            moveFiles(files, null);
            return;
        }
        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {
                // Grouping by owner gives each account one batched call; three files, two owned by
                // A and one by B, give two entries and two API calls.
                HashMap<RootFolder, ArrayList<RfsFile>> accounts = new HashMap<RootFolder, ArrayList<RfsFile>>();
                for (RfsFile file : files) {
                    if (accounts.containsKey(file.getOwner())) {
                        accounts.get(file.getOwner()).add(file);
                    } else {
                        ArrayList<RfsFile> tmp = new ArrayList<>();
                        tmp.add(file);
                        accounts.put(file.getOwner(), tmp);
                    }
                }
                int mapsize = accounts.size();
                Iterator<Map.Entry<RootFolder, ArrayList<RfsFile>>> it = accounts.entrySet().iterator();
                for (int i1 = 0; i1 < mapsize; i1++) {
                    Map.Entry<RootFolder, ArrayList<RfsFile>> accEntry = it.next();
                    final RootFolder acc = accEntry.getKey();
                    ArrayList<FileInfo> apifiles = new ArrayList<>();
                    final ArrayList<String> logInfo = new ArrayList<String>();
                    for (RfsFile file : accEntry.getValue()) {
                        logInfo.add(file.getPath());
                        apifiles.add(file.getApiFile());
                        // Every download that TransferController reports for the file is stopped
                        // before the delete is queued.
                        ArrayList<TransferTask> ret = TransferController.getInstance().findDownloadsOf(file);
                        for (TransferTask trans : ret) {
                            TransferController.getInstance().stopTransfer(trans);
                        }
                    }
                    final ArrayList<FileInfo> apifiles2 = apifiles;
                    ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(acc.getAccount()) {

                        @Override
                        public Object run() throws ApiException {
                            // One batched delete per account; the deletions are logged only after
                            // this call returns without throwing.
                            getAccount().getApi().deleteFiles(apifiles2.toArray(new FileInfo[] {}));
                            for (String file : logInfo) {
                                Log.L.info(TranslationKeys.RFSFILE_DELETED.s(file));
                            }
                            return null;
                        }
                    });
                    for (RfsFile file : accEntry.getValue()) {
                        // Pending files are discarded through their own method instead of being
                        // unlinked from a parent here.
                        if (file instanceof RfsPendingFile) {
                            ((RfsPendingFile) file).discard();
                        } else {
                            RfsFolder par = file.getParent();
                            // A file without a parent is skipped, so it stays in the owner's id
                            // map and node set and fires no event.
                            if (par == null) { continue; }
                            par.getFiles().remove(file);
                            par.getChildren().remove(file);

                            // Dropping the id and node entries keeps owner lookups from finding
                            // the removed file; the event with code 0 follows the tree edit.
                            file.getOwner().getFilesById().remove(file.getId());
                            file.getOwner().getAllNodes().remove(file);
                            par = null;
                            file.getOwner().getEventBus().fireEvent(new Event(file, 0));

                        }

                    }

                }
                return null;
            }
        });

    }

    /**
     * Moves the files into dest, or into the trash when dest is null; a virtual dest is replaced
     * by its parent. Inside an RfsQueue action the files are filtered and grouped by owner. A dest
     * in the same account gets a moveFiles API call, a dest in another account a migrateFiles
     * call, and the local tree is updated at once. For a null dest each group is handed to
     * moveFilesUnder so its folder path is rebuilt in the trash.
     */
    public static void moveFiles(final ArrayList<RfsFile> files, RfsFolder dest) throws ApiException {
        final RfsFolder destFolder;
        if (dest != null) {
            // A virtual folder is replaced by its parent, so the files land in that parent folder.
            if (dest instanceof RfsVirtualFolder) {
                destFolder = dest.getParent();
            } else {
                destFolder = dest;
            }
        } else {
            destFolder = null;
        }
        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {
                // Files already in the destination, or already directly in the trash for a null
                // dest, are dropped so no needless move is made.
                if (files == null || files.size() == 0) { return null; }
                ArrayList<RfsFile> files2 = new ArrayList<>();
                for (RfsFile rfsFile : files) {
                    if (destFolder != null) {
                        if (rfsFile.getParent() != destFolder) {
                            files2.add(rfsFile);
                        }
                    } else {
                        if (rfsFile.getParent() != rfsFile.getOwner().getTrashFolder()) {
                            files2.add(rfsFile);
                        }
                    }
                }

                HashMap<RootFolder, ArrayList<RfsFile>> accounts = new HashMap<RootFolder, ArrayList<RfsFile>>();
                for (RfsFile file : files2) {
                    if (accounts.containsKey(file.getOwner())) {
                        accounts.get(file.getOwner()).add(file);
                    } else {
                        ArrayList<RfsFile> tmp = new ArrayList<>();
                        tmp.add(file);
                        accounts.put(file.getOwner(), tmp);
                    }
                }
                int mapsize = accounts.size();
                Iterator<Map.Entry<RootFolder, ArrayList<RfsFile>>> it = accounts.entrySet().iterator();
                for (int i = 0; i < mapsize; i++) {
                    Map.Entry<RootFolder, ArrayList<RfsFile>> accEntry = it.next();
                    final RootFolder acc = accEntry.getKey();
                    final ArrayList<String> logInfo = new ArrayList<String>();
                    final ArrayList<FileInfo> apifiles = new ArrayList<>();

                    for (RfsFile file : accEntry.getValue()) {
                        // Only non-pending files are sent to the server, but the local loops below
                        // walk the whole group, so pending files are still moved in the tree.
                        if (!(file instanceof RfsPendingFile)) {
                            apifiles.add(file.getApiFile());
                            logInfo.add(file.getPath());
                        }
                    }

                    if (destFolder != null) {
                        // The same owner means a plain server-side move; a different owner needs
                        // migrateFiles, called on the source account's API with the destination
                        // account's API as first argument.
                        if (destFolder.getOwner() == acc) {
                            // A group holding only pending files queues no API call.
                            if (apifiles.size() > 0) {
                                ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(acc.getAccount()) {

                                    @Override
                                    public Object run() throws ApiException {
                                        // isFolderInTrash is evaluated when the queued action runs and
                                        // is passed on as the disableDownloads flag.
                                        boolean disableDownloads = destFolder.getOwner().isFolderInTrash(destFolder);
                                        getAccount().getApi().moveFiles(apifiles.toArray(new FileInfo[] {}), destFolder.getRemoteFolder(), disableDownloads);
                                        for (String file : logInfo) {
                                            Log.L.info(TranslationKeys.RFSFILE_MOVED.s(file, destFolder.getPath()));
                                        }
                                        return null;
                                    }
                                });
                            }
                        } else {
                            if (apifiles.size() > 0) {
                                ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(acc.getAccount()) {

                                    @Override
                                    public Object run() throws ApiException {
                                        getAccount().getApi().migrateFiles(destFolder.getOwner().getAccount().getApi(), null, destFolder.getRemoteFolder(), apifiles.toArray(new FileInfo[apifiles.size()]));
                                        for (String file : logInfo) {
                                            Log.L.info(TranslationKeys.RFSFILE_MOVED.s(file, destFolder.getPath()));
                                        }
                                        return null;
                                    }
                                });
                            }
                            // After a cross-account migrate is queued, each file leaves the source
                            // owner's node set, takes the destination's owner and joins its node
                            // set, so the event below fires on the destination owner's bus.
                            for (RfsFile file : accounts.get(acc)) {
                                file.getOwner().getAllNodes().remove(file);
                                file.owner = destFolder.getOwner();
                                file.owner.getAllNodes().add(file);
                            }
                        }
                        // Each file is detached from its old parent's file and child lists and
                        // attached to destFolder; the old parent is kept and passed as the third
                        // argument of the code 3 event.
                        for (RfsFile file : accounts.get(acc)) {
                            RfsFolder old = file.getParent();
                            file.getParent().getFiles().remove(file);
                            file.getParent().getChildren().remove(file);

                            if (destFolder != null) {
                                file.setParent(destFolder);
                                destFolder.getFiles().add(file);
                                destFolder.getChildren().add(file);
                            }
                            file.getOwner().getEventBus().fireEvent(new Event(file, 3, old));
                        }
                    } else {
                        // The group is queued as a new RfsQueue action; moveFilesUnder then calls
                        // moveFiles with a non-null folder, so these files do not reach this
                        // branch again.
                        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

                            @Override
                            public Object run() throws ApiException {
                                moveFilesUnder(accounts.get(acc), acc.getOwner().getTrashFolder());
                                return null;
                            }
                        });
                    }

                }
                return null;
            }
        });
    }

    /**
     * Moves files below root while keeping each file's folder path. Files are grouped by parent;
     * for each parent its ancestors are collected top-down, stopping before the account root, a
     * trash folder or root itself. Each level is then looked up by name under root, created when
     * missing, and the group is passed to moveFiles with the deepest folder. Example: files in
     * /a/b with root as the trash lead to trash/a, then trash/a/b, and move there. A null root or
     * a null or empty list does nothing.
     */
    private static void moveFilesUnder(ArrayList<RfsFile> files, RfsFolder root) throws ApiException {
        if (root == null || files == null || files.size() == 0) { return; }
        // group the files by their parent folder
        HashMap<RfsFolder, ArrayList<RfsFile>> list = new HashMap<RfsFolder, ArrayList<RfsFile>>();
        for (RfsFile rfsFile : files) {

            if (list.containsKey(rfsFile.getParent())) {
                list.get(rfsFile.getParent()).add(rfsFile);
            } else {
                ArrayList<RfsFile> tmp = new ArrayList<>();
                tmp.add(rfsFile);
                list.put(rfsFile.getParent(), tmp);
            }
        }
        RfsFolder currentRoot = null;
        for (RfsFolder dir : list.keySet()) {
            currentRoot = root;

            ArrayList<RfsFolder> todo = new ArrayList<>();

            RfsFolder parent = dir;

            while (parent != null && parent != parent.getOwner() && (parent instanceof RfsTrashFolder == false) && parent != root) {
                todo.add(0, parent);
                parent = parent.getParent();
            }

            // rebuild the folder path below root, creating missing folders
            for (RfsFolder dir2 : todo) {
                // Lookup by name reuses an existing folder of the same name under currentRoot
                // instead of creating another.
                RfsFolder next = currentRoot.getSubFolder(dir2.getName());
                if (next == null) {
                    next = currentRoot.createSubFolder(dir2.getName());
                }
                currentRoot = next;
            }

            moveFiles(list.get(dir), currentRoot);
        }
    }

    /**
     * Moves the files to matching paths under acc.getOwner(): for each owner the distinct parent
     * folders are recorded, moveFilesUnder recreates each parent's path there and moves the files,
     * and each recorded folder that is then empty gets pruneEmptyParents. Example: a file in
     * trash/x goes to a folder x under acc.getOwner(), since the path walk stops at the trash
     * folder. An ApiException from queueing is rethrown wrapped in an RfsFolderException.
     */
    public static void purgeFiles(final ArrayList<RfsFile> files) throws RfsFolderException {
        try {
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {
                @Override
                public Object run() throws ApiException {

                    HashMap<RootFolder, ArrayList<RfsFile>> accounts = new HashMap<RootFolder, ArrayList<RfsFile>>();
                    for (RfsFile file : files) {
                        if (accounts.containsKey(file.getOwner())) {
                            accounts.get(file.getOwner()).add(file);
                        } else {
                            ArrayList<RfsFile> tmp = new ArrayList<>();
                            tmp.add(file);
                            accounts.put(file.getOwner(), tmp);
                        }
                    }
                    int mapsize = accounts.size();
                    Iterator<Map.Entry<RootFolder, ArrayList<RfsFile>>> it = accounts.entrySet().iterator();
                    for (int i = 0; i < mapsize; i++) {
                        Map.Entry<RootFolder, ArrayList<RfsFile>> accEntry = it.next();
                        final RootFolder acc = accEntry.getKey();
                        ArrayList<RfsFolder> folders = new ArrayList<RfsFolder>();
                        for (RfsFile file : accEntry.getValue()) {
                            // The contains check keeps each parent once, so a folder holding
                            // several of the files is checked and pruned at most once.
                            if (!folders.contains(file.getParent())) {
                                folders.add(file.getParent());
                            }
                        }

                        moveFilesUnder(accounts.get(acc), acc.getOwner());
                        for (RfsFolder folder : folders) {
                            if (folder.isEmpty()) {
                                folder.pruneEmptyParents();
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (ApiException e) {

            throw new RfsFolderException(e);
        }

    }

    /**
     * API record for this file; its id and name seed the node at construction, setApiFile replaces
     * it, and rename writes the new name into it.
     */
    protected FileInfo apiFile;

    public RfsFile(FileInfo fileInfo) {
        super(fileInfo.getFileId(), fileInfo.getFileName());
        this.apiFile = fileInfo;
    }

    /**
     * Removes this single file in a queued action: toTrash goes through moveTo(null) to the trash,
     * otherwise deleteFiles removes it for good. A file with no parent equals the null
     * destination, so moveTo leaves it where it is.
     */
    @Override
    public void load(boolean toTrash) throws ApiException {
        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {
                if (toTrash) {
                    moveTo((RfsFolder) null);
                } else {
                    ArrayList<RfsFile> files = new ArrayList<>();
                    files.add(RfsFile.this);
                    deleteFiles(files, false);

                }
                return null;

            }

        });
    }

    public void refresh() throws ApiException {
        this.getOwner().refreshFileInfos(this.apiFile);
        this.notifyChange();
    }

    public FileInfo getApiFile() {
        return this.apiFile;
    }

    /**
     * Milliseconds since the last download, or since upload when there was none; -1 when both are
     * missing. Example: uploaded 5000 ms ago and never downloaded gives about 5000.
     */
    public long getAgeMillis() {
        java.util.Date latestDownload = getApiFile().getLastDownload();
        if (latestDownload == null) {
            latestDownload = getApiFile().getUploadTime();
            if (latestDownload == null) { return -1; }
        }
        return System.currentTimeMillis() - latestDownload.getTime();
    }

    /**
     * Builds a link from the file's mode after turning blank customValue and restrictionAccount
     * into null. DISABLED and ENABLED give the plain URL, and ENABLED_LOGGING an authenticated one
     * with 0 as time argument. The encryption modes pass longValue minus the current time, so
     * longValue is read as epoch milliseconds; a value one hour ahead passes about 3600000. Only
     * the LIMITED modes pass restrictionAccount. Checked errors are logged and give null, as does
     * a mode not listed.
     */
    public String getDownloadLink(String customValue, long longValue, String restrictionAccount) {
        try {

            // normalize
            if (customValue != null && customValue.trim().equals("")) {
                customValue = null;
            }
            if (restrictionAccount != null && restrictionAccount.trim().equals("")) {
                restrictionAccount = null;
            }

            switch (getApiFile().getMode()) {
            case DISABLED:
                return FileUrls.getFileUrl(getApiFile(), false).toString();
            case ENABLED:
                return FileUrls.getFileUrl(getApiFile(), false).toString();
            case ENABLED_LOGGING:
                return FileUrls.getAuthenticatedUrl(getApiFile(), getOwner().getAccount().getApi(), 0, false, customValue, null).toString();
            case ENABLED_ENCRYPTION:
                return FileUrls.getAuthenticatedUrl(getApiFile(), getOwner().getAccount().getApi(), longValue - new Date().getTime(), false, customValue, null).toString();
            case ENABLED_LOGGING_ENCRYPTION:
                return FileUrls.getAuthenticatedUrl(getApiFile(), getOwner().getAccount().getApi(), longValue - new Date().getTime(), false, customValue, null).toString();
            case ENABLED_ENCRYPTION_LIMITED:
                return FileUrls.getAuthenticatedUrl(getApiFile(), getOwner().getAccount().getApi(), longValue - new Date().getTime(), false, customValue, restrictionAccount).toString();
            case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                return FileUrls.getAuthenticatedUrl(getApiFile(), getOwner().getAccount().getApi(), longValue - new Date().getTime(), false, customValue, restrictionAccount).toString();
            }
        } catch (ApiException e) {
            org.appwork.utils.logging.Log.exception(e);
        } catch (NoSuchAlgorithmException e) {
            org.appwork.utils.logging.Log.exception(e);
        } catch (UnsupportedEncodingException e) {
            org.appwork.utils.logging.Log.exception(e);
        }
        return null;
    }

    /**
     * Moves this one file through moveFiles; it returns at once when destFolder is already the
     * parent, a virtual folder is replaced by its parent, and null sends the file to the trash.
     */
    @Override
    public void moveTo(final RfsFolder destFolder) throws ApiException {
        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {

                if (destFolder == RfsFile.this.getParent()) { return null; }
                ArrayList<RfsFile> files = new ArrayList<>();
                files.add(RfsFile.this);
                if (destFolder instanceof RfsVirtualFolder) {
                    moveFiles(files, destFolder.getParent());
                } else {
                    moveFiles(files, destFolder);
                }
                return null;
            }
        });
    }

    /**
     * Null, empty or unchanged names are ignored. Otherwise the node name is set, the server
     * rename is queued on ApiQueue, and right after queuing the API record's name is set and a
     * code 2 event fired.
     */
    public void rename(final String newName) throws ApiException {
        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {

                if (newName == null || newName.length() == 0) { return null; }
                final String old = RfsFile.this.getName();
                if (old != null && old.equals(newName)) { return null; }

                RfsFile.this.setName(newName);
                ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(RfsFile.this.getOwner().getAccount()) {

                    @Override
                    public Object run() throws ApiException {
                        RfsFile.this.getOwner().getAccount().getApi().renameFile(RfsFile.this.apiFile, newName);
                        Log.L.info(TranslationKeys.RFSFILE_RENAMED.s(old, RfsFile.this.getPath()));
                        return null;
                    }

                    // Both the node name and the API record's name go back to the old name. A
                    // warning exception shows a network-problem dialog and returns true; an
                    // account exception goes straight to the superclass; any other shows an
                    // unknown-problem dialog and then defers to the superclass.
                    @Override
                    public boolean handleException(Throwable e) {

                        RfsFile.this.setName(old);
                        RfsFile.this.apiFile.setFileName(old);
                        Log.L.info("Could not rename rfsfile");

                        if (e instanceof ApiWarningException) {
                            Dialog.getInstance().showErrorDialog(TranslationKeys.BASICS_ERROR_COULD_NOT_RENAME_A_DUETO_B.s(TranslationKeys.BASICS_FILE.s(), TranslationKeys.BASICS_NETWORKPROBLEMS.s()));

                            return true;
                        } else if (e instanceof ApiAccountException) {
                            return super.handleException(e);
                        } else {
                            Dialog.getInstance().showErrorDialog(TranslationKeys.BASICS_ERROR_COULD_NOT_RENAME_A_DUETO_B.s(TranslationKeys.BASICS_FILE.s(), TranslationKeys.BASICS_UNKNOWNPROBLEMS.s()));
                            return super.handleException(e);
                        }
                    }

                });
                RfsFile.this.apiFile.setFileName(newName);
                RfsFile.this.getOwner().getEventBus().fireEvent(new Event(RfsFile.this, 2));
                return null;
            }
        });
    }

    /**
     * Keeps the node name in step with the new record's file name.
     */
    protected void setApiFile(FileInfo fileInfo) {
        this.apiFile = fileInfo;
        this.setName(fileInfo.getFileName());
    }

    /**
     * Queues, directly on ApiQueue, a server move of this file into Folder.ALL_FOLDERS with
     * disableDownloads false, firing a code 2 event after the call; the local tree is left
     * unchanged.
     */
    public void unlink() throws ApiException {

        ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(getOwner().getAccount()) {

            @Override
            public Object run() throws ApiException {
                RfsFile.this.getOwner().getAccount().getApi().moveFiles(new FileInfo[] { RfsFile.this.apiFile }, Folder.ALL_FOLDERS, false);
                RfsFile.this.getOwner().getEventBus().fireEvent(new Event(RfsFile.this, 2));
                return null;
            }
        });

    }

    @Override
    public String toString() {
        // The conditional covers the whole concatenation: no parent gives "/", otherwise the
        // parent's string, the id and the name in parentheses, so a parent printing "/" with id 7
        // and name a.txt gives "/7 (a.txt)".
        return getParent() == null ? "/" : getParent().toString() + getId() + " (" + getName() + ")";
    }

}
