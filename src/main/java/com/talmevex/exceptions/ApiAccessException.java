/*
 * Message-only ApiRequestException subtype, so handlers can catch this case by type.
 */
package com.talmevex.exceptions;

public class ApiAccessException extends ApiRequestException {
    private static final long serialVersionUID = -6539893833545713393L;

    public ApiAccessException(final String message) {
        super(message);
    }

}
