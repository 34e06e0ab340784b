package com.talmevex.api.failure;

import com.talmevex.exceptions.ApiRequestException;

/**
 * An exception for errors that happened on the server.
 *
 */
public class ApiServerException extends ApiRequestException {

    /**
     * Version of the serialized form; change it whenever the class's fields change incompatibly.
     */
    private static final long serialVersionUID = 1824264468087799975L;
    
    
    /**
     * Creates an {@code ApiServerException} with the given {@code message}.
     * 
     * @param message the message to describe the exception's cause.
     */
    public ApiServerException(String message) {
        super(message);
    }
    
}
