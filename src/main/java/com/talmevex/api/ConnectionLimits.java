/*
 * Holds one shared ConnectionLimiter through a static instance. The constructor configures it with
 * at most 45 concurrent connections and a time limit of 200 per 60,000 ms window.
 */
package com.talmevex.api;

import org.appwork.utils.net.ConnectionLimiter;

public class ConnectionLimits {

    private static final ConnectionLimits INSTANCE = new ConnectionLimits();

    public static ConnectionLimits getInstance() {
        return INSTANCE;
    }

    private final ConnectionLimiter connectionLimiter = new ConnectionLimiter();

    public ConnectionLimits() {
        connectionLimiter.setMaxConcurrent(45);
        connectionLimiter.setConnectionTimeLimit(200, 60 * 1000l);
    }

    public ConnectionLimiter getConnectionLimiter() {
        return this.connectionLimiter;
    }
}
