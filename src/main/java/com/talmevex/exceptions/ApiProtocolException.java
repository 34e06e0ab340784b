/*
 * Passes a protocol error string on as the message of an ApiRequestException, so handlers can
 * catch this case by type.
 */
package com.talmevex.exceptions;

/**
 * informiert ueber protokoll fehler
 * 
 */
public class ApiProtocolException extends ApiRequestException {

    private static final long serialVersionUID = 729186245908176016L;

    public ApiProtocolException(final String protocolErrorString) {
        super(protocolErrorString);
    }
}
