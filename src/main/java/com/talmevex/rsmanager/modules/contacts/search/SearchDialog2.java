/*
 * Runs a contact search dialog and returns the chosen ChatContact. Typing a query and pressing the
 * button or Enter calls startSearch, which runs findContacts on a background thread and hands the
 * results to showResults on the EDT. showResults either swaps in a no-results panel or selects the
 * first row. Table selection events feed the profile panel and selectContact. Pressing OK with a
 * contact selected asks for a message on AppQueue, and only a successful send lets the base dialog
 * process OK.
 */
package com.talmevex.rsmanager.modules.contacts.search;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.HelpNotifier;
import org.appwork.utils.swing.HelpNotifierCallbackListener;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.table.ExtTableEvent;
import org.appwork.utils.swing.table.ExtTableListener;

public class SearchDialog2 extends AbstractDialog<ChatContact> implements HelpNotifierCallbackListener, ExtTableListener {

    private static final long        serialVersionUID = 1L;

    /**
     * Text Field
     */
    private final JTextField         searchField;

    /**
     * Search Button
     */
    private final JButton            searchButton;

    /**
     * Result Panel
     */
    private JPanel                   resultsPanel;

    /**
     * No results Panel
     */
    private JPanel                   noResultsPanel;

    /**
     * If there is already a search running.
     */
    private boolean                  searching        = false;

    /**
     * Is true if the dialog is closed.
     */
    private boolean                  disposed         = false;
    /**
     * Default Color of the OK Button
     */
    private Color                    okDefaultColor;

    /**
     * The selected contact
     *
     */

    private ChatContact              selectedContact  = null;

    /**
     * Profile Panel
     */
    private ContactProfilePanel      profilePanel;

    /**
     * SearchResult Table.
     */
    private SearchResultTable        resultTable;

