/* Stand-in for the org.appwork library's MeteredThrottledInputStream: an input stream that measures its speed and keeps to the share of the bandwidth limit its manager gives it. */
package org.appwork.utils.net.throttledconnection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.appwork.utils.speedmeter.AverageSpeedMeter;

public class MeteredThrottledInputStream extends FilterInputStream {

    final Throttle throttle;

    public MeteredThrottledInputStream(final InputStream in, final AverageSpeedMeter meter) {
        super(in);
        throttle = new Throttle(meter);
    }

    public void setCheckStepSize(final int bytes) {
        throttle.setCheckStepSize(bytes);
    }

    /** current speed in bytes/s */
    public long getSpeedMeter() {
        return throttle.getSpeed();
    }

    @Override
    public int read() throws IOException {
        final int r = super.read();
        if (r >= 0) throttle.moved(1);
        return r;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) return 0;
        final int n = in.read(b, off, throttle.chunk(len));
        if (n > 0) throttle.moved(n);
        return n;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (throttle.manager != null) throttle.manager.remove(this);
        }
    }
}
