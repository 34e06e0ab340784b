package com.talmevex.exceptions;

public class ApiIOException extends ApiException {
    private static final long serialVersionUID = -1951933785212059758L;

    public ApiIOException(final String message) {

        super(message);
    }

    /**
     * Creates an IOException that is initialized with an original cause
     * 
     * @param message
     * @param cause
     */
    public ApiIOException(final String message, final Exception cause) {
        // Keeps the cause, so the underlying exception's stack trace stays attached.
        super(message, cause);
    }
}
