package com.talmevex.api.exceptions;

/**
 * Exceptions that happens after the request has been sent to the server
 * 
 * 
 */
public class APIActionErrorException extends APIException {

    private static final long serialVersionUID = -6245469362873134969L;

    /**
     * Base for errors reported after the request reached the server; most subclasses carry only a
     * message.
     */
    public APIActionErrorException(String message) {
        super(message);
    }
}
