/*
 * Uploads a local file into a remote folder of an account and reflects a RapidUploader's progress
 * on the task's own state machine. A constructor first adds a provisional or resumed entry to the
 * target folder's listing. runTransfer then builds the uploader, subscribes this object to its
 * state events and starts it. onStateChange maps each uploader state to a task state and status
 * text. When the uploader stops, the job deletes the remote file, or swaps the provisional entry
 * for the real one and applies the account's traffic-share setting, or fails. Failure dialogs are
 * gated by shared flags in RemoteUploadShared under its lock.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.account.TrafficShareState;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.ServerRegion;
import com.talmevex.exceptions.ApiAccountException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.upload.RapidUploader;

import java.io.File;

import org.appwork.controlling.State;
import org.appwork.controlling.StateConflictException;
import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.storage.JSonStorage;
import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.formatter.TimeFormatter;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * Transfer task that uploads a local file into a folder of an account.
 */
public class UploadJob extends TransferTask implements StateEventListener {

    /**
     * Account that owns the target folder; its API runs the upload, deletion and traffic-share
     * calls.
     */
    private final AccountController account;

    private final RfsFolder  folder;
    private final File       file;
    /**
     * Percent of the local file sent, recomputed from uploader bytes in onStateUpdate.
     */
    private int              progress     = 0;

    /**
     * When true, the resumed uploader is started with enableReplace so it overwrites the content
     * of the existing remote file.
     */
    private boolean          replaceContent = false;
    /**
     * Remote file a new uploader continues from. runTransfer also copies the last uploader's
     * remote file here, so a retry continues that file instead of starting a new one.
     */
    private FileInfo         resumeFile   = null;

    private String           statusText   = "";
    /**
     * Null until runTransfer runs; while it is null, the getters fall back to resumeFile or zero.
     */
    private RapidUploader    transfer;

    /**
     * Entry this job adds to the folder listing so the upload is visible before it finishes; on
     * success it is replaced by the entry for the file the server created.
     */
    private TransferFile    remoteFile;
    /**
     * Server region read from the stored upload setting and handed to each new uploader; a failure
     * branch in onStateChange can clear it to null.
     */
    private ServerRegion carrier = ServerRegion.forKey((String) JSonStorage.getStorage("UPLOAD").get("CARRIER", ""));
    /**
     * Reported by isResumable; cleared at the start of every run.
     */
    private boolean transferred = false;
    private boolean silent = false;

    public UploadJob(final File file, final RfsFolder dir) {
        this(file, dir, null, null);
    }

    /**
     * Restores a job with a saved state; forcing that state and then moving to stopped leaves the
     * job idle until it is started again.
     */
    public UploadJob(final File file, final RfsFolder dir, final State state, final String statusString) {
        super();
        statusText = statusString;

        if (state != null) {
            stateMachine.forceState(state);
            stateMachine.setStatus(stoppedState);
        }

        folder = dir;
        this.file = file;
        account = dir.getOwner().getAccount();

        setupRemoteFile(dir, file, null);

    }

    /**
     * Restores a job that continues an existing remote file. Since && binds tighter than ||,
     * progress is 100 when the given state is success or the machine has already passed success;
     * that branch adds no listing entry, so remoteFile stays null.
     */
    public UploadJob(final File file, final RfsFile resume, final State state, final String statusString, boolean replaceContent) {
        super();
        statusText = statusString;

        if (state != null) {
            stateMachine.forceState(state);
            stateMachine.setStatus(stoppedState);
        }

        folder = resume.getParent();
        this.file = file;
        account = resume.getOwner().getAccount();

        resumeFile = resume.getApiFile();
        if(replaceContent) {
            this.replaceContent = true;
            progress = 0;
            setupRemoteFile(resume.getParent(), file, resume.getApiFile());
        }else if (state != null && state == successState || stateMachine.hasPassed(successState)) {
            progress = 100;
        } else {
            if (getBytesLoaded() > 0) {
                // Compares the size already on the server with the local size, e.g. 50 MB remote
                // of a 200 MB file gives 100*50/200 = 25; skipped for an empty local file to avoid
                // dividing by zero.
                progress = (int) (100 * resumeFile.getFileSize() / getBytesLoaded());
            }
            setupRemoteFile(resume.getParent(), file, resume.getApiFile());

        }

    }

