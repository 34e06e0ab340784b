/* Stand-in for the org.appwork library's ConnectionLimiter: at most N connections at once and M per time window; openedConnection() blocks
 * while a limit is hit. Events (parameter Long): 3 = waiting for a free slot (ms waited so far, every second), 2 = that wait ended;
 * 4 = waiting for the time window (ms to wait), 5 = that wait ended. */
package org.appwork.utils.net;

import java.util.ArrayDeque;

import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicEventSender;

public class ConnectionLimiter {

    private final BasicEventSender<Long> eventSender = new BasicEventSender<Long>();
    private final ArrayDeque<Long>       starts      = new ArrayDeque<Long>();
    private int                          maxConcurrent;
    private int                          windowCount;
    private long                         windowMillis;
    private int                          running;

    public BasicEventSender<Long> getEventSender() {
        return eventSender;
    }

    /** 0 = no limit */
    public synchronized void setMaxConcurrent(final int max) {
        maxConcurrent = max;
        notifyAll();
    }

    /** at most count connections opened per windowMillis; 0 = no limit */
    public synchronized void setConnectionTimeLimit(final int count, final long windowMillis) {
        windowCount = count;
        this.windowMillis = windowMillis;
        notifyAll();
    }

    public void openedConnection() throws InterruptedException {
        final long start = System.currentTimeMillis();
        int waited = 0;
        try {
            while (true) {
                final int reason;
                long sleep = 0;
                synchronized (this) {
                    final long now = System.currentTimeMillis();
                    while (!starts.isEmpty() && starts.peekFirst() <= now - windowMillis) {
                        starts.removeFirst();
                    }
                    if (maxConcurrent > 0 && running >= maxConcurrent) {
                        wait(1000);
                        if (running < maxConcurrent) continue;
                        reason = 3;
                    } else if (windowCount > 0 && starts.size() >= windowCount) {
                        reason = 4;
                        sleep = starts.peekFirst() + windowMillis - now;
                    } else {
                        running++;
                        starts.addLast(now);
                        return;
                    }
                }
                waited = reason;
                fire(reason, reason == 3 ? System.currentTimeMillis() - start : sleep);
                if (sleep > 0) Thread.sleep(sleep);
            }
        } finally {
            if (waited != 0) fire(waited == 3 ? 2 : 5, System.currentTimeMillis() - start);
        }
    }

    public synchronized void closedConnection() {
        if (running > 0) running--;
        notifyAll();
    }

    private void fire(final int id, final long parameter) {
        eventSender.fireEvent(new BasicEvent<Long>(this, id, parameter, null));
    }
}
