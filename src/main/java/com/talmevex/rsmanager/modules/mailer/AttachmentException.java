/*
 * Checked exception that carries a translated message for mailer attachment failures, optionally
 * with the underlying cause.
 */
package com.talmevex.rsmanager.modules.mailer;

public class AttachmentException extends Exception {

    private static final long serialVersionUID = 3912220107735294930L;

    public AttachmentException(String message) {
        super(message);
    }

    public AttachmentException(Exception e) {
        // Reuses the wrapped exception's message text.
        super(e.getMessage(), e);
    }

    public AttachmentException(String message, Exception e) {
        super(message, e);
    }

}