    @Override
    public boolean isResumable() {
        return transferred;
    }

    /**
     * Queues a high-priority API action that deletes the remote file of the current uploader; it
     * does nothing before runTransfer or while the uploader has no remote file yet.
     */
    public void deleteFiles() throws ApiException {
        if (transfer != null && transfer.getRemoteFile() != null) {

            final FileInfo[] files = new FileInfo[] { transfer.getRemoteFile() };
            ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(account, Queue.QueuePriority.HIGH) {
            @Override
            public boolean handleException(Throwable e) {
                // An ApiIOException is reported as handled by returning true; any other error goes
                // to the base queue handling.
                if (e instanceof ApiIOException) {
                    return true;
                }
                return super.handleException(e);
            }


                @Override
                public Object run() throws ApiException {
                    account.getApi().deleteFiles(files);
                    return null;
                }

            });
        }
    }

    public AccountController getAccount() {
        return account;
    }

    @Override
    public String getAccountName() {
        return account.getAccountName();
    }

    @Override
    public String getLabel() {
        return TranslationKeys.UPLOAD_UPLOAD.translate();
    }

    @Override
    public String getFolderName() {
        // Uses the full remote path when a listing entry is known, otherwise joins the folder's
        // text with the local file name.
        RfsFile r = getDownloadFile();
        if (r == null) {
            return folder.toString() + file.getName();
        }
        return r.getPath();
    }

    @Override
    public long getEta() {
        long speed = getSpeed();
        if (isRunning() && speed != 0 && transfer != null) {
            // This is the seconds left, computed from the uploader speed that getSpeed returns, e.g.
            // 100 MB left at 1 MB/s gives 100. max(0) stops a negative value when more bytes were
            // sent than the local file now holds.
            return Math.max(0, transfer.getLocalFile().length() - transfer.getUploadedBytes()) / speed;

        } else {
            return 0;
        }
    }

    @Override
    public String getEtaText() {
        // Empty when the job is idle or has no uploader, "never" when speed is zero, otherwise the
        // same remaining-bytes-over-speed figure as getEta formatted as a duration.
        if (!this.isRunning()) {
            return "";
        } else {
            if (transfer == null) {
                return "";
            }
            long speed = getSpeed();
            if (speed == 0) {
                return "never";
            }
            long left = Math.max(0, transfer.getLocalFile().length() - transfer.getUploadedBytes());

            return TimeFormatter.formatSeconds(left / speed, 0);
        }

    }

    @Override
    public String getType() {
        return "upload";
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getFileName() {

        return file.getName();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * Before the first run this is the resumed file, or null for a fresh upload; afterwards it is
     * the remote file the uploader holds.
     */
    public FileInfo getApiFile() {
        if (transfer == null) {
            return resumeFile;
        }
        return transfer.getRemoteFile();
    }

    @Override
    public RfsFile getDownloadFile() {
        RfsFile ret = null;
        if (getApiFile() != null) {
            // Looks up the current entry by file id in the account's root folder index.
            ret = (RfsFile) RootFolder.forAccount(account).getFilesById().get(getApiFile().getFileId());
        }
        if (ret != null) {
            switch (ret.getApiFile().getType()) {
            case 250:
                // for this type prefer the entry created for this upload
                if (remoteFile != null) {
                    ret = remoteFile;
                }
                break;
            }
        }
        if (ret == null) {
            // Falls back to the entry this job added itself when the id is not in the index.
            ret = remoteFile;
        }
        return ret;
    }

    @Override
    public long getBytesLoaded() {
        // Returns the total size of the local file, not the bytes sent; the progress and resume
        // calculations divide by it.
        return file.length();
    }

    @Override
    public String getUrlText() {
        return file.toString();
    }

    @Override
    public long getSpeed() {
        return transfer == null ? 0 : transfer.getSpeed();
    }

    @Override
    public String getStatusMessage() {
        return statusText == null ? "" : statusText;
    }

    /**
     * Prefers the live uploader's count, then the size already on the server for a resumed file,
     * else 0.
     */
    public long getTransferredBytes() {
        if (transfer != null) {
            return transfer.getUploadedBytes();
        }
        if (resumeFile != null) {
            return resumeFile.getFileSize();
        } else {
            return 0;
        }

    }

    public void setSilent(final boolean silent) {
        this.silent = silent;
    }

    public boolean isReplaceContent() {
        // Once an uploader exists, its own replace flag is the one reported.
        return transfer == null ? replaceContent : transfer.isReplace();
    }

    @Override
    public boolean isRetryable() {
        // A retry is allowed only when some bytes have already reached the server, so a job that
        // never sent anything is not retried.
        if (super.isRetryable() && this.getTransferredBytes() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Listener on the uploader's state machine, attached in runTransfer. The finally block
     * recomputes progress and fires an update after every event, including the early returns
     * below.
     */
    public void onStateChange(StateEvent event) {
        try {
            if (event.getNewState() == RapidUploader.STARTED) {
                statusText = TranslationKeys.UPLOAD_MODULES_TRANSFER_UPLOAD_ONRSUPLOADEVENT_STARTED.translate();
                stateMachine.setStatus(runningState);
            } else if (event.getNewState() == RapidUploader.STOPPED) {
                try {
                    if (event.getStateMachine().hasPassed(RapidUploader.SUCCESSFULL)) {
                        Log.L.info(TranslationKeys.UPLOAD_LOG_SUCCESSFULL_TRANSFER.translate(getFile(), getFolderName()));
                    } else if (event.getStateMachine().hasPassed(RapidUploader.FAILED)) {
                        Log.L.info(TranslationKeys.UPLOAD_LOG_FAILED_TRANSFER.translate(getFile()));
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }

                // cancelTransfer sets canceledState before cancelling the uploader, so a stop by
                // the user leaves no status text and is not counted as a failure.
                if (stateMachine.hasPassed(canceledState)) {
                    statusText = "";
                }
                // requestDelete sets this while the upload runs; the delete waits until the
                // uploader has stopped, and success handling is skipped.
                if (stateMachine.hasPassed(deleteRequestState)) {
                    try {
                        deleteFiles();
                    } catch (ApiException e) {
                        statusText = TranslationKeys.BASICS_WARNING_OCCURED.translate(e.getMessage());
                    }
                } else if (transfer != null && transfer.getStateMachine().hasPassed(RapidUploader.SUCCESSFULL) && !stateMachine.hasPassed(canceledState)) {

                    try {
                        remoteFile.notifyChange();
                        // Swaps the provisional entry for the folder's entry of the file the
                        // server created.
                        final RfsFile rfsFile = remoteFile.replaceWith(folder.getOrCreateFile(transfer.getRemoteFile()));
                        if (rfsFile != null && rfsFile.getOwner().getAccount().getTrafficShare() != TrafficShareState.DISABLED) {
                            try {
                                // Exceptions from the queued traffic-share call reach the catches
                                // below, and success is only set after that call has gone through.
                                ApiQueue.getInstance().addWait(new ApiQueueAction<Object, ApiException>(account) {
                                    @Override
                                    public Object run() throws ApiException {
                                        account.getApi().setTrafficShareType(rfsFile.getOwner().getAccount().getTrafficShare(), new FileInfo[] { transfer.getRemoteFile() });
                                        rfsFile.notifyChange();
                                        return null;
                                    }
                                });
                            } catch (ApiAccountException e) {
                                // An account error still ends as success, because the file is on
                                // the server and only the traffic-share change failed; the job is
                                // stopped and disabled.
                                Log.L.info(TranslationKeys.UPLOAD_UPLOAD_FAILED.translate() + e.getMessage());
                                statusText = TranslationKeys.UPLOAD_TRAFFICSHARE_FAILED.translate();
                                stateMachine.setStatus(successState);
                                stateMachine.setStatus(stoppedState);
                                setEnabled(false);
                                return;
                            } catch (Exception e) {
                                // Any other error fails the job with its cause; both catches set
                                // stopped themselves because they return before the shared
                                // stoppedState below.
                                Log.exception(e);
                                Log.L.info(TranslationKeys.UPLOAD_UPLOAD_FAILED.translate() + e.getMessage());
                                statusText = e.getMessage();
                                stateMachine.setCause(failedState, e);
                                stateMachine.setStatus(failedState);
                                stateMachine.setStatus(stoppedState);
                                setEnabled(false);
                                return;
                            }
                        }
                        statusText = TranslationKeys.UPLOAD_MODULES_TRANSFER_UPLOAD_ONRSUPLOADEVENT_SUCCESSFULL.translate();
                        stateMachine.setStatus(successState);
                    } catch (RfsFolderException e) {
                        // A folder error leaves the job without success; the job still reaches
                        // stopped below.
                        statusText = TranslationKeys.BASICS_WARNING_OCCURED.translate(e.getMessage());
                    }

                } else if (!stateMachine.hasPassed(canceledState)) {
                    // The uploader stopped without success and without a cancel by the user, so
                    // the task fails.
                    stateMachine.setStatus(failedState);
                }
                // Every STOPPED event that reaches this point leaves the task stopped.
                stateMachine.setStatus(stoppedState);

            } else if (event.getNewState() == RapidUploader.RUNNING) {
                stateMachine.setStatus(runningState);
            } else if (event.getNewState() == RapidUploader.SUCCESSFULL) {
                // handled once the uploader reaches STOPPED
            } else if (event.getNewState() == RapidUploader.CANCELED) {
                Log.L.info(getFileName() + TranslationKeys.UPLOAD__STOPPED_TRANSFER.translate());
                statusText = TranslationKeys.UPLOAD_TERMINATE_CONNECTION.translate();
            } else if (event.getNewState() == RapidUploader.FAILED) {
                if(event.getStateMachine().getCause(event.getNewState()) != null) {
                    Log.L.info(TranslationKeys.UPLOAD_UPLOAD_FAILED.translate() + event.getStateMachine().getCause(event.getNewState()).getMessage());
                    Log.L.info("Used uploadServer: " + transfer.getHost());
                    statusText = event.getStateMachine().getCause(event.getNewState()).getMessage();
                    // The RemoteUploadShared flags are shared by all jobs and guarded by this
                    // lock, so when several uploads fail together only the job that first sets a
                    // flag opens the dialog; the others only set their own status text.
                    synchronized (RemoteUploadShared.LOCK) {
                        if (event.getStateMachine().getCause(event.getNewState()) instanceof java.net.SocketTimeoutException ||
                                event.getStateMachine().getCause(event.getNewState()) instanceof ApiWarningException) {
                            statusText = TranslationKeys.UPLOAD_TIMEOUT.translate();
                            if(!RemoteUploadShared.active) {
                                Log.L.info("Error occured: " + event.getStateMachine().getCause(event.getNewState()).getMessage());
                                RemoteUploadShared.active = true;
                                Dialog.getInstance().showErrorDialog(TranslationKeys.ERROR_SOCKETTIMEOUT.translate());
                            }
                        } else if (event.getStateMachine().getCause(event.getNewState()) instanceof java.io.IOException &&
                            "Error writing request body to server".equals(event.getStateMachine().getCause(event.getNewState()).getMessage())) {
                            // Matches one exact IOException message; a different wording falls
                            // into the last branch.
                            statusText = TranslationKeys.UPLOAD_ERROR_BODY_WRITE.translate();
                            if(!RemoteUploadShared.paused) {
                                Log.L.info("Error occured: " + event.getStateMachine().getCause(event.getNewState()).getMessage());
                                RemoteUploadShared.paused = true;
                                Dialog.getInstance().showErrorDialog(TranslationKeys.ERROR_BODY_WRITE.translate());
                            }
                        } else {
                            // For any other cause, the server the uploader used is checked. When
                            // its name matches the tested value, the stored carrier is cleared, so
                            // the next runTransfer passes null to setServer, and isResumable
                            // reports true.
                            ServerRegion usedCarrier = transfer.getServer();
                            if(usedCarrier != null && usedCarrier.getName().equalsIgnoreCase("") ){
                                carrier = null;
                                transferred = true;

                            }
                        }
                    }
                }else{
                    statusText = TranslationKeys.UPLOAD_MODULES_TRANSFER_UPLOAD_ONRSUPLOADEVENT_FAILED.translate();
                }

                // The failed state takes the event's cause; stopped is set later, when the
                // uploader reaches STOPPED.
                stateMachine.setCause(failedState, event.getCause());
                stateMachine.setStatus(failedState);
            }
        } catch (StateConflictException e) {
            // A rejected transition leaves the job failed, stopped and disabled.
            Log.exception(e);
            statusText = e.getMessage();
            stateMachine.setStatus(failedState);
            stateMachine.setStatus(stoppedState);
            setEnabled(false);
        } finally {
            onStateUpdate(null);
        }

    }

    /**
     * Progress is bytes sent over local size, e.g. 30 MB of 120 MB gives 25. The product is
     * computed as a long, so large files don't overflow before the division. transfer is read
     * without a null check, so for a non-empty file an uploader must exist before this runs.
     */
    public void onStateUpdate(StateEvent event) {

        if (getBytesLoaded() == 0) {
            progress = 0;
        } else {
            final int oldProgress = progress;
            progress = (int) (100 * transfer.getUploadedBytes() / getBytesLoaded());
            // Any forward progress resets the retry counter, so an upload that is moving again
            // after a retry gets a fresh retry count.
            if (progress > oldProgress && getRetryCounter() > 0) {
                Log.L.finer("Reset retry Counter");
                setRetryCounter(0);

            }
        }
        if (remoteFile != null) {
            remoteFile.notifyChange();
        }
        stateMachine.fireUpdate(null);
    }

    /**
     * A resumed file is added to the listing as it is; otherwise a FileInfo built with -1 and the
     * local file name is added as the provisional entry.
     */
    protected void setupRemoteFile(final RfsFolder dir, File file, FileInfo resumeapifile) {
        if (resumeapifile != null) {
            remoteFile = dir.addUploadedFile(resumeapifile, this);
            return;
        } else {
            final FileInfo apifile = new FileInfo(-1);
            apifile.setFileName(file.getName());
            remoteFile = dir.addUploadedFile(apifile, this);

        }
    }

    /**
     * While the upload runs, the delete is only recorded and the upload cancelled; the STOPPED
     * branch of onStateChange then deletes the remote file. When the job is idle, the file is
     * deleted at once.
     */
    public void requestDelete() throws ApiException {
        if (isRunning()) {
            stateMachine.setStatus(deleteRequestState);
            cancelTransfer();
        } else {
            deleteFiles();
        }

    }

    @Override
    public void reset() {
        // Only the states and the status text are cleared; progress and the uploader are kept.
        stateMachine.reset();
        statusText = "";
    }

    public void setStatusText(String statusString) {
        statusText = statusString;
    }

    @Override
    protected void runTransfer() {
        try {
            transferred = false;
            stateMachine.setStatus(startedState);

            // A previous uploader's remote file becomes the point to resume from, and this job
            // stops listening to that uploader so its late events cannot change the task.
            if (transfer != null) {
                resumeFile = getApiFile();
                transfer.getStateMachine().removeListener(this);
            }
            if (resumeFile != null) {

                transfer = new RapidUploader(file, account.getApi(), resumeFile);
                if(replaceContent) {
                    transfer.enableReplace();
                }
            } else {
                transfer = new RapidUploader(file, account.getApi(), folder.getRemoteFolder());
            }
            // The listener is attached before reset and upload so that no state of the new run is
            // missed.
            transfer.getStateMachine().addListener(this);
            transfer.setServer(carrier);
            transfer.getStateMachine().reset();

            transfer.upload();
        } catch (final StateConflictException e) {
            // A conflicting transition only prints a stack trace; the task state is left as it is.
            e.printStackTrace();
        }

    }

    @Override
    protected void cancelTransfer() {
        if (isRunning()) {
            // Nothing happens when the task is not running. Otherwise canceledState is set before
            // the uploader is told to cancel, so onStateChange sees it when the uploader stops.
            stateMachine.setStatus(canceledState);
            if (transfer != null) {
                transfer.cancel();
            }
        }
    }
}
