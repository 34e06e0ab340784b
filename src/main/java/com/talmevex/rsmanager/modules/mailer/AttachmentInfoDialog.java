/*
 * Dialog that shows the download details of one attachment. The constructor fetches link info
 * through loadLinkInfo and passes it to AttachmentInfoLoader together with the archive selected in
 * MailerInfoPanel. An extra button repeats the same load. The content is the shared ReceiverTable
 * singleton inside a scroll pane, so the loader fills that table.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

public class AttachmentInfoDialog extends AbstractDialog<Object> {

    private static final long serialVersionUID = 1007370770344921326L;

    public static void showInfo(Attachment attachment) {
        Dialog.getInstance().showDialog(new AttachmentInfoDialog(attachment));
    }

    private final Attachment attachment;

    public AttachmentInfoDialog(Attachment attachment) {
        super(24, TranslationKeys.ATTACHMENTINFO_TITLE.translate(attachment.getName()), null, null, null);
        this.attachment = attachment;
        // This load runs during construction, before the dialog is shown, so the API request
        // happens on the thread that builds the dialog.
        AttachmentInfoLoader.getInstance().load(attachment.loadLinkInfo(), MailerInfoPanel.getInstance().getSelectedArchive(), attachment);
    }

    @Override
    protected Object createReturnValue() {
        return null;
    }

    @Override
    protected JPanel getDefaultButtonPanel() {
        final JPanel ret = super.getDefaultButtonPanel();
        final JButton helpButton = new JButton(TranslationKeys.ATTACHMENT_DETAILS_REFRESH.translate());

        // The MigLayout "tag help" constraint places this button in the help slot of the button
        // bar, aligned right.
        ret.add(helpButton, "alignx right,tag help,sizegroup confirms");
        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // Calls loadLinkInfo again, so every click fetches fresh logs from the API.
                AttachmentInfoLoader.getInstance().load(AttachmentInfoDialog.this.attachment.loadLinkInfo(), MailerInfoPanel.getInstance().getSelectedArchive(), AttachmentInfoDialog.this.attachment);
            }
        });
        return ret;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(400, 300);
    }

    public JComponent layoutDialogContent() {
        final JPanel cp = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill]"));
        // The MigLayout height constraint 30:200:n sets a minimum of 30, a preferred height of 200
        // and no maximum.
        cp.add(new JScrollPane(ReceiverTable.getInstance()), "height 30:200:n");
        return cp;
    }
}
