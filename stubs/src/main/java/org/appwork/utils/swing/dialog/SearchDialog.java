/* Stand-in for the org.appwork library's SearchDialog: asks for a search text with "case sensitive" and "regular expression" options. */
package org.appwork.utils.swing.dialog;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.locale.APPWORKUTILS;

public class SearchDialog extends AbstractDialog<String> {

    private static final long serialVersionUID = 1L;
    private final String      message;
    private final JTextField  input                = new JTextField();
    private final JCheckBox   caseSensitive        = new JCheckBox(APPWORKUTILS.SEARCHDIALOG_CHECKBOX_CASESENSITIVE.s());
    private final JCheckBox   regex                = new JCheckBox(APPWORKUTILS.SEARCHDIALOG_CHECKBOX_REGULAREXPRESSION.s());

    public SearchDialog(final int flag, final String title, final String message) {
        super(flag, title, null, null, null);
        this.message = message;
    }

    @Override
    public JComponent layoutDialogContent() {
        final JPanel p = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]"));
        if (this.message != null) {
            p.add(ConfirmDialog.textPane(this.message));
        }
        p.add(this.input, "width 300:n:n");
        p.add(this.caseSensitive, "split 2");
        p.add(this.regex);
        return p;
    }

    /** the entered text, or null when not confirmed */
    public String getReturnID() {
        return this.createReturnValue();
    }

    public boolean isCaseSensitive() {
        return this.caseSensitive.isSelected();
    }

    public boolean isRegex() {
        return this.regex.isSelected();
    }

    @Override
    protected String createReturnValue() {
        return Dialog.isOK(this.getReturnmask()) ? this.input.getText() : null;
    }
}
