/*
 * Records one download attempt as a set of values fixed by the static create factory, which is the
 * only code here that assigns them. getSpeed divides the loaded byte count by the elapsed time. A
 * session counts as ended once its end time is positive.
 */
package com.talmevex.files.downloads;

import com.talmevex.api.model.FileInfo;

/**
 * Information about one DownloadSession. The object holds all data that was
 * collected for one download.
 */
public class DownloadSession {

    /**
     * The last argument, custom2, is stored in the field read by getCustom.
     */
    public static DownloadSession create(FileInfo file, long requestedSize, long startTime, long endTime, long startPosition, long alreadyLoaded, String rangeHeader, String custom2) {
        DownloadSession ret = new DownloadSession();
        ret.startTime = startTime;
        ret.endTime = endTime;
        ret.file = file;
        ret.requestedSize = requestedSize;
        ret.startPosition = startPosition;
        ret.alreadyLoaded = alreadyLoaded;
        ret.rangeHeader = rangeHeader;
        ret.custom = custom2;
        return ret;
    }

    private long startTime;
    private long endTime;
    private FileInfo file;
    private long requestedSize;
    private long startPosition;
    private long alreadyLoaded;
    private String rangeHeader;
    private String custom;

    public long getAlreadyLoaded() {
        return alreadyLoaded;
    }

    public String getCustom() {
        return custom;
    }

    /**
     * Uses integer division in loaded units per time unit: with 5000 loaded, start 1000 and end
     * 3000, it returns 2. It returns 0 while the session has not ended or has zero duration, which
     * also avoids dividing by zero.
     */
    public long getSpeed() {
        if (endTime <= 0 || endTime == startTime) return 0;
        return alreadyLoaded / (endTime - startTime);
    }

    public long getEndTime() {
        return endTime;
    }

    public FileInfo getFile() {
        return file;
    }

    public String getRangeHeader() {
        return rangeHeader;
    }

    public long getRequestedSize() {
        return requestedSize;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * An end time of zero or below means the download is still running or never ended.
     */
    public boolean hasEnded() {
        if (endTime > 0) { return true; }
        return false;
    }
}
