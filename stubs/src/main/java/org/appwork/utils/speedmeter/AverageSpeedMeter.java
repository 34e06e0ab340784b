/* Stand-in for the org.appwork library's AverageSpeedMeter: average speed over the last seconds; 0 after the stall timeout without data. */
package org.appwork.utils.speedmeter;

import java.util.ArrayDeque;

public class AverageSpeedMeter {

    private static final long     WINDOW       = 5000;
    private final ArrayDeque<long[]> samples   = new ArrayDeque<long[]>();
    private long                  stallTimeout = WINDOW;
    private long                  start        = -1;
    private long                  last;

    public void setStallTimeout(final long ms) {
        stallTimeout = ms;
    }

    /** bytes moved at time now (ms) */
    public synchronized void putSpeedMeter(final long bytes, final long now) {
        if (start < 0) start = now;
        last = now;
        samples.addLast(new long[] { now, bytes });
        while (samples.peekFirst()[0] < now - WINDOW) {
            samples.removeFirst();
        }
    }

    /** bytes per second */
    public synchronized long getSpeedMeter() {
        final long now = System.currentTimeMillis();
        if (start < 0 || now - last > stallTimeout) return 0;
        final long from = Math.max(start, now - WINDOW);
        long sum = 0;
        for (final long[] s : samples) {
            if (s[0] >= from) sum += s[1];
        }
        return sum * 1000 / Math.max(now - from, 500);
    }
}
