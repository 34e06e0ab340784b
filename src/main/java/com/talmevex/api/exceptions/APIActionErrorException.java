package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

/**
 * Exceptions that happens after the request has been sent to the server
 * 
 * 
 */
public class APIActionErrorException extends ApiException {

    private static final long serialVersionUID = -6245469362873134969L;

    /**
     * Base for errors reported after the request reached the server; most subclasses carry only a
     * message.
     */
    public APIActionErrorException(String message) {
        super(message);
    }
}
