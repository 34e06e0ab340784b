package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

/***
 * Raised when false arguments are used in route calls.
 * 
 * 
 */
public class APIInvalidArgumentsException extends ApiException {

    private static final long serialVersionUID = -1951933785212059758L;

    /**
     * Creates an APIInvalidArgumentsException.
     * 
     * @param message
     */
    public APIInvalidArgumentsException(String message) {
        super(message);
    }

    /**
     * Takes the exception that revealed the bad argument and passes it on together with the
     * message.
     */
    public APIInvalidArgumentsException(String message, Exception e) {
        super(message, e);
    }
}
