package com.talmevex.api.rc.bot.exceptions;

import com.talmevex.api.exceptions.APIActionErrorException;

/**
 * Thrown to indicate that adding a RCContact requires a fee.
 * 
 */
public class RCFeeRequiredException extends APIActionErrorException {
    private static final long serialVersionUID = 1L;
    final private int         fee;

    /**
     * @param message
     * @param fee
     */
    public RCFeeRequiredException(final String message, final int fee) {
        // Carries the required fee so callers can read it without parsing the message.
        super(message);
        this.fee = fee;
    }

    public int getFee() {
        return this.fee;
    }

}
