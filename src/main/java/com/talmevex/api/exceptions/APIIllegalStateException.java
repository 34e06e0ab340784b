package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

/**
 * Part of the ApiException hierarchy, unlike java.lang.IllegalStateException, so ApiException
 * handlers catch it.
 */
public class APIIllegalStateException extends ApiException {

    private static final long serialVersionUID = -7883452471033500494L;

    public APIIllegalStateException(String message) {
        super(message);
    }
}
