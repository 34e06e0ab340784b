/*
 * Checked base exception that most API exceptions here extend; it takes a message and, optionally,
 * an underlying cause.
 */
package com.talmevex.exceptions;

public class ApiException extends Exception {

    private static final long serialVersionUID = -7236930866836120064L;

    public ApiException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ApiException(final String message) {
        super(message);
    }
}
