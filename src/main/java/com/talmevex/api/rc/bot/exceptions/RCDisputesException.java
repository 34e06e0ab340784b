package com.talmevex.api.rc.bot.exceptions;

import com.talmevex.api.exceptions.APIActionErrorException;

/**
 * Thrown if a amount of disputes prevents a RC action.
 * 
 */
public class RCDisputesException extends APIActionErrorException {

    private static final long serialVersionUID = 1L;
    private final int         disputes;

    /**
     * Carries the dispute count so callers can read it without parsing the message.
     */
    public RCDisputesException(final String string, final int disputes) {
        super(string);
        this.disputes = disputes;
    }

    public int getDisputes() {
        return this.disputes;
    }

}
