/*
 * Converts a DownloadItem to and from a flat record of plain values: account id, local path,
 * remote file URL, size, progress, status code and text, creation time and enabled flag.
 * fromDownload takes the snapshot; createDownload rebuilds a DownloadItem by finding the matching
 * synchronous account and parsing the stored URL back into file information. The getters and
 * setters expose each stored value, and the status code links the two directions.
 */
package com.talmevex.rsmanager.controlling;

import com.talmevex.api.FileUrls;
import com.talmevex.exceptions.ApiException;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.appwork.utils.logging.Log;

public class DownloadConverter implements ConverterItem {
    private int accountID;
    private String filePath;
    private String url;
    private long progress;
    private long filesize;
    /**
     * Stays 0 when fromDownload matched none of the checked states.
     */
    private int statusID;
    private String statusString;
    private long createDate;
    private boolean enabled = true;

    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_DONE = 3;

    /**
     * Returns null instead of throwing when any part of the snapshot fails, for example a download
     * without account or remote file; the failure is logged.
     */
    public static DownloadConverter fromDownload(DownloadItem download) {
        DownloadConverter ret = new DownloadConverter();
        try {
            ret.accountID = download.getAccount().getApi().getAccountId();
            ret.createDate = download.getCreateDate().getTime();
            ret.enabled = download.isEnabled();
            ret.filePath = download.getLocalFile().toString();
            ret.filesize = download.getRemoteFile().getFileSize();
            ret.progress = download.getProgress();
            // Checked in this order and the first passed state wins: successState gives 1,
            // failedState 2, canceledState 3; a download that passed none keeps 0.
            if (download.getStateMachine().hasPassed(TransferTask.successState)) {
                ret.statusID = STATUS_ACTIVE;
            } else if (download.getStateMachine().hasPassed(TransferTask.failedState)) {
                ret.statusID = STATUS_PAUSED;
            } else if (download.getStateMachine().hasPassed(TransferTask.canceledState)) {
                ret.statusID = STATUS_DONE;
            }
            ret.statusString = download.getStatusMessage();
            // Stores the remote file as its URL string; createDownload turns it back into file
            // information with FileInfo.parseUrls.
            ret.url = FileUrls.getFileUrl(download.getRemoteFile(), false).toString();
            return ret;
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    public DownloadItem createDownload() throws ApiException, InterruptedException {
        AccountController a1 = null;
        // Only synchronous accounts are considered; an account whose id lookup throws is logged
        // and skipped, and the first id match is used.
        for (AccountController acc : AccountController2.getInstance().getAccounts()) {
            if (acc.isSynchronous()) {
                try {
                    if (acc.getApi().getAccountId() == accountID) {
                        a1 = acc;
                        break;
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        }
        if (a1 == null) {
            return null;
        }
        // A URL that parses to nothing yields null, just like a missing account.
        ArrayList<FileInfo> resumeFile = FileInfo.parseUrls(url);
        if (resumeFile == null || resumeFile.size() == 0) {
            return null;
        }
        // Only the first parsed entry is used, and its size is set from the stored value.
        resumeFile.get(0).setFileSize(filesize);
        DownloadItem ret = null;
        // Status 1 resumes with successState and 2 with failedState, both carrying progress and
        // status text; 3, 0 and any other value build a fresh download. progress is narrowed from
        // long to int here.
        switch (statusID) {
        case STATUS_ACTIVE:
            ret = new DownloadItem(new File(filePath), resumeFile.get(0), a1, (int) progress, TransferTask.successState, statusString);
            break;
        case STATUS_PAUSED:
            ret = new DownloadItem(new File(filePath), resumeFile.get(0), a1, (int) progress, TransferTask.failedState, statusString);
            break;
        default:
            ret = new DownloadItem(new File(filePath), resumeFile.get(0), a1);
            break;
        }
        // Applied after every branch, so the rebuilt item keeps its original creation time and
        // enabled flag.
        ret.setCreateDate(new Date(createDate));
        ret.setEnabled(enabled);
        return ret;
    }

    public int getAccountID() {
        return accountID;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFilesize() {
        return filesize;
    }

    public long getProgress() {
        return progress;
    }

    public int getStatusID() {
        return statusID;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
