/*
 * Models one mail attachment that can be backed by a local file, an upload task or a remote
 * RfsFile, and lets it switch from the first two to the remote file as an upload finishes. A
 * listener that setUploadTask registers on the task's state machine copies the task's download
 * file into rfsFile once that machine reaches a final state. getFileInfo, toString and equals all
 * read whichever of these sources is set. loadLinkInfo asks the owning account's API for the
 * remote file's download logs.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.api.model.FileInfo;
import com.talmevex.files.downloads.DownloadList;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.io.File;

import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;

public class Attachment {

    /**
     * Assigned only through setUploadTask, which also marks the task delete-on-exit and adds the
     * completion listener.
     */
    private TransferTask  uploadTask;

    /**
     * Set when the upload is complete or when the file already exists remotely.
     */
    private RfsFile       rfsFile;

    private File          localFile;
    /**
     * Holds the result of the latest loadLinkInfo call and is replaced on every call.
     */
    private DownloadList  linkInfo;
    /**
     * Copied from the remote file's API info by the RfsFile constructor; otherwise it stays 0
     * until setDownloads is called.
     */
    private long          downloads = 0;
    private String        name;

    public void setName(final String name) {
        this.name = name;
    }

    public long getDownloads() {
        return this.downloads;
    }

    public void setDownloads(final long downloads) {
        this.downloads = downloads;
    }

    /**
     * Needs a non-null file whose API file is present, because name and download count are read
     * from it at once. A TransferFile also hands over its transfer, so rfsFile is overwritten
     * again when that transfer reaches a final state.
     */
    public Attachment(RfsFile file) {
        this.rfsFile = file;

        this.name = this.rfsFile.getName();
        this.downloads = this.rfsFile.getApiFile().getDownloads();
        if (file instanceof TransferFile) {
            setUploadTask(((TransferFile) file).getTransfer());
        }
    }

    public RfsFile getRfsFile() {

        return this.rfsFile;

    }

    public void setRfsFile(final RfsFile rfsFile) {
        this.rfsFile = rfsFile;
    }

    /**
     * Two attachments are equal if any one identity matches: equal file infos, UploadJobs on equal
     * files, or equal local files. A pair that has none of these set is unequal even if both are
     * empty.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) { return false; }
        if (this == obj) { return true; }
        if (!(obj instanceof Attachment)) { return false; }
        final Attachment other = (Attachment) obj;
        if (getFileInfo() != null && other.getFileInfo() != null) {
            if (getFileInfo().equals(other.getFileInfo())) { return true; }
        }
        if (this.uploadTask != null && other.uploadTask != null && this.uploadTask instanceof UploadJob && other.uploadTask instanceof UploadJob) {
            if (((UploadJob) this.uploadTask).getFile().equals(((UploadJob) other.uploadTask).getFile())) { return true; }
        }
        if (this.localFile != null && other.localFile != null) {
            if (this.localFile.equals(other.localFile)) { return true; }
        }
        return false;

    }

    /**
     * The name stays null here, so getName falls back to the live toString label.
     */
    public Attachment(final TransferTask t) {
        super();

        setUploadTask(t);
    }

    /**
     * Passing null clears the task and registers nothing. For a non-null task, the listener writes
     * whatever getDownloadFile returns at the final state into rfsFile, and getFileInfo then
     * reflects that value.
     */
    public void setUploadTask(final TransferTask uploadTask) {
        this.uploadTask = uploadTask;
        if (uploadTask != null) {
            this.uploadTask.setDeleteOnExit(true);
            this.uploadTask.getStateMachine().addListener(new StateEventListener() {

                public void onStateChange(final StateEvent event) {
                    // set the rfs file if upload finished.
                    if (event.getStateMachine().isFinal()) {
                        Attachment.this.rfsFile = Attachment.this.uploadTask.getDownloadFile();
                    }
                }

                public void onStateUpdate(final StateEvent event) {
                }

            });

        }
    }

    public TransferTask getUploadTask() {
        return this.uploadTask;
    }

    public Attachment(final File file) {
        this.localFile = file;
    }

    public Attachment() {

    }

    /**
     * The checks run in a fixed order. First, a remote file with an id above 1000 gives its file
     * name. Next, an upload task that has passed stoppedState, with no id or an id below 1000,
     * gives the failed label. Otherwise the task gives its plain name at 100 percent, or the
     * progress label, for example the file name with 42 at 42 percent. Without a task, the local
     * file name is used, and the fixed text is the last resort.
     */
    @Override
    public String toString() {
        if (this.rfsFile != null && getFileInfo() != null && getFileInfo().getFileId() > 1000) { return getFileInfo().getFileName(); }
        // was the upload task already startet?
        if (this.uploadTask != null) {
            if (this.uploadTask.getStateMachine().hasPassed(TransferTask.stoppedState) && (getFileInfo() == null || getFileInfo().getFileId() < 1000)) {

                return TranslationKeys.ATTACHMENT_TOSTRING_FAILEDTRANSFER.translate(this.uploadTask.getFileName());

            } else {
                if (this.uploadTask.getProgress() >= 100) {

                    return this.uploadTask.getFileName();
                } else {
                    return TranslationKeys.ATTACHMENT_TOSTRING_TRANSFERPROGRESS.translate(this.uploadTask.getFileName(), this.uploadTask.getProgress());
                }

            }
        } else {
            if (this.localFile != null) { return this.localFile.getName(); }
            return "unkown file";
        }

    }

    /**
     * Returns null whenever no remote file is set, and callers check for that before reading ids
     * or sizes.
     */
    public FileInfo getFileInfo() {
        if (this.rfsFile == null) { return null; }
        return this.rfsFile.getApiFile();
    }

    public File getLocalFile() {
        return this.localFile;
    }

    public void setLocalFile(final File file) {
        this.localFile = file;
    }

    /**
     * The owner, account and API are resolved before the try, so a missing remote file fails
     * outright. Only a failing log request is replaced by an empty DownloadList.
     */
    public DownloadList loadLinkInfo() {
        final TalmeVexApi api = getRfsFile().getOwner().getAccount().getApi();

        try {
            this.linkInfo = api.getTrafficShareLogs(new FileInfo[] { getRfsFile().getApiFile() });
        } catch (final Exception e) {
            // There was a problem retrieving download logs from the API
            this.linkInfo = new DownloadList();
        }

        return this.linkInfo;
    }

    /**
     * Without an explicit name the label comes from toString, so it changes as upload progress
     * changes.
     */
    public String getName() {
        if (this.name == null) return toString();
        return this.name;
    }
}
