/*
 * Base event for a downloader, keyed by an int id. The optional parameter is wrapped in a
 * one-element array. ConflictEvent uses EVENT_ID.
 */
package com.talmevex.download;

import org.appwork.utils.event.DefaultIntEvent;

public class DownloadEvent extends DefaultIntEvent {
    public static final int EVENT_ID = 1000;

    public DownloadEvent(RsDownloader rsdownload, int eventID) {
        super(rsdownload, eventID);
    }

    public DownloadEvent(RsDownloader rsdownload, int eventID, Object parameter) {
        super(rsdownload, eventID, new Object[] { parameter });
    }

}
