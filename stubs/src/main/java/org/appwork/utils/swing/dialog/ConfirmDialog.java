/* Stand-in for the org.appwork library's ConfirmDialog: shows a message (scrollable when large) with OK/Cancel; the value is the return mask. */
package org.appwork.utils.swing.dialog;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ConfirmDialog extends AbstractDialog<Integer> {

    private static final long serialVersionUID = 1L;
    private final String      message;

    public ConfirmDialog(final int flag, final String title, final String message, final ImageIcon icon, final String okText, final String cancelText) {
        super(flag, title, icon, okText, cancelText);
        this.message = message;
    }

    /** a read-only text pane showing text (HTML when it starts with <html>) */
    static JTextPane textPane(final String text) {
        final JTextPane pane = new JTextPane();
        if (text != null && text.trim().toLowerCase().startsWith("<html>")) {
            pane.setContentType("text/html");
        }
        pane.setText(text == null ? "" : text);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setBorder(null);
        pane.setFocusable(false);
        pane.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        return pane;
    }

    @Override
    public JComponent layoutDialogContent() {
        final JTextPane pane = textPane(this.message);
        if ((this.flagMask & Dialog.STYLE_LARGE) != 0) {
            pane.setFocusable(true);
            final JScrollPane sp = new JScrollPane(pane);
            sp.setPreferredSize(new Dimension(700, 450));
            return sp;
        }
        if (pane.getPreferredSize().width > 500) {
            pane.setSize(500, Short.MAX_VALUE);
            pane.setPreferredSize(new Dimension(500, pane.getPreferredSize().height));
        }
        return pane;
    }

    @Override
    protected Integer createReturnValue() {
        return this.getReturnmask();
    }
}
