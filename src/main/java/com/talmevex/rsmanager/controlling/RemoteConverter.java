/*
 * Holds a remote upload task as plain fields and rebuilds a task from them. fromUpload reads the
 * account ID, folder and file IDs, URL, job ID, status text, state code, create date and enabled
 * flag from a live task. createUpload goes the other way: it picks a synchronous account by the
 * stored ID, looks up the parent folder and optional file by ID in that account's root folder, and
 * picks the task constructor from the state code. The fields can also be filled through the
 * setters before createUpload is called.
 */
package com.talmevex.rsmanager.controlling;

import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.appwork.utils.logging.Log;

/**
 * Stored form of a remote upload task. createUpload turns it back into a task.
 */
public class RemoteConverter implements ConverterItem {

    /**
     * These are the codes written to statusID: successState is stored as 1, failedState as 2 and
     * canceledState as 3. A value of 0 means none of these states was passed.
     */
    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_DONE = 3;
    private int accountID;
    /**
     * The folder ID that createUpload looks up. A miss there makes createUpload return null.
     */
    private int parentID;
    /**
     * 0 when the task had no download file. createUpload still looks it up, and a miss leads to a
     * task built without a resume file.
     */
    private int fileID;
    private int statusID;
    private String status;
    private String remoteURL;
    /**
     * Read from getTransferId and passed unchanged to the rebuilt task.
     */
    private int remoteJobID;
    /**
     * Milliseconds from Date.getTime, turned back into a Date in createUpload.
     */
    private long createDate;
    /**
     * Unlike the other fields, this one defaults to false until fromUpload or setEnabled sets it.
     */
    private boolean enabled;

    /**
     * Instances are built through fromUpload.
     */
    private RemoteConverter() {

    }

    public int getAccountID() {
        return accountID;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public int getFileID() {
        return fileID;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public int getStatusID() {
        return statusID;
    }

    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    public int getRemoteJobID() {
        return remoteJobID;
    }

    public void setRemoteJobID(int remoteJobID) {
        this.remoteJobID = remoteJobID;
    }

    /**
     * Only ApiWarningException, ApiRequestException and ApiFormatException are caught; each is
     * logged and null is returned. Unchecked exceptions reach the caller.
     */
    public static RemoteConverter fromUpload(RemoteUploadTask upload) {
        RemoteConverter ret = new RemoteConverter();
        try {
            ret.accountID = upload.getAccount().getApi().getAccountId();
            RfsFile rfsFile = upload.getDownloadFile();
            // With no download file, fileID keeps its default of 0.
            if (rfsFile != null) {
                ret.fileID = rfsFile.getId();
            }
            ret.createDate = upload.getCreateDate().getTime();
            ret.enabled = upload.isEnabled();
            ret.parentID = upload.getFolder().getId();
            ret.remoteJobID = upload.getTransferId();
            // The URL is kept as a string and parsed again with new URL in createUpload. A string
            // that fails to parse there makes createUpload return null.
            ret.remoteURL = upload.getUrl().toString();
            ret.status = upload.getStatusMessage();
            // The first state passed wins, in this order. createUpload maps 1 back to successState
            // and 2 back to failedState. If none was passed, statusID stays 0.
            if (upload.getStateMachine().hasPassed(TransferTask.successState)) {
                ret.statusID = STATUS_ACTIVE;
            } else if (upload.getStateMachine().hasPassed(TransferTask.failedState)) {
                ret.statusID = STATUS_PAUSED;
            } else if (upload.getStateMachine().hasPassed(TransferTask.canceledState)) {
                ret.statusID = STATUS_DONE;
            }
            return ret;
        } catch (ApiWarningException e1) {
            Log.exception(e1);
        } catch (ApiRequestException e1) {
            Log.exception(e1);
        } catch (ApiFormatException e1) {
            Log.exception(e1);
        }
        return null;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null when no synchronous account has the stored ID, when the parent folder is not
     * found, or when the stored URL is malformed.
     */
    public RemoteUploadTask createUpload() throws ApiException, InterruptedException {
        AccountController a1 = null;
        // Accounts are scanned in the order getAccounts returns them. The first synchronous
        // account with a matching ID is taken, and break ends the scan.
        for (AccountController acc : AccountController2.getInstance().getAccounts()) {
            // Accounts whose API lookup throws are logged and skipped.
            if (acc.isSynchronous()) {
                try {
                    if (acc.getApi().getAccountId() == accountID) {
                        a1 = acc;
                        break;
                    }
                } catch (Exception e1) {
                    Log.exception(e1);
                }
            }
        }
        if (a1 == null) {
            return null;
        }
        // Both lookups go through the account's root folder maps keyed by ID. For example,
        // parentID 7 is looked up with getFoldersById().get(7).
        RfsFolder parent = RootFolder.forAccount(a1).getFoldersById().get(parentID);
        // A parent folder is required. The resume file is optional.
        if (parent == null) {
            return null;
        }
        // A fileID of 0, as written when there was no download file, is looked up too. A miss
        // gives null and the branch below without a resume file.
        RfsFile resumeFile = RootFolder.forAccount(a1).getFilesById().get(fileID);

        try {
            RemoteUploadTask ret = null;
            // With a resume file, the task picks up that file. Without one, null is passed in its
            // place. In both cases the status mapping is the same.
            if (resumeFile != null) {
                switch (statusID) {
                case STATUS_ACTIVE:
                    // Every constructor call parses remoteURL, so a malformed string throws
                    // MalformedURLException and is caught below.
                    ret = new RemoteUploadTask(parent, new URL(remoteURL), TransferTask.successState, resumeFile, remoteJobID, status);
                    break;
                case STATUS_PAUSED:
                    ret = new RemoteUploadTask(parent, new URL(remoteURL), TransferTask.failedState, resumeFile, remoteJobID, status);
                    break;
                // STATUS_DONE and 0 get no state and no status text.
                default:
                    // This branch covers code 3, code 0 and any other value. Both the state and
                    // the status text are passed as null.
                    ret = new RemoteUploadTask(parent, new URL(remoteURL), null, resumeFile, remoteJobID, null);
                    break;
                }
            } else {
                switch (statusID) {
                case STATUS_ACTIVE:
                    ret = new RemoteUploadTask(parent, new URL(remoteURL), TransferTask.successState, null, remoteJobID, status);
                    break;
                case STATUS_PAUSED:
                    ret = new RemoteUploadTask(parent, new URL(remoteURL), TransferTask.failedState, null, remoteJobID, status);
                    break;
                default:
                    ret = new RemoteUploadTask(parent, new URL(remoteURL), null, null, remoteJobID, null);
                    break;
                }
            }
            // The stored create date and enabled flag are copied onto the task after it is built,
            // in both branches.
            ret.setCreateDate(new Date(createDate));
            ret.setEnabled(enabled);
            return ret;
        } catch (MalformedURLException e1) {
            Log.exception(e1);
        }
        return null;
    }
}
