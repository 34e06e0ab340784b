/*
 * Message-only ApiFileException subtype, so a catch for ApiFileException or ApiRequestException
 * also covers it.
 */
package com.talmevex.exceptions;

public class ApiDownloadException extends ApiFileException {

    private static final long serialVersionUID = 4554691157642152357L;

    public ApiDownloadException(final String message) {
        super(message);
    }

}
