package com.talmevex.api.rc.exceptions;

import com.talmevex.api.exceptions.APIActionErrorException;

/**
 * Thrown to indicate that a connection with a given RCContact is already initiated.
 */
public class RCAlreadyInitiatedException extends APIActionErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message
     */
    public RCAlreadyInitiatedException(final String message) {
        // Only the message is carried. The contact is not stored on the exception.
        super(message);
    }

}
