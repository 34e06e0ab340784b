/*
 * An ApiException for parse failures that can wrap a cause.
 */
package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

public class APIParseException extends ApiException {

    private static final long serialVersionUID = 8180410222861045006L;

    public APIParseException(String message) {
        super(message);
    }

    /**
     * Takes the cause's message as its own. A cause without a message leaves it null, and a null
     * cause throws NullPointerException.
     */
    public APIParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
