package com.talmevex.rsmanager.controlling;

import org.appwork.utils.event.queue.Queue;

/**
 * The application's event queue
 * 
 */
public class AppQueue extends Queue {
    /**
     * Single application-wide queue named "AppQueue".
     */
    private static final AppQueue instance = new AppQueue();

    /**
     * returns the AppQueue
     * 
     * @return
     */
    public static AppQueue getInstance() {
        return instance;
    }

    private AppQueue() {
        super("AppQueue");

    }

}
