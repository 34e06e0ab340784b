/*
 * Checked exception for mailer errors, whose message is given directly or produced by translating
 * a TranslationKeys value.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.rsmanager.localization.TranslationKeys;

public class MailerException extends Exception {
    private static final long serialVersionUID = -8287842092691137907L;

    public MailerException(String message) {
        super(message);
    }

    public MailerException(TranslationKeys emailcontrollerDialogErrorLinks) {
        this(emailcontrollerDialogErrorLinks.translate());
    }

}
