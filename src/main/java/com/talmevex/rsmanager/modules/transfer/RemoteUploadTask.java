/*
 * Runs one remote upload of a URL into a folder as a TransferTask, keeping the task's own state
 * machine in step with the RemoteUpload's. A task built with a state that has passed success is
 * restored as finished, with a DownloadJob made from the saved job id; any other task registers a
 * placeholder file in the folder. runTransfer starts the RemoteUpload. Its state changes and
 * updates arrive through onStateChange and onStateUpdate, which set this task's state, status text
 * and progress and then notify the placeholder. Deleting a running task waits until the upload
 * reports STOPPED.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.api.model.DownloadJob;
import com.talmevex.api.model.FileInfo;
import com.talmevex.remoteupload.RemoteUpload;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.net.URL;

import org.appwork.controlling.State;
import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.controlling.StateMachine;
import org.appwork.utils.logging.Log;

public class RemoteUploadTask extends TransferTask implements StateEventListener {

    /**
     * Built in the constructor from the owning account's API and the URL; this task listens to its
     * state machine.
     */
    private final RemoteUpload transfer;
    private final RfsFolder folder;
    /**
     * Percent set in fixed steps rather than measured: 5 on ADD_LINK, 15, 55 or 0 for entry
     * statuses 1, 4 and 11, 100 on success and 0 on failure.
     */
    private int progress;
    /**
     * Placeholder file from startApiRequest, null for a restored task; it is notified on updates
     * and replaced with the real file on success.
     */
    private TransferFile completionCallback;
    /**
     * Result file info, set on success or, for a restored task, from the given rfsfile.
     */
    private FileInfo downloadedFile;
    /**
     * May be null; getStatusMessage turns null into an empty string.
     */
    private String statusMessage;

    /**
     * New task with no saved state, file or status text and job id -1.
     */
    public RemoteUploadTask(final RfsFolder dir, final URL url) {
        this(dir, url, null, null, -1, null);
    }

    public RemoteUploadTask(final RfsFolder dir, final URL url, final State state, final RfsFile rfsfile, final int jobID, final String statusString2) {
        this.folder = dir;
        this.statusMessage = statusString2;
        // A saved state is forced first and the status then set to stopped; the hasPassed check
        // below runs against this forced state.
        if (state != null) {
            this.stateMachine.forceState(state);
            this.stateMachine.setStatus(TransferTask.stoppedState);
        }
        this.transfer = new RemoteUpload(dir.getOwner().getAccount().getApi(), url);

        // Registered before any start, so every RemoteUpload state change and update reaches
        // onStateChange and onStateUpdate.
        this.transfer.getStateMachine().addListener(this);
        // Restoring a finished task: nothing is re-requested, and a DownloadJob with the saved
        // jobID and status 5 becomes the transfer's entry, so getTransferId returns jobID.
        if (this.stateMachine.hasPassed(new State[] { TransferTask.successState })) {
            final DownloadJob entry = new DownloadJob(jobID);
            entry.setStatus(5);
            entry.setUrl(url);
            this.transfer.setEntry(entry);
            this.progress = 100;
            if (rfsfile != null) {
                entry.setFile(rfsfile.getApiFile());
                this.downloadedFile = rfsfile.getApiFile();
            }
        } else {
            // Every other task, including a new one, gets a placeholder file in the folder.
            this.startApiRequest();
        }

    }

    /**
     * Queues a deleteFiles call for the transfer's resulting file on the
     * shared ApiQueue. Nothing is queued when there is no file or its id is 1000 or less.
     */
    private void deleteFiles() throws ApiException {
        if (this.transfer.getFile() != null) {
            // Held in a final array so the anonymous action can capture it and use it when the
            // queue runs the action.
            final FileInfo[] files = { this.transfer.getFile() };
            if (files[0] != null && files[0].getFileId() > 1000) {
                ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(this.folder.getOwner().getAccount()) {

                    @Override
                    public boolean handleException(final Throwable e1) {
                        if (e1 instanceof ApiIOException) {
                            return true;
                        }
                        return super.handleException(e1);
                    }

                    public Object run() throws ApiException {
                        super.getAccount().getApi().deleteFiles(files);
                        return null;
                    }
                });
            }
        }
    }

    public AccountController getAccount() {
        return this.folder.getOwner().getAccount();
    }

    @Override
    public String getAccountName() {
        return this.folder.getOwner().getAccount().getAccountName();
    }

    @Override
    public String getLabel() {
        return TranslationKeys.REMOTEUPLOAD_REMOTEUPLOAD.translate();
    }

    @Override
    public String getFolderName() {
        return this.folder.getPath();
    }

    public RfsFolder getFolder() {
        return this.folder;
    }

    @Override
    public long getEta() {
        // The time left is not known to this task, so -1 is reported.
        return -1;
    }

    @Override
    public String getEtaText() {
        return "~";
    }

    @Override
    public String getType() {
        return "remote";
    }

    /**
     * Id of the RemoteUpload's entry; for a restored task that entry is the DownloadJob built from
     * jobID.
     */
    public int getTransferId() {
        return this.transfer.getEntryId();
    }

    @Override
    public String getFileName() {
        // Takes the text after the last '/' and replaces each character outside the class with
        // '_', e.g. ".../dl/file.zip?x=1" gives "file.zip_x_1"; a URL ending in '/' gives an empty
        // name.
        return this.transfer.getUrl().toString().substring(1 + this.transfer.getUrl().toString().lastIndexOf("/")).replaceAll("[^a-z^A-Z^0-9^.^-^_]", "_");
    }

    @Override
    public int getProgress() {
        return this.progress;
    }

    public URL getUrl() {
        return this.transfer.getUrl();
    }

    @Override
    public RfsFile getDownloadFile() {
        // Prefers the owner's current RfsFile for the downloaded file's id, then falls back to the
        // placeholder, which is null for a restored task.
        if (this.downloadedFile != null) {
            final RfsFile rfs = this.folder.getOwner().getFilesById().get(this.downloadedFile.getFileId());
            if (rfs != null) {
                return rfs;
            }
        }
        return this.completionCallback;
    }

    @Override
    public long getBytesLoaded() {
        return this.transfer.getSize();
    }

    @Override
    public String getUrlText() {
        return this.transfer.getUrl().toString();
    }

    @Override
    public long getSpeed() {
        return -1l;
    }

    @Override
    public StateMachine getStateMachine() {
        return this.stateMachine;
    }

    @Override
    public String getStatusMessage() {
        return this.statusMessage == null ? "" : this.statusMessage;
    }

    /**
     * Resets both the task's machine and the RemoteUpload's, so a retried task and its transfer
     * start over together.
     */
    @Override
    public void reset() {
        super.reset();
        this.transfer.getStateMachine().reset();
    }

    @Override
    protected void runTransfer() {
        // Only marks the task started; runningState follows once the RemoteUpload reports STARTED.
        this.stateMachine.setStatus(TransferTask.startedState);
        this.transfer.startUpload();
    }

    @Override
    protected void cancelTransfer() {
        // Does nothing unless running; the RemoteUpload is cancelled only while its state is not
        // final.
        if (this.isRunning()) {
            this.stateMachine.setStatus(TransferTask.canceledState);
            if (!this.transfer.getStateMachine().isFinal()) {
                this.transfer.cancel();
            }
        }
    }

    /**
     * Maps RemoteUpload state changes onto this task's state, status text and progress; any other
     * state is ignored.
     */
    public void onStateChange(final StateEvent event) {
        if (event.getNewState() == RemoteUpload.STARTED) {
            this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_0.translate();
            this.stateMachine.setStatus(TransferTask.runningState);
        } else if (event.getNewState() == RemoteUpload.SUCCESSFULL) {
            this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_5.translate();
            this.stateMachine.setStatus(TransferTask.successState);
            Log.L.info(TranslationKeys.REMOTEUPLOAD_LOG_SUCCESSFULL_TRANSFER.translate(this.getUrl()));
            this.progress = 100;
            // The result file is stored and the owner's info for it refreshed before the
            // placeholder is swapped, so getDownloadFile can look the file up by id.
            this.downloadedFile = this.transfer.getFile();
            this.folder.getOwner().refreshFileInfos(new FileInfo[] { this.downloadedFile });
            if (this.completionCallback != null) {
                try {
                    // On RfsFolderException the warning becomes the status text, and notifyChange
                    // still runs.
                    this.completionCallback.replaceWith(this.folder.getOwner().getOrCreateFile(this.transfer.getFile()));
                } catch (final RfsFolderException e1) {
                    this.statusMessage = TranslationKeys.BASICS_WARNING_OCCURED.translate(e1.getMessage());
                }
                this.completionCallback.notifyChange();
            }

            this.stateMachine.setStatus(TransferTask.successState);
        } else if (event.getNewState() == RemoteUpload.EXCEPTION_OCCURED) {
            // The cause's message is the default; a known entry status code then overrides it with
            // its translated text, and any other code is put into the unknown-status text.
            if (event.getStateMachine().getCause(RemoteUpload.EXCEPTION_OCCURED) != null) {
                this.statusMessage = event.getStateMachine().getCause(RemoteUpload.EXCEPTION_OCCURED).getMessage();
            }
            // map the entry's status code to a readable message
            if (this.transfer.getEntry() != null) {
                if (this.transfer.getEntry().getStatus() == 3) {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_3.translate();
                } else if (this.transfer.getEntry().getStatus() == 8) {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_8.translate();
                } else if (this.transfer.getEntry().getStatus() == 9) {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_9.translate();
                } else if (this.transfer.getEntry().getStatus() == 2) {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_2.translate();
                } else if (this.transfer.getEntry().getStatus() == 7) {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_7.translate();
                } else if (this.transfer.getEntry().getStatus() == 12) {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_12.translate();
                } else {
                    this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_UNKNOWN.translate(this.transfer.getEntry().getStatus());

                }

            }
            this.stateMachine.setStatus(TransferTask.failedState);
            Log.L.info(TranslationKeys.REMOTEUPLOAD_LOG_FAILED_TRANSFER.translate(this.getUrl()));
            this.progress = 0;
            if (this.completionCallback != null) {
                this.completionCallback.notifyChange();
            }
        } else if (event.getNewState() == RemoteUpload.CANCELED) {
            // Only the text is cleared; the task state is left as is, and cancelTransfer sets
            // canceledState before it cancels the upload.
            this.statusMessage = "";
            if (this.completionCallback != null) {
                this.completionCallback.notifyChange();
            }
        } else if (event.getNewState() == RemoteUpload.STOPPED) {
            this.stateMachine.setStatus(TransferTask.stoppedState);
            // Reached after requestDelete on a running task: the delete request waits until the
            // transfer has stopped.
            if (this.stateMachine.hasPassed(new State[] { TransferTask.deleteRequestState })) {
                try {
                    // A failure to queue the delete becomes a warning status instead of leaving
                    // the listener as an exception.
                    this.deleteFiles();
                } catch (final ApiException e1) {
                    this.statusMessage = TranslationKeys.BASICS_WARNING_OCCURED.translate(e1.getMessage());
                }

            } else if (this.completionCallback != null) {
                this.completionCallback.notifyChange();
            }
        } else if (event.getNewState() == RemoteUpload.ADD_LINK) {
            // Fixed 5% once the link is added; the update is fired for runningState without
            // setting a new status.
            this.progress = 5;
            this.stateMachine.fireUpdate(TransferTask.runningState);
        }
    }

    /**
     * Entry statuses 1, 4 and 11 set progress to 15, 55 and 0 with their texts, so status 4 gives
     * 55; other codes keep the last values. The update is then passed on to this task's listeners
     * and to the placeholder.
     */
    public void onStateUpdate(final StateEvent event) {
        if (this.transfer.getEntry() != null) {
            if (this.transfer.getEntry().getStatus() == 1) {
                this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_1.translate();
                this.progress = 15;
            } else if (this.transfer.getEntry().getStatus() == 4) {
                this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_4.translate();
                this.progress = 55;
            } else if (this.transfer.getEntry().getStatus() == 11) {
                this.statusMessage = TranslationKeys.REMOTEUPLOAD_MODULES_TRANSFER_REMOTEUPLOAD_STATUS_11.translate();
                this.progress = 0;
            }
        }
        this.stateMachine.fireUpdate(null);
        if (this.completionCallback != null) {
            this.completionCallback.notifyChange();
        }
    }

    /**
     * Creates a FileInfo with id -1 named after getFileName and registers it in the folder for
     * this task; the returned TransferFile becomes completionCallback.
     */
    private void startApiRequest() {
        final FileInfo apifile = new FileInfo(-1);
        apifile.setFileName(this.getFileName());
        this.completionCallback = this.folder.addUploadedFile(apifile, this);

    }

    /**
     * A running task is marked deleteRequestState and cancelled, leaving the delete to the STOPPED
     * handler; a task that is not running queues it at once.
     */
    public void requestDelete() throws ApiException {
        if (this.isRunning()) {
            this.stateMachine.setStatus(TransferTask.deleteRequestState);
            this.cancelTransfer();
        } else {
            this.deleteFiles();
        }
    }

}
