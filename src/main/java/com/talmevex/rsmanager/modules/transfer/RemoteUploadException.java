/*
 * Checked exception for remote-upload failures, built from a message, from a wrapped exception, or
 * from a message together with the IOException behind it.
 */
package com.talmevex.rsmanager.modules.transfer;

import java.io.IOException;

public class RemoteUploadException extends Exception {

    private static final long serialVersionUID = -136495457534565285L;

    public RemoteUploadException(final String cause) {
        super(cause);
    }

    public RemoteUploadException(final Exception e) {
        super(e);

    }

    public RemoteUploadException(final String string, final IOException e) {
        super(string, e);

    }

}
