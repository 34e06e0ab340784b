package com.talmevex.api.rc.exceptions;

import com.talmevex.api.exceptions.APIActionErrorException;

/**
 * Thrown to indicate that a connection with a given RCContact is still not initiated.
 */
public class RCNotInitiatedException extends APIActionErrorException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message
     */
    public RCNotInitiatedException(final String message) {
        // Only the message is carried. The contact is not stored on the exception.
        super(message);
    }

}
