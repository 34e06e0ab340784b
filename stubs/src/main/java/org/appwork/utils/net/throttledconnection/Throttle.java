/* Part of the stand-ins for the org.appwork library's metered throttled streams: meters the bytes moved and paces them to a bytes/s limit. */
package org.appwork.utils.net.throttledconnection;

import java.io.InterruptedIOException;

import org.appwork.utils.speedmeter.AverageSpeedMeter;

class Throttle {

    private final AverageSpeedMeter meter;
    private volatile int            limit;
    private int                     checkStepSize = 64 * 1024;
    private long                    baseTime      = System.currentTimeMillis();
    private long                    baseBytes;
    private long                    total;
    ThrottledConnectionManager      manager;

    Throttle(final AverageSpeedMeter meter) {
        this.meter = meter;
    }

    void setCheckStepSize(final int bytes) {
        checkStepSize = Math.max(1, bytes);
    }

    synchronized void setLimit(final int bytesPerSecond) {
        limit = Math.max(0, bytesPerSecond);
        baseTime = System.currentTimeMillis();
        baseBytes = total;
    }

    /** largest chunk one read/write may move */
    int chunk(final int len) {
        final int l = limit;
        return Math.max(1, Math.min(len, l > 0 ? Math.min(checkStepSize, Math.max(1024, l / 4)) : checkStepSize));
    }

    /** counts n moved bytes and sleeps as long as the limit needs */
    void moved(final int n) throws InterruptedIOException {
        final long now = System.currentTimeMillis();
        meter.putSpeedMeter(n, now);
        long wait = 0;
        synchronized (this) {
            total += n;
            final int l = limit;
            if (l > 0) {
                final long due = baseTime + (total - baseBytes) * 1000 / l;
                if (due < now - 1000) {
                    /* idle for a while: no saved-up burst */
                    baseTime = now;
                    baseBytes = total;
                } else {
                    wait = due - now;
                }
            }
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
    }

    long getSpeed() {
        return meter.getSpeedMeter();
    }
}
