package com.talmevex.api.exceptions;

/**
 * Exception when the ip is blocked for whatever reason
 * 
 * 
 */
public class APIIPBlockException extends APIActionErrorException {

    private static final long serialVersionUID = 2217508405669381706L;

    /**
     * Common parent of the flood and critical IP block exceptions.
     */
    public APIIPBlockException(String message) {
        super(message);
    }
}
