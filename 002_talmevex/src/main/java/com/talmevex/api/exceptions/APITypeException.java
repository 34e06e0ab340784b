package com.talmevex.api.exceptions;

public class APITypeException extends APIException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message and extends APIException directly.
     */
    public APITypeException(String message) {
        super(message);
    }

}
