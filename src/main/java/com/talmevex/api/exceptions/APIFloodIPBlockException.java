/*
 * An IP block exception that APIIPBlockException handlers also catch.
 */
package com.talmevex.api.exceptions;

public class APIFloodIPBlockException extends APIIPBlockException {

    private static final long serialVersionUID = -4338905476478795933L;

    public APIFloodIPBlockException(String message) {
        super(message);
    }
}
