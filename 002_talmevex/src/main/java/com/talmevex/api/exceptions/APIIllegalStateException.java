package com.talmevex.api.exceptions;

/**
 * Part of the APIException hierarchy, unlike java.lang.IllegalStateException, so APIException
 * handlers catch it.
 */
public class APIIllegalStateException extends APIException {

    private static final long serialVersionUID = -7883452471033500494L;

    public APIIllegalStateException(String message) {
        super(message);
    }
}
