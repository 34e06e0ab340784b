/* Stand-in for the org.appwork library's ThrottledConnectionManager: splits the global in/out bandwidth limits evenly over the open managed streams and sums their speeds. */
package org.appwork.utils.net.throttledconnection;

import java.util.ArrayList;

public class ThrottledConnectionManager {

    private final ArrayList<MeteredThrottledInputStream>  inputs  = new ArrayList<MeteredThrottledInputStream>();
    private final ArrayList<MeteredThrottledOutputStream> outputs = new ArrayList<MeteredThrottledOutputStream>();
    private int                                           incomingLimit;
    private int                                           outgoingLimit;

    public synchronized void addManagedThrottledInputStream(final MeteredThrottledInputStream s) {
        if (inputs.contains(s)) return;
        s.throttle.manager = this;
        inputs.add(s);
        share();
    }

    public synchronized void addManagedThrottledOutputStream(final MeteredThrottledOutputStream s) {
        if (outputs.contains(s)) return;
        s.throttle.manager = this;
        outputs.add(s);
        share();
    }

    synchronized void remove(final Object s) {
        inputs.remove(s);
        outputs.remove(s);
        share();
    }

    /** bytes/s for all downloads together, 0 = unlimited */
    public synchronized void setIncommingBandwidthLimit(final int bytesPerSecond) {
        incomingLimit = Math.max(0, bytesPerSecond);
        share();
    }

    public synchronized void setOutgoingBandwidthLimit(final int bytesPerSecond) {
        outgoingLimit = Math.max(0, bytesPerSecond);
        share();
    }

    public synchronized long getIncommingBandwidthUsage() {
        long ret = 0;
        for (final MeteredThrottledInputStream s : inputs) {
            ret += s.getSpeedMeter();
        }
        return ret;
    }

    public synchronized long getOutgoingBandwidthUsage() {
        long ret = 0;
        for (final MeteredThrottledOutputStream s : outputs) {
            ret += s.getSpeedMeter();
        }
        return ret;
    }

    private void share() {
        for (final MeteredThrottledInputStream s : inputs) {
            s.throttle.setLimit(incomingLimit == 0 ? 0 : Math.max(1, incomingLimit / inputs.size()));
        }
        for (final MeteredThrottledOutputStream s : outputs) {
            s.throttle.setLimit(outgoingLimit == 0 ? 0 : Math.max(1, outgoingLimit / outputs.size()));
        }
    }
}
