/*
 * Converts an UploadJob to and from a flat record: account id, target file id and parent folder
 * id, local path, replace flag, status code and text, creation time and enabled flag. fromUpload
 * takes the snapshot; createUpload rebuilds the job against the account's remote file tree,
 * preferring the existing remote file and falling back to the parent folder. The getters and
 * setters expose each value, and the status code links the two directions.
 */
package com.talmevex.rsmanager.controlling;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;

import org.appwork.utils.logging.Log;

public class UploadData implements ConverterItem {
    private static final int STATUS_DONE = 3;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_ACTIVE = 1;
    private boolean enabled = true;
    private long createDate;
    private boolean replace;
    /**
     * 0 when the job had no remote file; createUpload uses it as a map key, so a missing entry
     * leads to the parent-folder path.
     */
    private int fileID;
    /**
     * Account id, taken from the account's API in fromUpload and matched in createUpload.
     */
    private int id;
    private int parent;
    private String path;
    private String status;
    private int statusid;

    /**
     * Returns null after logging a warning if any part of the snapshot fails, for example a job
     * without account or parent folder.
     */
    public static UploadData fromUpload(UploadJob upl) {
        try {
            UploadData dat = new UploadData();
            dat.fileID = (upl.getApiFile() == null) ? 0 : upl.getApiFile().getFileId();
            dat.replace = upl.isReplaceContent();
            dat.id = upl.getAccount().getApi().getAccountId();
            dat.createDate = upl.getCreateDate().getTime();
            dat.enabled = upl.isEnabled();
            dat.parent = upl.getDownloadFile().getParent().getId();
            dat.path = upl.getFile().toString();
            dat.status = upl.getStatusMessage();
            // First passed state wins: successState gives 1, failedState 2, canceledState 3, and a
            // job that passed none gets 0.
            if (upl.getStateMachine().hasPassed(TransferTask.successState)) {
                dat.statusid = STATUS_ACTIVE;
            } else if (upl.getStateMachine().hasPassed(TransferTask.failedState)) {
                dat.statusid = STATUS_PAUSED;
            } else if (upl.getStateMachine().hasPassed(TransferTask.canceledState)) {
                dat.statusid = STATUS_DONE;
            } else {
                dat.statusid = 0;
            }
            return dat;
        } catch (Exception e) {
            Log.exception(Level.WARNING, e);
            return null;
        }
    }

    public boolean isReplace() {
        return replace;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getFileID() {
        return fileID;
    }

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusid() {
        return statusid;
    }

    /**
     * Returns null when the account is unknown or not synchronous, or when neither the stored file
     * id nor the stored parent id is found in that account's file tree.
     */
    public UploadJob createUpload() {
        // The account is looked up by the id in string form, for example 42 becomes "42".
        AccountController a1 = AccountController2.getInstance().findAccountById(id + "");
        if (a1 == null || !a1.isSynchronous()) {
            return null;
        }
        File file = new File(path);
        // An entry for the stored file id means the upload targets that existing remote file and
        // carries the replace flag.
        RfsFile resumeFile = RootFolder.forAccount(a1).getFilesById().get(fileID);
        UploadJob ret = null;
        if (resumeFile != null) {
            // 1 resumes with successState and 2 with failedState plus the stored text; any other
            // code, 3 included, starts with no state or message.
            switch (statusid) {
            case STATUS_ACTIVE:
                ret = new UploadJob(file, resumeFile, TransferTask.successState, status, replace);
                break;
            case STATUS_PAUSED:
                ret = new UploadJob(file, resumeFile, TransferTask.failedState, status, replace);
                break;
            default:
                ret = new UploadJob(file, resumeFile, null, null, replace);
                break;
            }
        } else {

            // Without a matching file the upload goes into the parent folder found by id, and the
            // replace flag is not passed on this path.
            RfsFolder parent = RootFolder.forAccount(a1).getFoldersById().get(this.parent);
            if (parent != null) {
                // Here 3 takes its own branch with null state and message, while 0 and unknown
                // codes use the plain two-argument constructor.
                switch (statusid) {
                case STATUS_ACTIVE:
                    ret = new UploadJob(file, parent, TransferTask.successState, status);
                    break;
                case STATUS_PAUSED:
                    ret = new UploadJob(file, parent, TransferTask.failedState, status);
                    break;
                case STATUS_DONE:
                    ret = new UploadJob(file, parent, null, null);
                    break;
                default:
                    ret = new UploadJob(file, parent);
                }
            }
        }
        // Creation time and enabled flag are restored only when one of the branches built a job.
        if (ret != null) {
            ret.setCreateDate(new Date(createDate));
            ret.setEnabled(enabled);
        }
        return ret;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusid(int statusid) {
        this.statusid = statusid;
    }

}
