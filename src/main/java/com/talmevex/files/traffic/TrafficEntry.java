package com.talmevex.files.traffic;

/**
 * One Traffic entry represented by IP, timestamp and traffic in bytes.
 */
public class TrafficEntry {

    private long bytes;
    private String ip;
    private long timestamp;

    /**
     * Arguments come in the order timestamp, ip, bytes.
     */
    public TrafficEntry(long timestamp, String ip, long bytes) {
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
