/*
 * Message-only ApiRequestException subtype and the parent of ApiServerException and
 * ApiLimitException, so one catch covers both.
 */
package com.talmevex.exceptions;

/**
 * server fehler
 */

public class ApiRemoteException extends ApiRequestException {

    private static final long serialVersionUID = 2217508405669381706L;

    public ApiRemoteException(final String message) {
        super(message);
    }

}
