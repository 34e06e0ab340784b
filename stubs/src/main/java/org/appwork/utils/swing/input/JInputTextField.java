/* Stand-in for the org.appwork library's JInputTextField: a text field that paints a grey help text while it is empty and unfocused; getText() stays the real (empty) text. */
package org.appwork.utils.swing.input;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class JInputTextField extends JTextField implements FocusListener {

    private static final long serialVersionUID = 1L;
    private final String      helpText;

    public JInputTextField(final String helpText) {
        this.helpText = helpText;
        this.addFocusListener(this);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (this.helpText != null && this.getDocument().getLength() == 0 && !this.hasFocus()) {
            final Insets in = this.getInsets();
            g.setColor(Color.GRAY);
            g.setFont(this.getFont());
            g.drawString(this.helpText, in.left + 2, in.top + (this.getHeight() - in.top - in.bottom + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
        }
    }

    public void focusGained(final FocusEvent e) {
        this.repaint();
    }

    public void focusLost(final FocusEvent e) {
        this.repaint();
    }
}
