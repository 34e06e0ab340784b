package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

/**
 * Exceptions wenn a APIFile is not existing.
 * 
 * 
 */
public class APIFileNotFoundException extends ApiException {

    private static final long serialVersionUID = 6982291026452348994L;

    /**
     * Creates an APIFileNotFoundException.
     * 
     * @param message
     */
    public APIFileNotFoundException(String message) {
        // Derives from ApiException directly, not APIActionErrorException, so action-error
        // handlers do not catch it.
        super(message);
    }
}
