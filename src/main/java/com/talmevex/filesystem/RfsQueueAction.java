/*
 * Base for actions run on RfsQueue; its error handling unwraps nested folder exceptions, reports
 * failures through the queue's event sender and empties the queue for most error types.
 */
package com.talmevex.filesystem;

import java.util.logging.Level;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;

public abstract class RfsQueueAction<E, T extends Throwable> extends QueueAction<E, T> {

    public RfsQueueAction() {
    }

    public RfsQueueAction(Queue.QueuePriority prio) {
        setQueuePrio(prio);
    }

    /**
     * Unwraps RfsFolderException causes until another type is reached, so a folder exception
     * wrapping an ApiFileException is handled as the latter; a chain ending in null goes to the
     * superclass with the original. Only account exceptions return true, and an
     * InterruptedException is logged as a warning without emptying the queue.
     */
    @Override
    public boolean handleException(Throwable e) {
        Throwable original = e;
        // unwrap folder exceptions to reach the actual cause
        while (e != null && e instanceof RfsFolderException && e != e.getCause()) {
            e = e.getCause();
        }
        if (e == null) { return super.handleException(original); }

        // A blocked ApiQueue fires the code 5 event and empties RfsQueue before the exception type
        // is checked.
        if (ApiQueue.getInstance().isBlocked()) {
            RfsQueue.getInstance().getEventSender().fireEvent(new Event(this, 5, this));

            // clear the rfs queue
            RfsQueue.getInstance().killQueue();

        }
        if ((e instanceof com.talmevex.exceptions.ApiFileException)) {
            RfsQueue.getInstance().killQueue();
            return false;
        } else if ((e instanceof com.talmevex.exceptions.ApiAccountException)) {
            RfsQueue.getInstance().killQueue();
            return true;
        } else if ((e instanceof com.talmevex.exceptions.ApiWarningException)) {
            RfsQueue.getInstance().killQueue();
            return false;
        } else if ((e instanceof com.talmevex.exceptions.ApiException)) {
            RfsQueue.getInstance().getEventSender().fireEvent(new Event(this, 5, this));
            RfsQueue.getInstance().killQueue();

            return false;
        } else if (e instanceof InterruptedException) {
            Log.exception(Level.WARNING, e);
            return false;
        } else {
            RfsQueue.getInstance().getEventSender().fireEvent(new Event(this, 5, this));

            RfsQueue.getInstance().killQueue();
            Log.exception(e);
            return false;

        }

    }
}
