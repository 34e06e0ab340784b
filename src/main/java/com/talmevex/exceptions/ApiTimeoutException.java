/*
 * Message-only checked ApiException subtype, not under the ApiRequestException branch.
 */
package com.talmevex.exceptions;

public class ApiTimeoutException extends ApiException {

    private static final long serialVersionUID = -2574657492822262458L;

    public ApiTimeoutException(final String message) {
        super(message);
    }
}
