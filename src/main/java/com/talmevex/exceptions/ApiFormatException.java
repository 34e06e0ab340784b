/*
 * Message-only checked ApiException subtype, outside the ApiRequestException branch.
 */
package com.talmevex.exceptions;

public class ApiFormatException extends ApiException {

    private static final long serialVersionUID = -7883452471033500494L;

    public ApiFormatException(final String message) {
        super(message);
    }

}
