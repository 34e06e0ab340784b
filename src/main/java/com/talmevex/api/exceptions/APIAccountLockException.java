package com.talmevex.api.exceptions;

/**
 * Exception when the account is locked
 * 
 * 
 */
public class APIAccountLockException extends APIActionErrorException {

    private static final long serialVersionUID = -6539893833545713393L;

    /**
     * Creates an Account-LockException with message
     * 
     * @param message
     */
    public APIAccountLockException(String message) {
        // Being an APIActionErrorException, handlers for that type also catch account locks.
        super(message);
    }
}
