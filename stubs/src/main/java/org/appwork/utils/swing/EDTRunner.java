/* Stand-in for the org.appwork library's EDTRunner: the constructor schedules runInEDT() on the Swing event thread (at once when already there). */
package org.appwork.utils.swing;

import java.awt.EventQueue;

public abstract class EDTRunner {

    public EDTRunner() {
        if (EventQueue.isDispatchThread()) {
            this.runInEDT();
        } else {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    EDTRunner.this.runInEDT();
                }
            });
        }
    }

    protected abstract void runInEDT();
}
