/*
 * Message-only ApiRequestException subtype, and the parent that ApiDownloadException extends.
 */
package com.talmevex.exceptions;

public class ApiFileException extends ApiRequestException {

    private static final long serialVersionUID = -8262158553601125785L;

    public ApiFileException(final String message) {
        super(message);
    }

}
