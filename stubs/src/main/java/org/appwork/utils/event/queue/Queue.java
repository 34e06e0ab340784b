/* Stand-in for the org.appwork library's Queue: runs its actions one after the other, by priority and in order of
 * arrival, on its own worker thread. */
package org.appwork.utils.event.queue;

import java.util.ArrayDeque;

import org.appwork.utils.logging.Log;

public abstract class Queue {

    public static enum QueuePriority {
        HIGH,
        NORM,
        LOW
    }

    private final ArrayDeque<QueueAction<?, ?>>[] pending;
    private final Thread                          thread;
    private volatile boolean                      debug = false;

    @SuppressWarnings("unchecked")
    public Queue(final String id) {
        this.pending = new ArrayDeque[QueuePriority.values().length];
        for (int i = 0; i < this.pending.length; i++) {
            this.pending[i] = new ArrayDeque<QueueAction<?, ?>>();
        }
        this.thread = new Thread(id) {
            @Override
            public void run() {
                Queue.this.work();
            }
        };
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /** Enqueues the action; on the queue's own thread it runs at once, and its exception goes to the caller. */
    public <T extends Throwable> void add(final QueueAction<?, T> action) throws T {
        if (Thread.currentThread() == this.thread) {
            this.startItem(action, true);
        } else {
            this.internalAdd(action);
        }
    }

    public <T extends Throwable> void addAsynch(final QueueAction<?, T> item) {
        this.internalAdd(item);
    }

    /** Runs the action and waits for it: returns its result or throws its exception (null if it was handled or the queue was killed). */
    @SuppressWarnings("unchecked")
    public <E, T extends Throwable> E addWait(final QueueAction<E, T> item) throws T {
        if (Thread.currentThread() == this.thread) {
            item.finished = false;
            this.startItem(item, false);
            return (E) item.result;
        }
        item.waiting = true;
        this.internalAdd(item);
        synchronized (item) {
            while (!item.finished) {
                try {
                    item.wait();
                } catch (final InterruptedException e) {
                    Queue.<RuntimeException> sneaky(e);
                }
            }
        }
        if (item.exception != null) {
            Queue.<T> sneaky(item.exception);
        }
        return (E) item.result;
    }

    public <T extends Throwable> void internalAdd(final QueueAction<?, T> action) {
        synchronized (this.pending) {
            action.finished = false;
            this.pending[action.getQueuePrio().ordinal()].add(action);
            this.pending.notifyAll();
        }
    }

    /** Drops every pending action; a caller waiting for one gets null. */
    public void killQueue() {
        synchronized (this.pending) {
            for (final ArrayDeque<QueueAction<?, ?>> d : this.pending) {
                for (final QueueAction<?, ?> a : d) {
                    a.finish(null, null);
                }
                d.clear();
            }
        }
    }

    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    /** Runs the action; a failure goes to its handleException when asked for, and is thrown unless it was handled there. */
    @SuppressWarnings("unchecked")
    protected <T extends Throwable> void startItem(final QueueAction<?, T> item, final boolean callExceptionhandler) throws T {
        if (this.debug) {
            Log.L.info(this.thread.getName() + " starts " + item);
        }
        item.exception = null;
        item.result = null;
        try {
            item.result = item.run();
        } catch (final Throwable e) {
            if (!callExceptionhandler || !item.handleException(e)) { throw (T) e; }
        }
    }

    private void work() {
        while (true) {
            QueueAction<?, ?> item = null;
            synchronized (this.pending) {
                for (final ArrayDeque<QueueAction<?, ?>> d : this.pending) {
                    if ((item = d.poll()) != null) {
                        break;
                    }
                }
                if (item == null) {
                    try {
                        this.pending.wait();
                    } catch (final InterruptedException e) {
                        Log.exception(e);
                    }
                    continue;
                }
            }
            Throwable failure = null;
            try {
                this.startItem(item, !item.waiting);
            } catch (final Throwable e) {
                failure = e;
                if (!item.waiting) {
                    Log.exception(e);
                }
            }
            item.finish(item.result, failure);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(final Throwable e) throws T {
        throw (T) e;
    }
}
