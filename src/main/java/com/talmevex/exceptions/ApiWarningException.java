/*
 * Checked ApiException built from a message and a cause; through ExceptionDefaultLogLevel it
 * reports Level.WARNING as its default, so loggers that read that interface use that level.
 */
package com.talmevex.exceptions;

import java.util.logging.Level;

import org.appwork.utils.logging.ExceptionDefaultLogLevel;

/**
 * exception that is logged at warning level by default
 */

public class ApiWarningException extends ApiException implements ExceptionDefaultLogLevel {

    private static final long serialVersionUID = -8167703078659762329L;

    public ApiWarningException(final String message, final Throwable cause) {
        super(message, cause);
    }

    @Override
    public Level getDefaultLogLevel() {
        return Level.WARNING;
    }

}
