/*
 * Signals an API failure with no more specific type, built from a plain message or by wrapping
 * another throwable.
 */
package com.talmevex.exceptions;

/**
 * Direct ApiException subclass, outside the ApiRequestException tree.
 */
public class ApiUnknownException extends ApiException {

    private static final long serialVersionUID = 1L;

    public ApiUnknownException(final String message) {
        super(message);
    }

    public ApiUnknownException(final Throwable cause) {
        // Reuses the cause's message as its own; a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
    }
}
