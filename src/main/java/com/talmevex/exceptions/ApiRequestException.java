package com.talmevex.exceptions;

/**
 * fehler auf der gegenstelle (400er infos)
 */

public class ApiRequestException extends ApiException {

    private static final long serialVersionUID = -6245469362873134969L;

    /**
     * Base for errors reported by the remote side. Account, file, remote and protocol errors
     * extend it.
     */
    public ApiRequestException(final String message) {
        super(message);
    }

}
