/* Stand-in for the org.appwork library's QueueAction: one piece of work for a Queue, with its priority and result. */
package org.appwork.utils.event.queue;

public abstract class QueueAction<T, E extends Throwable> {

    private Queue.QueuePriority prio     = Queue.QueuePriority.NORM;
    volatile Object             result;
    volatile Throwable          exception;
    volatile boolean            finished = false;
    volatile boolean            waiting  = false;
    private Thread              callerThread;
    private Queue               queue;

    public QueueAction() {
    }

    public QueueAction(final Queue.QueuePriority prio) {
        this.prio = prio;
    }

    protected abstract T run() throws E;

    /** @return true when the exception is handled here; false passes it on */
    public boolean handleException(final Throwable e) {
        return false;
    }

    public void setQueuePrio(final Queue.QueuePriority prio) {
        this.prio = prio;
    }

    Queue.QueuePriority getQueuePrio() {
        return this.prio;
    }

    /** makes the action ready to be queued again */
    public void reset() {
        this.result = null;
        this.exception = null;
        this.finished = false;
    }

    public void setCallerThread(final Queue queue, final Thread thread) {
        this.queue = queue;
        this.callerThread = thread;
    }

    synchronized void finish(final Object result, final Throwable exception) {
        this.result = result;
        this.exception = exception;
        this.finished = true;
        this.notifyAll();
    }
}
