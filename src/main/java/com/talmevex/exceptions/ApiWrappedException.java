/*
 * Holds either a bare message or another throwable, in which case it reuses that throwable's
 * message and keeps it as the cause.
 */
package com.talmevex.exceptions;

/**
 * nur wrapper fuer andere exceptions
 * 
 */
public class ApiWrappedException extends ApiException {
    private static final long serialVersionUID = 8180410222861045006L;

    public ApiWrappedException(final String msg) {
        super(msg);
    }

    public ApiWrappedException(final Throwable wrapped) {
        // A null argument throws NullPointerException at the getMessage call.
        super(wrapped.getMessage(), wrapped);

    }
}
