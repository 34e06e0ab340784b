package com.talmevex.api.failure;

import com.talmevex.exceptions.ApiRequestException;

/**
 * An exception for session related errors with the API.
 *
 */
public class ApiSessionException extends ApiRequestException {

    /**
     * Version of the serialized form; change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1;


    /**
     * Creates an {@code ApiSessionException} with the given {@code message}.
     *
     * @param message the message to describe the exception's cause.
     */
    public ApiSessionException(String message) {
        super(message);
    }

}
