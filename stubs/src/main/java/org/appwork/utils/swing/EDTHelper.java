/* Stand-in for the org.appwork library's EDTHelper: runs edtRun() on the Swing event thread and hands back its value. */
package org.appwork.utils.swing;

import java.awt.EventQueue;

public abstract class EDTHelper<T> implements Runnable {

    private T       returnValue;
    private boolean started;
    private boolean done;

    public abstract T edtRun();

    public final void run() {
        try {
            this.returnValue = this.edtRun();
        } finally {
            synchronized (this) {
                this.done = true;
                this.notifyAll();
            }
        }
    }

    /** schedules edtRun() on the event thread; runs it at once when called there */
    public void start() {
        synchronized (this) {
            if (this.started) { return; }
            this.started = true;
        }
        if (EventQueue.isDispatchThread()) {
            this.run();
        } else {
            EventQueue.invokeLater(this);
        }
    }

    public void waitForEDT() {
        this.start();
        boolean interrupted = false;
        synchronized (this) {
            while (!this.done) {
                try {
                    this.wait();
                } catch (final InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) { Thread.currentThread().interrupt(); }
    }

    public T getReturnValue() {
        this.waitForEDT();
        return this.returnValue;
    }
}
