package com.talmevex.api.rc.bot.exceptions;

/**
 * Thrown when connecting to RC was not successful.
 * 
 */
public class RCBotConnectException extends RCBotException {
    private static final long serialVersionUID = 1L;

    /**
     * Java's Exception(Throwable) takes its message from the cause's toString.
     */
    public RCBotConnectException(final Exception e) {
        super(e);
    }

}
