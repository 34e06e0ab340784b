/* Stand-in for the org.appwork library's HelpNotifier: shows a grey hint as the text of an empty, unfocused text component;
 * a text that equals the hint counts as the hint, also when the program puts it in, and typing into it starts from an empty
 * field. */
package org.appwork.utils.swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class HelpNotifier implements FocusListener, DocumentListener {

    public static void register(final JTextComponent field, final HelpNotifierCallbackListener owner, final String helpText) {
        final HelpNotifier n = new HelpNotifier(field, owner, helpText);
        field.addFocusListener(n);
        field.getDocument().addDocumentListener(n);
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(final KeyEvent e) {
                if (!Character.isISOControl(e.getKeyChar()) && field.getText().equals(helpText)) { n.setText(""); }
            }
        });
        if (!field.hasFocus() && (field.getText().length() == 0 || field.getText().equals(helpText))) {
            n.show();
        }
    }

    private final JTextComponent               field;
    private final HelpNotifierCallbackListener owner;
    private final String                       helpText;
    private final Color                        foreground;
    private boolean                            shown;
    private boolean                            changing;

    private HelpNotifier(final JTextComponent field, final HelpNotifierCallbackListener owner, final String helpText) {
        this.field = field;
        this.owner = owner;
        this.helpText = helpText;
        // the field's own text colour; a field that the program has already greyed for its hint gets the look and feel's
        this.foreground = Color.GRAY.equals(field.getForeground()) ? UIManager.getColor(field.getUIClassID().replace("UI", ".foreground")) : field.getForeground();
    }

    private void show() {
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

    /* the program or the user replaced the hint by another text, or the program put the hint in */
    private void changed() {
        if (!this.changing) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final boolean hint = HelpNotifier.this.field.getText().equals(HelpNotifier.this.helpText);
                    if (hint && !HelpNotifier.this.shown) {
                        HelpNotifier.this.show();
                    } else if (!hint && HelpNotifier.this.shown) {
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
