/*
 * Builds the single compose panel and moves a mail from its fields to EmailController. send reads
 * every field on the calling thread and hands the values to a worker thread that calls sendMail;
 * only on success does reset empty the form. The sender box is rebuilt by refreshSenders, which
 * reads the accounts off the EDT and fills the box on it. This happens whenever the panel is shown
 * and after each reset. Other code fills the form through addAttachment, addAttachments, forward
 * and retry, and each of these changes Swing state on the EDT.
 */
package com.talmevex.rsmanager.modules.mailer.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.AttachmentException;
import com.talmevex.rsmanager.modules.mailer.Contact;
import com.talmevex.rsmanager.modules.mailer.controlling.ContactSelectionDialog;
import com.talmevex.rsmanager.modules.mailer.controlling.DisplayItem;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailController;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;
import com.talmevex.rsmanager.modules.mailer.controlling.MailReceiver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * The compose screen of the Email tab: sender, receivers, subject, message, attachments with their
 * zip mode, and below them the queue of mails being sent. Send hands everything to
 * EmailController.sendMail on a thread of its own and empties the form when the mail is queued.
 */
public class MailService extends JPanel {

    private static final long         serialVersionUID = 1946256254962418702L;
    /**
     * Built when the class is first used, together with its whole layout and listeners.
     */
    private static final MailService  INSTANCE         = new MailService();

    public static MailService getInstance() {
        return INSTANCE;
    }

    private final JComboBox            senderBox        = new JComboBox();
    private final JTextField           toField          = new JTextField();
    private final JTextField           subjectField     = new JTextField();
    private final JTextArea            messageArea      = new JTextArea();
    private final RefreshableListModel attachments      = new RefreshableListModel();
    private final JList                attachmentList   = new JList(attachments);
    /**
     * Label of the sender to select once the box is rebuilt. Only a non-null selection replaces
     * it, so it outlives a rebuild during which the box is empty.
     */
    private String                     senderLabel;
    /**
     * The item order is the zip mode: send passes the selected index, 0 for none, 1 for folders, 2
     * for complete, and reset goes back to 0.
     */
    private final JComboBox            zipBox           = new JComboBox(new String[] { TranslationKeys.B2BMAILER_ZIPMETHOD_NONE.translate(), TranslationKeys.B2BMAILER_ZIPMETHOD_FOLDERS.translate(), TranslationKeys.B2BMAILER_ZIPMETHOD_COMPLETE.translate() });

