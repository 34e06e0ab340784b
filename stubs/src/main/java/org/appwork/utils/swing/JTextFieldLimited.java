/* Stand-in for the org.appwork library's JTextFieldLimited: a text field taking at most maxLength characters matching the allowed pattern. */
package org.appwork.utils.swing;

import java.util.regex.Pattern;

import javax.swing.JTextField;

public class JTextFieldLimited extends JTextField {

    private static final long serialVersionUID = 1L;

    public JTextFieldLimited(final int maxLength, final Pattern allowed) {
        JTextAreaLimited.limit(this, maxLength, allowed);
    }
}
