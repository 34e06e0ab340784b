/*
 * Wraps an I/O failure in an ApiException that keeps its cause, and gives loggers that read
 * ExceptionDefaultLogLevel a fixed default level.
 */
package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

import java.util.logging.Level;

import org.appwork.utils.logging.ExceptionDefaultLogLevel;

public class APIIOException extends ApiException implements ExceptionDefaultLogLevel {

    private static final long serialVersionUID = -8167703078659762329L;

    /**
     * Passing the cause on keeps the underlying I/O error available through getCause.
     */
    public APIIOException(String message, Throwable cause) {
        super(message, cause);

    }

    /**
     * Loggers that honor ExceptionDefaultLogLevel report this at WARNING.
     */
    public Level getDefaultLogLevel() {
        return Level.WARNING;
    }
}
