/*
 * Unchecked exception for API failures that carries only a message string.
 */
package com.talmevex.api;

public class ApiRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -8631497064474080457L;

    public ApiRuntimeException(final String message) {
        super(message);
    }
}
