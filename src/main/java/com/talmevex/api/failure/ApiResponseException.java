package com.talmevex.api.failure;

import com.talmevex.exceptions.ApiRequestException;

/**
 * An exception for errors in the API's response.
 *
 */
public class ApiResponseException extends ApiRequestException {

    /**
     * Version of the serialized form; change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1;


    /**
     * Creates an {@code ApiResponseException} with the given {@code message}.
     *
     * @param message the message to describe the exception's cause.
     */
    public ApiResponseException(String message) {
        super(message);
    }

}