    private MailService() {
        // Three columns hold labels, a growing field and a small button; the fifth row, with
        // message and attachments, takes the spare height.
        super(new MigLayout("ins 0,wrap 3", "[][grow,fill][]", "[][][][][grow,fill][][]"));
        JButton send = new JButton(TranslationKeys.B2BMAILER_TOOLBAR_SEND.translate());
        send.setToolTipText(TranslationKeys.B2BMAILER_TOOLBAR_SEND_TOOLTIP.translate());
        JButton attach = new JButton(TranslationKeys.B2BMAILER_TOOLBAR_ATTACHMENT.translate());
        attach.setToolTipText(TranslationKeys.B2BMAILER_TOOLBAR_ATTACHMENT_TOOLTIP.translate());
        JButton archive = new JButton(TranslationKeys.B2BMAILER_TOOLBAR_ARCHIVE.translate());
        archive.setToolTipText(TranslationKeys.B2BMAILER_TOOLBAR_ARCHIVE_TOOLTIP.translate());
        JButton choose = new JButton("...");
        choose.setToolTipText(TranslationKeys.CONTACTSELECTIONDIALOGF_TITLE.translate());
        // spanx,split 3 puts the three buttons side by side in one cell that spans the whole row.
        add(send, "spanx,split 3");
        add(attach);
        add(archive);
        add(new JLabel(TranslationKeys.B2BMAILER_LABEL_FROM.translate()));
        add(senderBox, "spanx");
        senderBox.setToolTipText(TranslationKeys.B2BMAILER_LABEL_FROM_TOOLTIP.translate());
        add(new JLabel(TranslationKeys.B2BMAILER_LABEL_TO.translate()));
        add(toField);
        add(choose);
        add(new JLabel(TranslationKeys.B2BMAILER_LABEL_SUBJECT.translate()));
        add(subjectField, "spanx");
        subjectField.setToolTipText(TranslationKeys.B2BMAILER_LABEL_SUBJECT_TOOLTIP.translate());
        add(new JLabel(TranslationKeys.B2BMAILER_LABEL_MESSAGE.translate()), "aligny top");
        // The message and the attachment list share one row, split 60 to 40.
        add(new JScrollPane(messageArea), "spanx,split 2,width 60%");
        add(new JScrollPane(attachmentList), "width 40%");
        // skip leaves the label column empty, so the zip label and box sit right-aligned under the
        // field column.
        add(new JLabel(TranslationKeys.B2BMAILER_LABEL_LINKS_AUTOZIP.translate()), "skip,spanx,split 2,alignx right");
        add(zipBox);
        zipBox.setToolTipText(TranslationKeys.B2BMAILER_LABEL_LINKS_AUTOZIP_TOOLTIP.translate());
        // The queue table spans the row and takes no space while hidden.
        add(TablePanel.getInstance(), "spanx,hidemode 3");
        attachmentList.setCellRenderer(new LinkCellRenderer());

        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                send();
            }
        });
        attach.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFiles();
            }
        });
        archive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ArchiveDialog.getInstance().setVisible(true);
            }
        });
        choose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseReceivers();
            }
        });
        attachmentList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Checked on release, either as the platform's popup trigger or as a right-button
                // click.
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(new AbstractAction(TranslationKeys.MAILERMODULEGUI_POPUPMENU_LINKS_ADD.translate()) {
                        private static final long serialVersionUID = 1L;

                        public void actionPerformed(ActionEvent e) {
                            chooseFiles();
                        }
                    });
                    popup.add(new AbstractAction(TranslationKeys.MAILERMODULEGUI_POPUPMENU_LINKS_REMOVE.translate()) {
                        private static final long serialVersionUID = 1L;

                        public void actionPerformed(ActionEvent e) {
                            // Removes each selected attachment by value; this entry is disabled
                            // when nothing is selected.
                            for (Object o : attachmentList.getSelectedValues()) {
                                attachments.removeElement(o);
                            }
                        }
                    }).setEnabled(!attachmentList.isSelectionEmpty());
                    popup.show(attachmentList, e.getX(), e.getY());
                }
            }
        });
        // The accounts may change while the tab is hidden, so the sender list is read again
        // whenever the screen is shown.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Reacts only when the panel has just become visible, not when it is hidden or
                // moved. The current selection is passed on so that its label is kept.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    refreshSenders((DisplayItem) senderBox.getSelectedItem());
                }
            }
        });
    }

    /**
     * Fills the sender list anew and selects the item with the label of selected, if any. The
     * accounts are read on a thread of its own, as their first reading is refused on the EDT.
     */
    private void refreshSenders(DisplayItem selected) {
        // A null selection, as from an empty box, keeps the earlier label.
        if (selected != null) {
            senderLabel = selected.getLabel();
        }
        new Thread("Sender accounts") {
            @Override
            public void run() {
                // The accounts are read on this worker thread; the box is rebuilt afterwards on
                // the EDT.
                final ArrayList<DisplayItem> items = EmailController.getInstance().getSenderAccounts();
                new EDTHelper<Object>() {
                    public Object edtRun() {
                        // The box is rebuilt from scratch. If no item matches senderLabel, the
                        // combo box model keeps the first item added as selected; if several
                        // match, the last one wins.
                        senderBox.removeAllItems();
                        for (DisplayItem item : items) {
                            senderBox.addItem(item);
                            if (item.getLabel().equals(senderLabel)) {
                                senderBox.setSelectedItem(item);
                            }
                        }
                        return null;
                    }
                }.start();
            }
        }.start();
    }

    /**
     * The addresses in the To field, split at commas, semicolons and blanks.
     */
    private ArrayList<String> getReceivers() {
        ArrayList<String> ret = new ArrayList<String>();
        // Example: " a@x; b@x,a@x" splits into "", "a@x", "b@x", "a@x". The empty leading token
        // and the repeated address are skipped, giving a@x, b@x in the order first seen; the
        // comparison is case-sensitive.
        for (String r : toField.getText().split("[,;\\s]+")) {
            if (r.length() > 0 && !ret.contains(r)) {
                ret.add(r);
            }
        }
        return ret;
    }

    private void chooseReceivers() {
        ArrayList<MailReceiver> current = new ArrayList<MailReceiver>();
        // The addresses already typed are wrapped as contacts and handed to searchRecipients
        // together with an empty search text.
        for (String r : getReceivers()) {
            current.add(new Contact(r));
        }
        ArrayList<MailReceiver> chosen = Dialog.getInstance().showDialog(new ContactSelectionDialog(EmailController.getInstance().searchRecipients("", current)));
        // A null result leaves the To field as it was.
        if (chosen == null) { return; }
        // Chosen addresses are appended to the existing text, not put in its place. A separator is
        // added only after existing text, e.g. "a@x" plus b@x gives "a@x; b@x"; any repeats are
        // dropped later by getReceivers.
        StringBuilder sb = new StringBuilder(toField.getText().trim());
        for (MailReceiver receiver : chosen) {
            sb.append(sb.length() > 0 ? "; " : "").append(receiver.getEmail());
        }
        toField.setText(sb.toString());
    }

    private void chooseFiles() {
        File[] files = Dialog.getInstance().showFileChooser("mailattachments", TranslationKeys.MAILERMODULEGUI_DIALOG_CHOOSE_LOCAL_FILE_TITLE.translate(), JFileChooser.FILES_AND_DIRECTORIES, null, true, JFileChooser.OPEN_DIALOG, null);
        // A null result leaves the attachments unchanged; otherwise each chosen file or folder
        // becomes an attachment, and duplicates are skipped in addAttachment.
        if (files == null) { return; }
        for (File file : files) {
            addAttachment(new Attachment(file));
        }
    }

    private void send() {
        // All form values are read here, before the worker starts, so later edits do not change
        // the mail being sent and the worker reads no field.
        final DisplayItem sender = (DisplayItem) senderBox.getSelectedItem();
        final ArrayList<String> receivers = getReceivers();
        final String subject = subjectField.getText();
        final String text = messageArea.getText();
        final Attachment[] files = new Attachment[attachments.size()];
        attachments.copyInto(files);
        final int zipMode = zipBox.getSelectedIndex();
        new Thread("Send mail") {
            @Override
            public void run() {
                try {
                    // The form is emptied only after sendMail has returned; on AttachmentException
                    // it keeps its content and the message is shown instead.
                    EmailController.getInstance().sendMail(sender, receivers, subject, text, files, zipMode);
                    reset();
                } catch (AttachmentException e) {
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Empties the form.
     */
    public void reset() {
        // Runs its work on the EDT, so the send thread can call it.
        new EDTHelper<Object>() {
            public Object edtRun() {
                toField.setText("");
                subjectField.setText("");
                messageArea.setText("");
                attachments.clear();
                zipBox.setSelectedIndex(0);
                // The sender box is refilled, and the current choice is kept by its label.
                refreshSenders((DisplayItem) senderBox.getSelectedItem());
                return null;
            }
        }.start();
    }

    public void addAttachment(final Attachment attachment) {
        new EDTHelper<Object>() {
            public Object edtRun() {
                // contains compares with equals, so an attachment that is already listed is not
                // added twice.
                if (!attachments.contains(attachment)) {
                    attachments.addElement(attachment);
                }
                return null;
            }
        }.start();
    }

    /**
     * Each attachment goes through addAttachment, so duplicates within the list and against the
     * form are dropped.
     */
    public void addAttachments(ArrayList<Attachment> list) {
        for (Attachment attachment : list) {
            addAttachment(attachment);
        }
    }

    /**
     * Puts a mail into the form again to send it once more, to the same receivers.
     */
    public void retry(MailArchive mail) {
        // forward empties the form and fills in subject, message and attachments; the mail's
        // receivers are then written to the To field, joined with "; ".
        forward(mail);
        toField.setText(String.join("; ", mail.getReceivers()));
        // The archived sender's label is remembered, and the account with that label is selected
        // once the list is rebuilt.
        refreshSenders(mail.getSender());
    }

    /**
     * Puts subject, message and attachments of a mail into the form; the receivers are left to
     * the user.
     */
    public void forward(MailArchive mail) {
        // reset comes first, so nothing of the previous mail remains, and then the mail's own
        // values are filled in.
        reset();
        subjectField.setText(mail.getSubject());
        messageArea.setText(mail.getBody());
        addAttachments(mail.getAttachments());
    }

}
