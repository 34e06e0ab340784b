/*
 * Checked ApiException that the folder operations throw, carrying a message and optionally its
 * cause.
 */
package com.talmevex.filesystem;

import com.talmevex.exceptions.ApiException;

public class RfsFolderException extends ApiException {

    private static final long serialVersionUID = -3552286557481067996L;

    public RfsFolderException(String s) {
        super(s);
    }

    public RfsFolderException(String localizedMessage, Throwable e) {
        super(localizedMessage, e);
    }

    public RfsFolderException(Throwable e) {
        // Takes the cause's own message, which can be null.
        super(e.getMessage(), e);
    }

}
