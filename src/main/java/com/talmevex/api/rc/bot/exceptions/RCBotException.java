/*
 * A checked exception that only wraps another exception as its cause.
 */
package com.talmevex.api.rc.bot.exceptions;

/**
 * RCBotException.
 */
public class RCBotException extends Exception {
    private static final long serialVersionUID = 1L;

    public RCBotException(final Exception e) {
        super(e);
    }

}
