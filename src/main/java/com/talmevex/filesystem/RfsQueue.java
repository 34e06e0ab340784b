/*
 * Holds the single shared queue named RFSQUEUE on which file-tree actions run, together with the
 * event sender those actions use to report failures.
 */
package com.talmevex.filesystem;

import org.appwork.utils.event.queue.Queue;

public class RfsQueue extends Queue {

    public static RfsQueue getInstance() {
        return instance;
    }

    private static final RfsQueue instance = new RfsQueue();

    private RfsFolderEventSender eventSender = new RfsFolderEventSender();

    private RfsQueue() {
        super("RFSQUEUE");
    }

    public RfsFolderEventSender getEventSender() {
        return eventSender;
    }
}
