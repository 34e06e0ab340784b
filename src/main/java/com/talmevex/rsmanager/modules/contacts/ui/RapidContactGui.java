/*
 * Swing tab page for contacts that switches among three views: a placeholder shown while
 * connecting, an account selection form, and a split pane with the sidebar and chat partner panel.
 * The constructor builds all three views and shows the placeholder. It also hands itself to the
 * app state machine to run once at STATE_RFS_INIT_COMPLETE. run() then refreshes the view and
 * subscribes to chat manager events, and each later event calls updateView again. updateView picks
 * the view from the active account and the account list. actionPerformed and the help notifier
 * callbacks drive the form's fields and the connect button.
 */
package com.talmevex.rsmanager.modules.contacts.ui;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.toolbar.PersistentSplitPane;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.gui.toolbar.ToolbarPanel;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;
import com.talmevex.rsmanager.modules.chat.panel.ChatPartnerPanel;
import com.talmevex.rsmanager.modules.sidebar.SidebarPanel;
import com.talmevex.rsmanager.modules.transfer2.TransferModulePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.storage.Storage;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.HelpNotifier;
import org.appwork.utils.swing.HelpNotifierCallbackListener;
import org.appwork.utils.swing.JSwitchPanel;
import org.appwork.utils.swing.TitledSeparator;

/**
 * The four listener roles all point back at one instance: combo and button actions, the state
 * machine run, chat update events, and help hint visibility changes.
 */
public class RapidContactGui extends TabPage implements ActionListener, Runnable, DefaultEventListener<ChatUpdateEvent<?>>, HelpNotifierCallbackListener {

    private static final long serialVersionUID = 1L;

    /**
     * View shown once the active account is ready; it holds the sidebar on the left and the chat
     * partner toolbar on the right.
     */
    private final PersistentSplitPane splitPane;

    /**
     * True only while updateView's EDT block runs; the finally block resets it even if that block
     * throws.
     */
    protected boolean updating;

    private JComboBox accountComboBox;
    private JTextField inviteCodeField;
    private JTextField nicknameField;
    private JButton connectButton;
    private JLabel errorLabel;
    private JLabel accountLabel;
    private JLabel nicknameLabel;
    private Component inviteCodeLabel;
    private JSwitchPanel switchPanel;
    private JPanel selectionPanel;
    private JTextArea infoArea;
    private Storage storage;
    /**
     * These two flags follow the help notifier callbacks, one per field, and the connect button is
     * enabled only when both are true.
     */
    private boolean inviteCodeHelpHidden = false;
    private boolean nicknameHelpHidden = false;
    private JPanel connectPanel;

