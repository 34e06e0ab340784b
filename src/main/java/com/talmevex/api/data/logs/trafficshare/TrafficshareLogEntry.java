/*
 * Records one trafficshare download of an APIFile: requested size, start position, bytes loaded, a
 * range header, custom text, and start and end times. Entries are built through create, which sets
 * every field, and are only read afterwards. An end time of zero or less marks a download that is
 * still running, and both isDownloadFinished and getDownloadspeed key on that.
 */
package com.talmevex.api.data.logs.trafficshare;

import com.talmevex.api.data.APIFile;

public class TrafficshareLogEntry {

    private long alreadyLoaded;
    private String custom;
    private long endTime;
    private APIFile file;
    private String rangeHeader;
    private long requestedSize;
    private long startPosition;
    private long startTime;

    /**
     * requestedSize comes before the two times and startPosition after them, so positional long
     * arguments are easy to swap.
     */
    public static TrafficshareLogEntry create(APIFile file, long requestedSize, long startTime, long endTime, long startPosition, long alreadyLoaded, String rangeHeader, String custom) {
        TrafficshareLogEntry ret = new TrafficshareLogEntry();
        ret.startTime = startTime;
        ret.endTime = endTime;
        ret.file = file;
        ret.requestedSize = requestedSize;
        ret.startPosition = startPosition;
        ret.alreadyLoaded = alreadyLoaded;
        ret.rangeHeader = rangeHeader;
        ret.custom = custom;
        return ret;
    }

    public long getAlreadyLoaded() {
        return alreadyLoaded;
    }

    public String getCustom() {
        return custom;
    }

    /***
     * returns the average downloadspeed of this download
     * 
     * @return 0 if the download is not finished yet;
     */
    public long getDownloadspeed() {
        if (endTime <= 0) return 0l;

        // Integer division truncates. With alreadyLoaded 10000, startTime 1000 and endTime 1500,
        // the speed is 10000 / 500 = 20 per time unit. An end at or before the start divides by 1
        // and returns alreadyLoaded.
        return alreadyLoaded / Math.max(1l, endTime - startTime);
    }

    public long getEndTime() {
        return endTime;
    }

    public APIFile getFile() {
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

    /***
     * check if this Download has ended already
     * 
     * @return
     */
    public boolean isDownloadFinished() {
        // Uses the same endTime test as getDownloadspeed, so the two methods agree on which
        // entries are still running.
        if (endTime > 0) return true;
        return false;
    }
}
