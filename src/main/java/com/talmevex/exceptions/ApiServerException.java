/*
 * Message-only ApiRemoteException subtype, so a catch for ApiRemoteException also handles it.
 */
package com.talmevex.exceptions;

public class ApiServerException extends ApiRemoteException {

    private static final long serialVersionUID = -4338905476478795933L;

    public ApiServerException(final String msg) {
        super(msg);
    }
}