    public RapidContactGui() {
        setLayout(new MigLayout("ins 0 5 5 5,wrap 1", "[fill,grow]", "[grow,fill]"));
        setToolTipText("RapidContact");
        storage = JSonStorage.getStorage("RapidContactGui");

        splitPane = new PersistentSplitPane(SidebarPanel.getInstance(), new ToolbarPanel("height 80!", ChatPartnerPanel.getInstance(), null, null));
        splitPane.setOneTouchExpandable(false);
        // The divider is locked at 260 and the sidebar's minimum and maximum width are also 260,
        // so the sidebar keeps a fixed width.
        splitPane.setEnabled(false);
        splitPane.setDividerLocation(260);

        Dimension dim = new Dimension(260, 0);
        SidebarPanel.getInstance().setMinimumSize(dim);
        SidebarPanel.getInstance().setMaximumSize(dim);

        switchPanel = new JSwitchPanel();
        add(switchPanel);

        // LOGIN
        accountComboBox = new JComboBox();
        // The combo holds ChatConnector objects, so the renderer shows their display name instead
        // of their toString; a null value is passed through as null.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel ret = (JLabel) super.getListCellRendererComponent(list, value == null ? null : ((ChatConnector) value).getDisplayName(), index, isSelected, cellHasFocus);
                return ret;
            }
        };
        // Combo selection changes reach actionPerformed's else branch, which stores the account id
        // and shows or hides the nickname and invite code fields.
        accountComboBox.addActionListener(this);
        accountComboBox.setRenderer(renderer);
        nicknameField = new JTextField();
        errorLabel = new JLabel();
        errorLabel.setForeground(Color.RED);
        errorLabel.setVisible(false);
        inviteCodeField = new JTextField();
        connectButton = new JButton("Connect");

        // Connect starts disabled. It is enabled either by selecting a ready account or by both
        // help hints being hidden.
        connectButton.setEnabled(false);
        // Each field shows a translated hint, and visibility changes come back through
        // onHelpNotifyShown and onHelpNotifyHidden.
        HelpNotifier.register(nicknameField, this, TranslationKeys.RC_CONTACT_NICKNAME.translate());
        HelpNotifier.register(inviteCodeField, this, TranslationKeys.RC_CONTACT_INVITECODE.translate());

        connectButton.addActionListener(this);
        accountLabel = new JLabel("Select Account:");
        nicknameLabel = new JLabel("Choose Nickname:");
        inviteCodeLabel = new JLabel("Invite Code:");
        infoArea = new JTextArea();
        infoArea.setBorder(null);
        infoArea.setOpaque(false);
        infoArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        JPanel content = new JPanel(new MigLayout("ins 20,wrap 2", "[]5[grow,fill]", "[][]"));

        content.setBorder(splitPane.getBorder());
        content.add(new TitledSeparator(TranslationKeys.RapidContactGui_RapidContactGui_TITLE.translate(), ColorKeys.TITLE_SEPARATOR), "spanx,gapbottom 10,pushx,growx");
        // MigLayout hidemode 3 makes an invisible component take no space, so hiding the error
        // label or the login fields closes the gap.
        content.add(errorLabel, "gapleft 10,pushx,growx,spanx,hidemode 3");
        content.add(infoArea, "gapleft 10,pushx,growx,spanx,");
        content.add(new JSeparator(), "spanx,pushx,growx,gapbottom 10,gaptop 10");
        content.add(accountLabel, "gapleft 10,sg label");
        content.add(accountComboBox, "sg input");
        content.add(nicknameLabel, "gapleft 10,sg label,hidemode 3");
        content.add(nicknameField, "sg input,hidemode 3");
        content.add(inviteCodeLabel, "gapleft 10,sg label,hidemode 3");
        content.add(inviteCodeField, "sg input,hidemode 3");

        content.add(Box.createGlue());
        // The glue fills the left column so that, with skip, the connect button lands
        // right-aligned in the input column.
        content.add(Box.createGlue(), "split 2,growx,pushx");
        content.add(connectButton, "gaptop 10,skip,alignx right");

        selectionPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow]", "[][grow]"));
        selectionPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().darker().darker()));
        selectionPanel.add(Box.createGlue(), "height 15%!");
        selectionPanel.add(content, "alignx center,aligny top,width 60%:n:n");
        selectionPanel.setName("selectionPanel");

        // CONNECT WINDOW
        connectPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow]", "[][grow]"));
        connectPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().darker().darker()));
        connectPanel.add(Box.createGlue(), "height 15%!");
        // The content variable is reused here for the connecting view's own inner panel.
        content = new JPanel(new MigLayout("ins 20,wrap 2", "[]", "[][]"));

        content.setBorder(splitPane.getBorder());
        content.add(new TitledSeparator(TranslationKeys.RapidContactGui_RapidContactGui_TITLE.translate(), ColorKeys.TITLE_SEPARATOR), "spanx,gapbottom 10,pushx,growx");
        content.add(new JLabel(TranslationKeys.RapidContactGui_RapidContactGui_CONNECTING.translate()), "gapleft 10");
        connectPanel.add(content, "alignx center,aligny top,width 60%:n:n");
        connectPanel.setName("connectPanel");

        splitPane.setName("splitPane");

        // The connecting panel is shown first and stays visible until updateView chooses another
        // view.
        switchPanel.add(connectPanel);
        switchPanel.add(selectionPanel);
        switchPanel.add(splitPane);
        switchPanel.setView(connectPanel);

        AppController.getInstance().getStateMachine().executeOnceOnState(this, AppController.STATE_RFS_INIT_COMPLETE);
    }

    /**
     * The connect branch runs only when the source is the button and an account is selected. Any
     * other event, including a button click with no account, falls to the else branch.
     */
    public void actionPerformed(ActionEvent e) {
        ChatConnector account = (ChatConnector) accountComboBox.getSelectedItem();
        if (account != null && e.getSource() == connectButton) {
            // A ready account needs no contact data, so it is only made active.
            if (account.isReady()) {
                ChatManager.getInstance().setActiveAccount(account);
                return;
            }
            try {
                // For an account that is not ready, the typed nickname and invite code are sent
                // first. Any exception's message is shown in the red error label, and the account
                // is then not activated.
                account.addContact(nicknameField.getText(), inviteCodeField.getText());
                errorLabel.setVisible(false);
                ChatManager.getInstance().setActiveAccount(account);
            } catch (Exception e1) {
                errorLabel.setText(e1.getMessage());
                errorLabel.setVisible(true);
            }
            return;
        } else {
            try {
                if (account != null) {
                    // Storing the id here lets updateView reselect the same account later. Storage
                    // failures are printed but do not stop the field updates below.
                    storage.put("COMBO_LAST_ACCOUNT", account.getAccountId());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            errorLabel.setVisible(false);
            if (account != null && account.isReady()) {
                inviteCodeField.setVisible(false);
                nicknameField.setVisible(false);
                inviteCodeLabel.setVisible(false);
                nicknameLabel.setVisible(false);
                connectButton.setEnabled(true);
                infoArea.setText("Connect to RapidContacts to communicate with your friends or other Filevault users.");
            } else {

                // An account that is not ready needs a nickname and invite code. The fields are
                // reset to their hint texts and connect stays disabled until both hints are
                // hidden.
                inviteCodeField.setVisible(true);
                inviteCodeField.setText(TranslationKeys.RC_CONTACT_INVITECODE.translate());
                nicknameField.setVisible(true);
                nicknameField.setText(TranslationKeys.RC_CONTACT_NICKNAME.translate());
                inviteCodeLabel.setVisible(true);
                nicknameLabel.setVisible(true);
                connectButton.setEnabled(false);
                infoArea.setText("Please choose a nickname and connect to RapidContacts to communicate with your friends or other Filevault users.");
            }

        }
    }

    @Override
    public ImageIcon getIcon() throws IOException {

        return ImageProvider.getImageIcon("rcontacts", 32, 32, true);
    }

    @Override
    public String getTitle() {
        return "Contacts";
    }

    @Override
    public void onActivate() {

        // Selecting the tab marks the transfer module panel as the tab to select on start and
        // clears the bottom panel text.
        MainTabbedPane.getInstance().setSelectOnStart(TransferModulePanel.class, true);

        BottomPanel.getInstance().setText((String) null);
        updateView();

    }

    /**
     * Both event types simply rebuild the view; any other type is ignored.
     */
    public void onEvent(ChatUpdateEvent<?> event) {
        switch (event.getType()) {
        case ACCOUNTS_UPDATED:
            updateView();
            break;
        case ACTIVE_ACCOUNT_CHANGED:
            updateView();
            break;
        }
    }

    /**
     * Hiding one hint only sets that field's flag; the button is enabled only after both hints are
     * hidden.
     */
    public void onHelpNotifyHidden(JComponent component) {
        if (inviteCodeField == component) {
            inviteCodeHelpHidden = true;
        } else if (nicknameField == component) {
            nicknameHelpHidden = true;
        }
        if (nicknameHelpHidden && inviteCodeHelpHidden) {
            connectButton.setEnabled(true);
        }
    }

    /**
     * Showing either hint again disables connect at once, whatever the state of the other field.
     */
    public void onHelpNotifyShown(JComponent component) {
        if (inviteCodeField == component) {
            inviteCodeHelpHidden = false;
        } else if (nicknameField == component) {
            nicknameHelpHidden = false;
        }
        connectButton.setEnabled(false);
    }

    @Override
    public void onDeactivate() {
        BottomPanel.getInstance().setText((String) null);
    }

    /**
     * updateView runs before the listener is added, so the view is correct even if no chat event
     * arrives.
     */
    public void run() {

        updateView();
        ChatManager.getInstance().getEventSender().addListener(this);
    }

    /**
     * updateView may be called from any thread; EDTRunner moves the Swing work onto the event
     * dispatch thread. A ready active account shows the split pane. Otherwise, if accounts exist,
     * the combo is rebuilt and the selection form is shown. With no accounts, the combo and button
     * are disabled and the current view stays as it is.
     */
    private void updateView() {
        System.out.println("UPDATE GUI");
        new EDTRunner() {
            @Override
            protected void runInEDT() {
                updating = true;
                try {
                    ChatConnector account = ChatManager.getInstance().getActiveAccount();

                    if (account != null && account.isReady()) {

                        switchPanel.setView(splitPane);
                    } else {
                        if (ChatManager.getInstance().getAccounts().length != 0) {
                            accountComboBox.setEnabled(true);
                            inviteCodeField.setText(TranslationKeys.RC_CONTACT_INVITECODE.translate());
                            nicknameField.setText(TranslationKeys.RC_CONTACT_NICKNAME.translate());

                            // A new model replaces the old list on every refresh, so a stale
                            // selection cannot remain. Selecting an item below normally fires an
                            // action event, which runs actionPerformed for the chosen account.
                            accountComboBox.setModel(new DefaultComboBoxModel(ChatManager.getInstance().getAccounts()));

                            // The stored account id picks the previously used account. 0 is the
                            // default when nothing is stored. If no account matches, the first
                            // account is selected instead.
                            Integer accountID = (Integer) storage.get("COMBO_LAST_ACCOUNT", 0);
                            boolean found = false;
                            for (ChatConnector acc : ChatManager.getInstance().getAccounts()) {
                                if (acc.getAccountId() == accountID) {
                                    accountComboBox.setSelectedItem(acc);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // Index 0 exists here because the array length was checked to be
                                // non-zero above.
                                accountComboBox.setSelectedItem(ChatManager.getInstance().getAccounts()[0]);
                            }

                            errorLabel.setVisible(false);
                            switchPanel.setView(selectionPanel);

                        } else {
                            // With no accounts, the placeholder view stays up and nothing can be
                            // selected or connected.
                            accountComboBox.setSelectedItem(null);
                            accountComboBox.setEnabled(false);
                            connectButton.setEnabled(false);
                        }
                    }
                } finally {
                    updating = false;
                }
            }
        };
    }

}
