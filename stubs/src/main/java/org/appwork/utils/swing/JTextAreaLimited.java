/* Stand-in for the org.appwork library's JTextAreaLimited: a text area taking at most maxLength characters matching the allowed pattern (null = any). */
package org.appwork.utils.swing;

import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public class JTextAreaLimited extends JTextArea {

    private static final long serialVersionUID = 1L;

    public JTextAreaLimited(final int maxLength, final Pattern allowed) {
        limit(this, maxLength, allowed);
    }

    /** rejects inserts that would break the length limit or contain characters outside allowed */
    static void limit(final JTextComponent c, final int maxLength, final Pattern allowed) {
        ((AbstractDocument) c.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(final FilterBypass fb, final int offset, final String text, final AttributeSet attr) throws BadLocationException {
                this.replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(final FilterBypass fb, final int offset, final int length, final String text, final AttributeSet attrs) throws BadLocationException {
                if (text != null && text.length() > 0) {
                    if (allowed != null && !allowed.matcher(text).matches()) { return; }
                    if (fb.getDocument().getLength() - length + text.length() > maxLength) { return; }
                }
                super.replace(fb, offset, length, text, attrs);
            }
        });
    }
}
