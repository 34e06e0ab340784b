/*
 * Shows the sent-mail archive in a single dialog, created on the first call to getInstance. The
 * table is fed from EmailController.getSavedMails, and the shared MailerInfoPanel shows the one
 * selected mail. The dialog registers itself at EmailController's event sender. Each event, and
 * the one call from the constructor, rebuilds the whole table on the EDT. The four columns read
 * date, sender label, receivers and subject from each MailArchive.
 */
package com.talmevex.rsmanager.modules.mailer.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.MailerInfoPanel;
import com.talmevex.rsmanager.modules.mailer.actions.RemoveArchiveAction;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailController;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicListener;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtDateColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

/**
 * The sent-mail archive: a table of the saved mails and, below it, the MailerInfoPanel with the
 * selected one. Saved mails are removed through the context menu or the delete key.
 */
public class ArchiveDialog extends JDialog implements BasicListener<MailArchive> {

    private static final long            serialVersionUID = -2260377287497432571L;
    /**
     * Created on the first call to getInstance and kept afterwards, so the constructor registers
     * its listener only once.
     */
    private static ArchiveDialog          instance;
    private final ExtTableModel<MailArchive> model;

    /**
     * Synchronized, so that two threads calling at the same time cannot build two dialogs that
     * each register as a listener.
     */
    public static synchronized ArchiveDialog getInstance() {
        if (instance == null) {
            instance = new ArchiveDialog();
        }
        return instance;
    }

    private ArchiveDialog() {
        // The owner is the parent that the appwork Dialog singleton reports, and the dialog is
        // centred on it further down.
        super(Dialog.getInstance().getParentOwner(), TranslationKeys.EXTTABLE_MAILERARCHIVE_DIALOG_TITLE.translate());
        model = new ExtTableModel<MailArchive>("MAILARCHIVE_TABLE_MODEL") {
            private static final long serialVersionUID = 6021542165406474428L;

            @Override
            protected void initColumns() {
                addColumn(new ExtDateColumn<MailArchive>(TranslationKeys.MAILERARCHIVETABLEMODEL_DATE.translate(), this) {
                    private static final long serialVersionUID = 8163361045432402932L;

                    @Override
                    protected Date getDate(MailArchive obj) {
                        // A stored time of 0 is passed on as null rather than turned into the
                        // epoch date.
                        return obj.getDate() == 0 ? null : new Date(obj.getDate());
                    }
                });
                addColumn(new ExtTextColumn<MailArchive>(TranslationKeys.MAILERARCHIVETABLEMODEL_SENDER.translate(), this) {
                    private static final long serialVersionUID = -4010300406946316003L;

                    @Override
                    protected String getStringValue(MailArchive value) {
                        return value.getSender().getLabel();
                    }
                });
                addColumn(new ExtTextColumn<MailArchive>(TranslationKeys.MAILERARCHIVETABLEMODEL_RECEIVER.translate(), this) {
                    private static final long serialVersionUID = 3207567711850961254L;

                    @Override
                    protected String getStringValue(MailArchive value) {
                        // Several receivers share one cell: receivers a and b show as "a; b".
                        return String.join("; ", value.getReceivers());
                    }
                });
                addColumn(new ExtTextColumn<MailArchive>(TranslationKeys.MAILERARCHIVETABLEMODEL_SUBJECT.translate(), this) {
                    private static final long serialVersionUID = -4417800412371370788L;

                    @Override
                    protected String getStringValue(MailArchive value) {
                        return value.getSubject();
                    }
                });
            }
        };
        ExtTable<MailArchive> table = new ExtTable<MailArchive>(model, "MAILARCHIVE_TABLE") {
            private static final long serialVersionUID = -1937236734208891427L;

            @Override
            protected JPopupMenu onContextMenu(JPopupMenu popup, MailArchive contextObject, ArrayList<MailArchive> selection) {
                // The action gets the whole selection, so one menu entry removes every selected
                // mail, with the same second argument as the delete key uses.
                popup.add(new RemoveArchiveAction(selection, true));
                return popup;
            }

            @Override
            protected boolean onShortcutDelete(ArrayList<MailArchive> selectedObjects, KeyEvent evt, boolean direct) {
                // Runs the same removal at once, with no ActionEvent, and returns true for the key
                // press.
                new RemoveArchiveAction(selectedObjects, true).actionPerformed(null);
                return true;
            }

            @Override
            protected void onSelectionChanged(ArrayList<MailArchive> selected) {
                // Only a selection of exactly one mail is shown; no selection or several selected
                // mails pass null to the info panel.
                MailerInfoPanel.getInstance().showArchive(selected == null || selected.size() != 1 ? null : selected.get(0));
            }
        };
        // One column: the first row, with the table, grows; the second, with the info panel, keeps
        // its preferred height.
        setLayout(new MigLayout("ins 5,wrap 1", "[grow,fill]", "[grow,fill][]"));
        // Heights are min:pref:max, here at least 100, preferably 250, with no upper limit.
        add(new JScrollPane(table), "height 100:250:n");
        // With hidemode 3 the panel takes no space while it is hidden.
        add(MailerInfoPanel.getInstance(), "hidemode 3,height 150:250:n");
        setSize(800, 600);
        setLocationRelativeTo(getOwner());
        // The listener is registered before the first fill, so an archive change between the two
        // steps still triggers a reload. onEvent(null) then does the first fill, since onEvent
        // never reads its argument.
        EmailController.getInstance().getEventSender().addListener(this);
        onEvent(null);
    }

    /**
     * Ignores which mail the event names and reloads everything: it clears the model and adds
     * every saved mail, on the EDT because it changes a Swing model.
     */
    public void onEvent(BasicEvent<MailArchive> event) {
        new EDTHelper<Object>() {
            public Object edtRun() {
                model.clear();
                model.addAllElements(EmailController.getInstance().getSavedMails().toArray(new MailArchive[0]));
                return null;
            }
        }.start();
    }

}
