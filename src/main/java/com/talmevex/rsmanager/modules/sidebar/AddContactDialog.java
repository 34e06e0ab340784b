/*
 * Input dialog with an id field and a message field whose OK button stays disabled until both
 * contain text. It carries no return value, so callers check the return mask and then read getId
 * and getMessage. Both fields share one caret listener, the dialog itself, which re-evaluates the
 * button after every edit.
 */
package com.talmevex.rsmanager.modules.sidebar;

import com.talmevex.rsmanager.localization.TranslationKeys;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.input.JInputTextField;

public class AddContactDialog extends AbstractDialog<Object> implements CaretListener {

    private static final long      serialVersionUID = 1L;
    private final JInputTextField idField          = new JInputTextField(TranslationKeys.ADDCONTACTDIALOG_INPUT_HELP.translate());

    /**
     * Shows the dialog on its own, outside the sidebar.
     */
    public static void main(String[] args) {
        Dialog.getInstance().showDialog(new AddContactDialog());
    }

    private final JInputTextField messageField;

    public AddContactDialog() {
        super(256, TranslationKeys.ADDCONTACTDIALOG_TITLE.translate(), null, TranslationKeys.ADDCONTACTDIALOG_OK.translate(), null);
        idField.addCaretListener(this);
        messageField = new JInputTextField(TranslationKeys.ADDCONTACTDIALOG_MESSAGE_HELP.translate());
        messageField.addCaretListener(this);

    }

    /**
     * Null because callers read the field texts directly instead.
     */
    @Override
    protected Object createReturnValue() {
        return null;
    }

    public String getId() {
        return idField.getText();
    }

    public String getMessage() {
        return messageField.getText();
    }

    @Override
    protected int getPreferredWidth() {
        return 500;
    }

    @Override
    public JComponent layoutDialogContent() {
        panel = new JPanel(new MigLayout("ins 0,wrap 2", "[][grow,fill]", "[][][]"));
        panel.add(new JLabel(TranslationKeys.ADDCONTACTDIALOG_LBL_ID.translate()));
        panel.add(idField);
        panel.add(new JLabel(TranslationKeys.ADDCONTACTDIALOG_LBL_MSG.translate()));
        panel.add(messageField);
        // Disabled at layout time because both fields start empty and no caret event has fired
        // yet.
        okButton.setEnabled(false);
        return panel;
    }

    @Override
    public void caretUpdate(CaretEvent arg0) {
        // Only a length check, so whitespace-only input enables OK; AddContactAction trims the id
        // afterwards.
        if (idField.getText().length() > 0 && messageField.getText().length() > 0)
        {
            okButton.setEnabled(true);
        }
        else
        {
            okButton.setEnabled(false);
        }
    }
}
