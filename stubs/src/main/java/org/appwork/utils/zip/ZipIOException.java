/* Stand-in for the org.appwork library's ZipIOException: a zip archive could not be read or written. */
package org.appwork.utils.zip;

import java.io.IOException;

public class ZipIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public ZipIOException(final String message) {
        super(message);
    }

    public ZipIOException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
