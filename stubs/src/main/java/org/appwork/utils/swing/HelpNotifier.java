/* Stand-in for the org.appwork library's HelpNotifier: shows a grey hint as the text of an empty, unfocused text component;
 * a text that equals the hint counts as the hint. */
package org.appwork.utils.swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class HelpNotifier implements FocusListener, DocumentListener {

    public static void register(final JTextComponent field, final HelpNotifierCallbackListener owner, final String helpText) {
        final HelpNotifier n = new HelpNotifier(field, owner, helpText);
        field.addFocusListener(n);
        field.getDocument().addDocumentListener(n);
        if (!field.hasFocus() && (field.getText().length() == 0 || field.getText().equals(helpText))) {
            n.show();
        }
    }

    private final JTextComponent               field;
    private final HelpNotifierCallbackListener owner;
    private final String                       helpText;
    private Color                              foreground;
    private boolean                            shown;
    private boolean                            changing;

    private HelpNotifier(final JTextComponent field, final HelpNotifierCallbackListener owner, final String helpText) {
        this.field = field;
        this.owner = owner;
        this.helpText = helpText;
    }

    private void show() {
        this.foreground = this.field.getForeground();
        this.setText(this.helpText);
        this.field.setForeground(Color.GRAY);
        this.shown = true;
        if (this.owner != null) { this.owner.onHelpNotifyShown(this.field); }
    }

    private void hide(final boolean clear) {
        this.shown = false;
        if (clear) { this.setText(""); }
        this.field.setForeground(this.foreground);
        if (this.owner != null) { this.owner.onHelpNotifyHidden(this.field); }
    }

    private void setText(final String text) {
        this.changing = true;
        try {
            this.field.setText(text);
        } finally {
            this.changing = false;
        }
    }

    public void focusGained(final FocusEvent e) {
        if (this.shown || this.field.getText().equals(this.helpText)) { this.hide(true); }
    }

    public void focusLost(final FocusEvent e) {
        if (!this.shown && this.field.getText().length() == 0) { this.show(); }
    }

    /* the program replaced the hint by a text of its own */
    private void changed() {
        if (this.shown && !this.changing) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (HelpNotifier.this.shown && !HelpNotifier.this.field.getText().equals(HelpNotifier.this.helpText)) {
                        HelpNotifier.this.hide(false);
                    }
                }
            });
        }
    }

    public void insertUpdate(final DocumentEvent e) {
        this.changed();
    }

    public void removeUpdate(final DocumentEvent e) {
        this.changed();
    }

    public void changedUpdate(final DocumentEvent e) {
    }
}