    public SearchDialog2(final String def) {
        // The OK button carries the add-contact label, and its click is intercepted in
        // actionPerformed.
        super(256, TranslationKeys.SEARCHDIALOG_TITLE.translate(), null, TranslationKeys.SEARCHDIALOG_ADD_CONTACT.translate(), null);
        this.searchField = new JTextField();
        this.searchButton = new JButton(TranslationKeys.SEARCHDIALOG_START_SEARCH_BUTTON.translate());

        // Both the button and Enter in the field (registered in layoutDialogContent) start a
        // search with the field's current text.
        this.searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                SearchDialog2.this.startSearch(SearchDialog2.this.searchField.getText());

            }
        });
        // HelpNotifier shows placeholder text in the empty field and reports it through
        // onHelpNotifyShown and onHelpNotifyHidden, which toggle the search button.
        HelpNotifier.register(this.searchField, this, TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate());
        // A non-null def prefills the field, and layoutDialogContent later searches for it
        // automatically.
        if (def != null) {
            this.searchField.setText(def);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // OK is intercepted only when a contact is selected. Any other event, including OK with no
        // selection, goes straight to the base handler below.
        if (e.getSource() == this.okButton && this.selectedContact != null) {
            final ChatContact contact = this.selectedContact;
            // The input dialog and the send run on AppQueue rather than on the EDT. The contact is
            // copied first so a later selection change cannot alter it.
            AppQueue.getInstance().addAsynch(new QueueAction<Boolean, RuntimeException>() {
                @Override
                protected Boolean run() throws RuntimeException {
                    final String message = Dialog.getInstance().showInputDialog(0, TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_TITLE.translate(contact.getDisplayName()), TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_MESSAGE.translate(contact.getDisplayName()), TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_DEFAULT.translate(contact
                            .getDisplayName()), null, TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_SEND.translate(), null);
                    // A cancelled or blank message ends here and leaves the search dialog open.
                    if (message == null || message.trim().length() == 0) {
                        return false;
                    }
                    // Only a successful send passes the original OK event to the base handler, on
                    // the EDT. If the send fails, the dialog stays open.
                    if (ChatManager.getInstance().sendMessageToContact(contact, message)) {

                        new EDTRunner() {

                            @Override
                            protected void runInEDT() {
                                SearchDialog2.super.actionPerformed(e);

                            }
                        };
                    }
                    return null;

                }
            });

            // Returning here stops the base handler from acting on OK before the message has been
            // sent.
            return;
        }
        super.actionPerformed(e);
    }

    @Override
    protected ChatContact createReturnValue() {
        // Null when no row has been selected.
        return this.selectedContact;
    }

    @Override
    public void dispose() {
        // Set before disposing so a search that finishes afterwards skips its UI update.
        this.disposed = true;
        super.dispose();
    }

    @Override
    public JComponent layoutDialogContent() {

        // Rows for the header, the input and a growing row used by the results or no-results
        // panel. hidemode 3 makes the hidden one take no space.
        this.panel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[][][grow,fill]"));
        JPanel pnlHeader = new JPanel(new MigLayout("ins 10,wrap 0", "[][grow,fill]", "[]"));
        JPanel pnlInput = new JPanel(new MigLayout("ins 10,wrap 3", "[grow 80,fill][grow 20,fill][]", "[]"));
        this.resultsPanel = new JPanel(new MigLayout("ins 10,wrap 2", "[grow,fill][]", "[grow,fill]"));
        this.noResultsPanel = new JPanel(new MigLayout("ins 10, wrap 13", "[grow,fill][][grow,fill]", "[]"));

        this.noResultsPanel.setVisible(false);
        pnlInput.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, pnlInput.getBackground().darker()));
        this.panel.add(pnlHeader);
        this.panel.add(pnlInput);
        this.panel.add(this.resultsPanel, "hidemode 3");
        this.panel.add(this.noResultsPanel, "hidemode 3");
        pnlHeader.add(new JLabel(ImageProvider.getImageIcon("find", 32, 32)));
        pnlHeader.add(Box.createHorizontalGlue());
        pnlInput.add(this.searchField, "spanx 2,height 24!");
        pnlInput.add(this.searchButton, "height 24!");
        this.searchField.setPreferredSize(new Dimension(300, 24));
        this.searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                SearchDialog2.this.startSearch(SearchDialog2.this.searchField.getText());

            }
        });

        this.noResultsPanel.add(Box.createHorizontalGlue());
        this.noResultsPanel.add(new JLabel(TranslationKeys.SEARCHDIALOG_NO_RESULTS.translate()), "gaptop 50");
        this.resultTable = new SearchResultTable();
        this.resultTable.getEventSender().addListener(this);
        this.resultsPanel.add(new JScrollPane(this.resultTable));
        this.profilePanel = new ContactProfilePanel();
        this.resultsPanel.add(this.profilePanel);

        this.profilePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().darker().darker()));

        // The dialog starts in the no-results state with OK disabled.
        this.showResults((ChatContact[]) null);
        // Captured here, before any selection can paint the OK button red, so selectContact can
        // restore it.
        this.okDefaultColor = this.okButton.getForeground();
        this.okButton.setEnabled(false);
        // Searches automatically only when the prefilled text is non-empty and is not the
        // placeholder text.
        if (this.searchField.getDocument().getLength() > 0 && !this.searchField.getText().equals(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate())) {
            this.startSearch(this.searchField.getText());
        }
        this.setPreferredSize(new Dimension(800, 600));
        return this.panel;

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onExtTableEvent(final ExtTableEvent<?> event) {
        // Only SELECTION_CHANGED is handled, and its parameter is cast to the list of selected
        // contacts.
        switch ((ExtTableEvent.Types) event.getType()) {
        case SELECTION_CHANGED:
            ExtTableEvent<ArrayList<ChatContact>> cEvent = (ExtTableEvent<ArrayList<ChatContact>>) event;
            ArrayList<ChatContact> selected = cEvent.getParameter();
            // An empty selection keeps the previous contact both in the profile panel and as the
            // return value.
            if (selected != null && selected.size() > 0) {
                this.profilePanel.showContact(selected.get(0));
                this.selectContact(selected.get(0));
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onHelpNotifyHidden(final JComponent component) {
        // The placeholder is gone, so the field holds real input and searching is allowed again.
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                SearchDialog2.this.searchButton.setEnabled(true);
            }
        };

    }

    @Override
    public void onHelpNotifyShown(final JComponent component) {
        // While the placeholder is shown, the button is disabled so it cannot search for the
        // placeholder text.
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                SearchDialog2.this.searchButton.setEnabled(false);
            }
        };

    }

    /**
     * Stores the contact as the return value and colours the OK button. It turns red when the
     * contact's cost exceeds the active account's rapids, and otherwise keeps the colour recorded
     * in layoutDialogContent.
     */
    public void selectContact(final ChatContact contact) {

        this.selectedContact = contact;
        if (contact != null) {
            int rapidsGot = ChatManager.getInstance().getActiveAccount().getAccount().getApi().getRapids();
            // A contact without an age costs 0. For example, 5 needed with 3 rapids available
            // turns OK red, while 0 needed never does.
            int rapidsNeeded = contact.getContact().hasAge() ? contact.getContact().getAge() : 0;
            if (rapidsNeeded > rapidsGot) {
                new EDTRunner() {

                    @Override
                    protected void runInEDT() {
                        SearchDialog2.this.okButton.setForeground(Color.RED);
                    }
                };
                return;
            }
        }
        // Reached for a null contact or an affordable one.
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                SearchDialog2.this.okButton.setForeground(SearchDialog2.this.okDefaultColor);
            }
        };
    }

    /**
     * Synchronized with the finally block below, so that searching is only read and written under
     * the dialog's lock.
     */
    private synchronized void startSearch(final String text) {
        // A request made while another search runs is dropped, not queued.
        if (this.searching) {
            return;
        }
        this.searching = true;
        new Thread(new Runnable() {
            private ChatContact[] results;

            @Override
            public void run() {
                try {
                    // The lookup runs on this new thread so the EDT stays responsive while it
                    // waits.
                    this.results = ChatManager.getInstance().findContacts(text);

                    new EDTRunner() {
                        @Override
                        protected void runInEDT() {
                            // Results that arrive after the dialog was disposed are discarded.
                            if (SearchDialog2.this.disposed) {
                                return;
                            }
                            SearchDialog2.this.showResults(results);

                        }
                    };
                } finally {
                    // Runs even if findContacts throws, so a failed search cannot block later
                    // ones.
                    synchronized (SearchDialog2.this) {
                        SearchDialog2.this.searching = false;
                    }
                }
            }
        }).start();

    }

    /**
     * Must run on the EDT, as it changes Swing components. A null or empty array counts as no
     * results and disables OK, while any result enables it.
     */
    protected void showResults(final ChatContact[] results) {
        ((SearchResultTableModel) this.resultTable.getExtTableModel()).setResults(results);
        if (results == null || results.length == 0) {
            this.noResultsPanel.setVisible(true);
            this.resultsPanel.setVisible(false);
            this.okButton.setEnabled(false);
        } else {
            this.noResultsPanel.setVisible(false);
            this.resultsPanel.setVisible(true);
            this.okButton.setEnabled(true);
        }
        // When a first row exists, selecting it fires SELECTION_CHANGED, which fills the profile
        // panel and calls selectContact for that contact.
        this.resultTable.selectRow(0);
    }
}
