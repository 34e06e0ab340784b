/*
 * Carries a name conflict from RsDownloader.start to listeners. A listener answers by calling
 * setAction with an ACTION_ constant and, for a rename, setFile. start reads both right after
 * firing the event.
 */
package com.talmevex.download;

import java.io.File;

public class ConflictEvent extends DownloadEvent {

    public static final int ACTION_RESUME = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_RENAME = 3;
    public static final int ACTION_SKIP = 4;

    /**
     * The default 0 matches no constant, so an event nobody answers makes the download fail.
     */
    private int action = 0;
    private File file;

    public void setAction(int answerID) {
        this.action = answerID;
    }

    public ConflictEvent(RsDownloader rsDownload) {
        super(rsDownload, DownloadEvent.EVENT_ID);
    }

    public int getAction() {
        return action;
    }

    public void setFile(File newFile) {
        this.file = newFile;
    }

    public File getFile() {
        return file;
    }
}
