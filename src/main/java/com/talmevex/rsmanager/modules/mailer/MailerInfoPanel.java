/*
 * Shows one mail archive in a singleton panel: its subject, any error message, its body and its
 * attachments, with a refresh button and a button that either forwards or retries the archive.
 * showArchive stores the archive, fills the text areas and chooses the action button's label. The
 * button's listener reads that label back to decide whether to call MailService retry or forward,
 * and then hides the ArchiveDialog. The attachment view uses the shared AttachmentTable and
 * AttachmentTableModel singletons. An explorer listener refreshes that model when an event with ID
 * 2 comes from a file attached to the shown archive.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.Event;
import com.talmevex.filesystem.RfsEventListener;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;
import com.talmevex.rsmanager.modules.mailer.gui.ArchiveDialog;
import com.talmevex.rsmanager.modules.mailer.gui.MailService;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.logging.Log;

public class MailerInfoPanel extends JPanel {

    private static final long serialVersionUID = -3363929686919280012L;

    /**
     * String subject of shown archive
     */
    private JTextArea subjectArea;

    /**
     * String body of shown archive
     */
    private JTextArea bodyArea;

    /**
     * List of attached files
     */
    private AttachmentTable attachmentList;

    /**
     * shown archive
     */
    private MailArchive currentArchive;

    /**
     * Its label also holds the mode: showArchive sets Forward or Retry, and the click listener
     * checks which one is showing.
     */
    private JButton actionButton;

    /**
     * Laid out with hidemode 3, so when showArchive hides it for an archive without an error
     * message it takes no space.
     */
    private JTextArea errorArea;

    private JButton refreshButton;

    public MailArchive getCurrentArchive() {
        return this.currentArchive;
    }

    /**
     * Constructor
     */
    protected MailerInfoPanel() {
        this.initComponents();
    }

    /**
     * instance
     */
    private static final MailerInfoPanel instance = new MailerInfoPanel();

    public static MailerInfoPanel getInstance() {
        return MailerInfoPanel.instance;
    }

    /**
     * Layout settings
     */
    protected void initComponents() {

        // Any exception while the panel is being built is only logged, so the panel can be left
        // partly built.
        try {
            this.setVisible(false);
            this.setLayout(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill]"));
            JPanel cp;
            // With wrap 3 each row has three columns, and cells added with spanx fill the rest of
            // their row.
            this.add(cp = new JPanel(new MigLayout("ins 0,wrap 3", "[grow,fill]2[grow,fill]2[]", "2[]5[grow,fill]0[grow,fill]2[]")));
            this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, cp.getBackground().darker()));
            cp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.setBackground(Color.WHITE);
            this.setOpaque(true);

            this.subjectArea = new JTextArea();
            this.subjectArea.setFont(this.subjectArea.getFont().deriveFont(Font.BOLD));
            this.subjectArea.setForeground(ColorKeys.COLOR_TITLE);
            this.subjectArea.setEditable(false);

            this.errorArea = new JTextArea();
            this.errorArea.setFont(this.errorArea.getFont().deriveFont(Font.BOLD));
            this.errorArea.setForeground(Color.RED);
            this.errorArea.setEditable(false);
            this.errorArea.setOpaque(false);
            this.errorArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);

            this.bodyArea = new JTextArea();
            this.bodyArea.setEditable(false);
            this.bodyArea.setOpaque(false);
            this.bodyArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
            // The table is a shared singleton, so the rows it shows come from
            // AttachmentTableModel, which showArchive fills.
            this.attachmentList = AttachmentTable.getInstance();

            this.refreshButton = new JButton(TranslationKeys.MAILERINFOPANEL_REFRESH.translate());
            this.actionButton = new JButton(TranslationKeys.MAILERINFOPANEL_FORWARD.translate());

            cp.add(this.subjectArea, "spanx");
            cp.add(this.errorArea, "spanx,hidemode 3");
            JScrollPane sp = new JScrollPane(this.bodyArea);
            // The body scroll pane and the attachment scroll pane share one row, each at least 40
            // percent of the width.
            cp.add(sp, "width 40%:n:n");
            sp.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, cp.getBackground().darker()));
            cp.add(sp = new JScrollPane(this.attachmentList), "spanx, width 40%:n:n");
            sp.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, cp.getBackground().darker()));
            // skip 2 moves past the first two cells of the button row, and split 2 puts both
            // buttons in the third cell, aligned right.
            cp.add(this.refreshButton, "skip 2,split 2,alignx right,gaptop 2,shrinkx");
            cp.add(this.actionButton, "alignx right,gaptop 2,shrinkx");
            // The listener is registered once by the singleton and stays registered for the life
            // of the application.
            ExplorerController.getInstance().getListeners().addListener(new RfsEventListener() {

                @Override
                public void onEvent(Event event) {
                    // Events with any other ID are ignored.
                    if (event.getEventID() == 2) {

                        try {
                            RfsFile file = (RfsFile) event.getCaller();

                            // Files are compared by identity. Any exception here, such as one from
                            // a current archive that is null, is swallowed.
                            for (Attachment at : MailerInfoPanel.this.getCurrentArchive().getAttachments()) {
                                if (at.getRfsFile() == file) {
                                    // A single data-changed event redraws the whole table, so the
                                    // loop stops at the first match.
                                    AttachmentTableModel.getInstance().fireTableDataChanged();
                                    break;
                                }
                            }

                        } catch (Throwable e) {
                            // ignored
                        }

                    }
                }
            });

            this.refreshButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Refreshing each attachment's file separately lets one ApiException be logged
                    // without stopping the others.
                    for (Attachment at : MailerInfoPanel.this.getCurrentArchive().getAttachments()) {
                        try {
                            if (at.getRfsFile() != null) {
                                at.getRfsFile().refresh();
                            }

                        } catch (ApiException e1) {
                            Log.exception(e1);
                        }
                    }
                }
            });
            this.actionButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e1) {
                    // A JButton with no action command set reports its label, so this compares the
                    // label that showArchive chose.
                    if (e1.getActionCommand().equals(TranslationKeys.MAILERINFOPANEL_RETRY.translate())) {
                        MailService.getInstance().retry(MailerInfoPanel.this.currentArchive);
                    } else {
                        MailService.getInstance().forward(MailerInfoPanel.this.currentArchive);
                    }
                    // The archive dialog closes after either a retry or a forward.
                    ArchiveDialog.getInstance().setVisible(false);
                }
            });
        } catch (Exception e) {
            Log.exception(e);
        }

    }

    /**
     * Shows given archive, in subject, body and attachmentList and sets visible
     */
    public void showArchive(MailArchive obj) {
        // null is stored as well, so both getters return null after the panel has been hidden.
        this.currentArchive = obj;
        if (obj != null) {
            this.setVisible(true);
            // The subject is cut to at most 64 characters before translation: a 100-character
            // subject passes its first 64, and a 10-character subject passes whole.
            this.subjectArea.setText(TranslationKeys.MAILERINFOPANEL_SUBJECT.translate(obj.getSubject().substring(0, Math.min(64, obj.getSubject().length()))));
            this.bodyArea.setText(obj.getBody());
            this.errorArea.setText(obj.getErrorMessage());
            this.errorArea.setVisible(obj.getErrorMessage() != null);

            // The label goes back to Forward first, so a Retry left over from the last archive
            // does not carry over.
            this.actionButton.setText(TranslationKeys.MAILERINFOPANEL_FORWARD.translate());

            // One attachment without file info is enough to switch the button to Retry.
            for (Attachment at : obj.getAttachments()) {
                if (at.getFileInfo() == null) {
                    this.actionButton.setText(TranslationKeys.MAILERINFOPANEL_RETRY.translate());
                    break;
                }
            }

            AttachmentTableModel.getInstance().setAttachments(obj.getAttachments());
        } else {
            this.setVisible(false);

        }

    }

    /**
     * Returns the same field as getCurrentArchive.
     */
    public MailArchive getSelectedArchive() {

        return this.currentArchive;
    }

}
