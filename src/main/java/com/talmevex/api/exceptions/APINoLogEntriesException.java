/*
 * Carries only a message, and APIActionErrorException handlers catch it.
 */
package com.talmevex.api.exceptions;

public class APINoLogEntriesException extends APIActionErrorException {

    private static final long serialVersionUID = 729186245908176016L;

    public APINoLogEntriesException(String message) {
        super(message);
    }

}
