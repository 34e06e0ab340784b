/*
 * Holds a shared ConnectionLimiter, reached through the static INSTANCE, that allows at most 45
 * concurrent connections and 200 connections per 60000 ms window.
 */
package com.talmevex.api;

import org.appwork.utils.net.ConnectionLimiter;

public class ConnectionController {
    private static final ConnectionController INSTANCE          = new ConnectionController();

    public static ConnectionController getInstance() {
        return INSTANCE;
    }

    private final ConnectionLimiter         limiter;

    /**
     * The constructor is public, so each extra instance builds its own separate limiter with the
     * same settings.
     */
    public ConnectionController() {
        this.limiter = new ConnectionLimiter();
        this.limiter.setMaxConcurrent(45);
        this.limiter.setConnectionTimeLimit(200, 60000L); // max 200 conns per
                                                          // minute
    }

    public ConnectionLimiter getLimiter() {
        return this.limiter;
    }

}
