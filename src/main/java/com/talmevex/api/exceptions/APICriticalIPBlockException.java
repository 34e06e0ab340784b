package com.talmevex.api.exceptions;

/**
 * Is thrown when the IP has been blocked critically
 * 
 * 
 */
public class APICriticalIPBlockException extends APIIPBlockException {

    private static final long serialVersionUID = -5199116023192607487L;

    /**
     * Creates an exception for a critical ip block
     * 
     * @param message
     */
    public APICriticalIPBlockException(String message) {
        // Extends APIIPBlockException, so a handler for general IP blocks also receives critical
        // ones.
        super(message);
    }
}
