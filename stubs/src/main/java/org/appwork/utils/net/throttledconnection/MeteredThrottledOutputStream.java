/* Stand-in for the org.appwork library's MeteredThrottledOutputStream: an output stream that measures its speed and keeps to the share of the bandwidth limit its manager gives it. */
package org.appwork.utils.net.throttledconnection;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.appwork.utils.speedmeter.AverageSpeedMeter;

public class MeteredThrottledOutputStream extends FilterOutputStream {

    final Throttle throttle;

    public MeteredThrottledOutputStream(final OutputStream out, final AverageSpeedMeter meter) {
        super(out);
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
    public void write(final int b) throws IOException {
        out.write(b);
        throttle.moved(1);
    }

    @Override
    public void write(final byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            final int n = throttle.chunk(len);
            out.write(b, off, n);
            throttle.moved(n);
            off += n;
            len -= n;
        }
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
