/*
 * Message-only ApiException subtype, separate from the request, remote and file branches.
 */
package com.talmevex.exceptions;

public class ApiInputException extends ApiException {

    private static final long serialVersionUID = 6982291026452348994L;

    public ApiInputException(final String message) {
        super(message);
    }
}
