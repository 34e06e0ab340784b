/* Stand-in for the org.appwork library's InputDialog: a message and a text field (a text area when the large flag 64 is set); the value is the text, or null when not confirmed. */
package org.appwork.utils.swing.dialog;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class InputDialog extends AbstractDialog<String> {

    private static final long serialVersionUID = 1L;
    private final String      message;
    private final String      defaultValue;
    protected JTextComponent  input;

    public InputDialog(final int flag, final String title, final String message, final String defaultValue, final ImageIcon icon, final String okText, final String cancelText) {
        super(flag, title, icon, okText, cancelText);
        this.message = message;
        this.defaultValue = defaultValue;
    }

    /** the input component; subclasses may limit it */
    protected JTextComponent createInput() {
        return (this.flagMask & Dialog.STYLE_LARGE) != 0 ? new JTextArea() : new JTextField();
    }

    @Override
    public JComponent layoutDialogContent() {
        final JPanel p = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[][grow,fill]"));
        if (this.message != null) {
            p.add(ConfirmDialog.textPane(this.message), "width 300:n:500");
        }
        this.input = this.createInput();
        this.input.setText(this.defaultValue);
        if (this.input instanceof JTextArea) {
            final JScrollPane sp = new JScrollPane(this.input);
            sp.setPreferredSize(new Dimension(450, 200));
            p.add(sp);
        } else {
            p.add(this.input, "width 300:n:n");
            this.input.selectAll();
        }
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                InputDialog.this.input.requestFocusInWindow();
            }
        });
        return p;
    }

    @Override
    protected String createReturnValue() {
        return Dialog.isOK(this.getReturnmask()) && this.input != null ? this.input.getText() : null;
    }
}
