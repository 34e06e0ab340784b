/*
 * Provides one process-wide action queue: the single instance is built eagerly, and enqueue resets
 * each action and records its calling thread before adding it.
 */
package com.talmevex.rsmanager.modules.transfer;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;

public class ControlQueue extends Queue {

    private static final ControlQueue instance = new ControlQueue();

    public static ControlQueue getInstance() {
        return ControlQueue.instance;
    }

    private ControlQueue() {
        super("TControlQueue");
    }

    public <E,T extends Throwable> void enqueue(QueueAction<?,T> action) {
        action.reset();

        action.setCallerThread(this, Thread.currentThread());

        this.internalAdd(action);
    }

}
