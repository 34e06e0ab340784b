package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

public class APITypeException extends ApiException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message and extends ApiException directly.
     */
    public APITypeException(String message) {
        super(message);
    }

}
