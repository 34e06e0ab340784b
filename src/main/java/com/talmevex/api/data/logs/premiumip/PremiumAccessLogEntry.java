/*
 * Holds one premium access record: a timestamp, an IP string and a byte count. The constructor
 * sets them in the order timestamp, ip, bytes, and there are no setters.
 */
package com.talmevex.api.data.logs.premiumip;

public class PremiumAccessLogEntry {

    private long bytes;
    private String ip;
    private long timestamp;

    public PremiumAccessLogEntry(long timestamp, String ip, long bytes) {
        this.timestamp = timestamp;
        this.ip = ip;
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    public String getIp() {
        return ip;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
