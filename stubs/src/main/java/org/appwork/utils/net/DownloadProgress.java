/* Stand-in for the org.appwork library's DownloadProgress: bytes expected and loaded, filled by HTTP.download. */
package org.appwork.utils.net;

public class DownloadProgress {

    private volatile long total;
    private volatile long loaded;

    /** expected bytes, 0 while unknown */
    public long getTotal() {
        return total;
    }

    public void setTotal(final long total) {
        this.total = total;
    }

    public long getLoaded() {
        return loaded;
    }

    public void increaseLoaded(final long bytes) {
        loaded += bytes;
    }
}
