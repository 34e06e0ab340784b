/* Stand-in for the org.appwork library's InputDialogLimited: an InputDialog whose field takes at most maxLength characters matching the allowed pattern. */
package org.appwork.utils.swing.dialog;

import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

import org.appwork.utils.swing.JTextFieldLimited;

public class InputDialogLimited extends InputDialog {

    private static final long serialVersionUID = 1L;
    private final int         maxLength;
    private final Pattern     allowed;

    public InputDialogLimited(final int flag, final String title, final String message, final String defaultValue, final ImageIcon icon, final String okText, final String cancelText, final int maxLength, final Pattern allowed) {
        super(flag, title, message, defaultValue, icon, okText, cancelText);
        this.maxLength = maxLength;
        this.allowed = allowed;
    }

    @Override
    protected JTextComponent createInput() {
        return new JTextFieldLimited(this.maxLength, this.allowed);
    }
}
