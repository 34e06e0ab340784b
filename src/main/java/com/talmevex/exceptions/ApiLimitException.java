package com.talmevex.exceptions;

/**
 * problem mit den limitationen der gegenstelle
 * 
 */
public class ApiLimitException extends ApiRemoteException {

    private static final long serialVersionUID = -5199116023192607487L;

    /**
     * A limit error is a remote error, so ApiRemoteException handlers catch it.
     */
    public ApiLimitException(final String message) {

        super(message);
    }
}
