/*
 * Adds no state to APIActionErrorException; it passes its message to the base class and gives
 * callers a distinct type to catch.
 */
package com.talmevex.api.rc.exceptions;

import com.talmevex.api.exceptions.APIActionErrorException;

public class RCNicknameExistsException extends APIActionErrorException {

    private static final long serialVersionUID = 1824264468087799975L;

    /**
     * @param message
     */
    public RCNicknameExistsException(final String message) {
        super(message);
    }

}
