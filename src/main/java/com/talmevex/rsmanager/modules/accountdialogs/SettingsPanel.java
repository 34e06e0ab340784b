/*
 * Builds the application's settings screen as a single shared panel and ties each control directly
 * to persistent storage. The constructor creates the controls and their listeners, fills them from
 * stored values, then lays them out, and that order is required because loading and layout both
 * use the fields created first. There is no save step: each listener writes its change as soon as
 * the user acts, to ProxySettings, to the account controller, or to named JSonStorage entries. The
 * proxy detail fields share one list so that choosing or loading a proxy type can enable or
 * disable them together.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ProxySettings;
import com.talmevex.rsmanager.controlling.ProxySettings.ProxyType;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.controlling.OutlookContacts;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.locale.Loc;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * 
 * Panel der Einstellungen.
 * 
 */
public class SettingsPanel extends FormPanel {
    /**
     * Created eagerly when the class loads, so the constructor and everything it reads from
     * storage runs once, before the first getInstance call returns.
     */
    private static final SettingsPanel instance = new SettingsPanel();

    public static SettingsPanel getInstance() {
        return instance;
    }

    private static final long serialVersionUID = -7625648677618830358L;
    private JButton resetDialogsButton;
    private JComboBox languageBox;
    private JTextField proxyPasswordField;
    private JTextField proxyUserField;
    /**
     * Holds the host, port, user and password controls so both the type box listener and
     * loadSettings can switch them on or off in one loop.
     */
    private ArrayList<JComponent> proxyComponents;
    private JTextField proxyHostField;
    private JSpinner proxyPortSpinner;
    private JComboBox proxyTypeBox;
    private JLabel outlookStatusLabel;
    private JToggleButton outlookToggle;
    private JComboBox uploadRemoveBox;
    private JToggleButton sslToggle;
    private JLabel sslStatusLabel;
    private JComboBox downloadRemoveBox;

    private SettingsPanel() {
 
        // initComponents must come first, since loadSettings and layoutComponents dereference the
        // fields it assigns. Loading before layout also means the listeners already fire while the
        // stored values are set.
        initComponents();
        loadSettings();
        layoutComponents();
        BottomPanel.applyStyle(this);

    }

    private void initComponents() {
        String[] languages = Loc.getLocales();

        languageBox = new JComboBox(languages);
        languageBox.setRenderer(new DefaultListCellRenderer() {

            private static final long serialVersionUID = 8119160157083710157L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // A locale code is split on underscores into language, country and variant, so
                // "de_DE" becomes new Locale("de", "DE") and shows that locale's display name. A
                // value with more than three parts leaves loc null and keeps the raw text set by
                // the superclass call.
                String[] sp = value.toString().split("_");
                Locale loc = null;

                switch (sp.length) {
                case 1:
                    loc = new Locale(sp[0]);
                    break;
                case 2:
                    loc = new Locale(sp[0], sp[1]);
                    break;
                case 3:
                    loc = new Locale(sp[0], sp[1], sp[2]);

                    break;
                }
                if (loc != null) {
                    setText(loc.getDisplayName());
                }
                // The four-argument lookup can throw IOException. In that case the user gets the
                // one-time language message and the icon falls back to the three-argument
                // overload.
                try {
                    ImageIcon icon = ImageProvider.getImageIcon("flags/" + value, 12, 12, false);
                    setIcon(icon);
                } catch (IOException e) {
                    showLanguageMessage();
                    setIcon(ImageProvider.getImageIcon("flags/" + value, 12, 12));
                }

                return this;
            }
        });
        languageBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String loc = (String) ((JComboBox) e.getSource()).getSelectedItem();
                // Returns early when the chosen item equals the current locale, so selecting the
                // stored locale during loadSettings does not ask for a restart.
                if (Loc.getLocale().equals(loc)) return;
                Loc.setLocale(loc);
                // Cached translations and the utility strings are reset right after the locale
                // switch, so text looked up later uses the new language even if the user declines
                // the restart.
                TranslationKeys.clearCachedTranslations();
                APPWORKUTILS.reset();

                if (Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.RESTART_REQUIRED.translate()))) {
                    AppController.getInstance().exit(true, false, true);
                }
            }

        });

        resetDialogsButton = new JButton(TranslationKeys.SETTINGSPANEL_RESET_DIALOGS_BUTTON.translate());
        resetDialogsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AbstractDialog.resetDialogInformations();
                Dialog.getInstance().showMessageDialog(TranslationKeys.SETTINGSPANEL_DIALOG_MSG_RESETTED_DIALOGS.translate());

            }
        });
        resetDialogsButton.setToolTipText(TranslationKeys.SETTINGSPANEL_RESET_DIALOGS_TOOLTIP.translate());
        outlookStatusLabel = new JLabel();
        outlookToggle = new JToggleButton(TranslationKeys.BASICSETTINGSPANEL_EDIT.translate());
        outlookToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is stored before the label changes and before the importer restarts, so
                // a restarted importer reads the new value. A restart happens only if the importer
                // is already running.
                JSonStorage.getStorage("Outlook").put("DO_IMPORT", outlookToggle.isSelected());
                outlookStatusLabel.setText(outlookToggle.isSelected() ? TranslationKeys.BASICS_ENABLED.translate() : TranslationKeys.BASICS_DISABLED.translate());
                if (OutlookContacts.getInstance().isRunning()) {
                    OutlookContacts.getInstance().restart();
                }
            }

        });

        // Alle Komponenten die nur verfügbar sein sollen, wenn ein proxy
        // aktiviert ist. Wird im Proxy actionlistener auf enabled gesetzt
        proxyComponents = new ArrayList<JComponent>();
        proxyHostField = new JTextField();
        proxyHostField.setName("PROXY_IP");

        // Listener welcher Einsstellungen beim änderen sichert
        proxyHostField.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                saveHost();
            }

            public void insertUpdate(DocumentEvent e) {
                saveHost();
            }

            public void removeUpdate(DocumentEvent e) {
                saveHost();
            }

            // Every keystroke, insertion or deletion stores the whole host text and saves the
            // proxy settings at once.
            private void saveHost() {
                ProxySettings.setHost(proxyHostField.getText());
                ProxySettings.save();
            }
        });

        // Spinner objekt für den Port, damit er auf Zahlen beschränkt
        // wird
        proxyPortSpinner = new JSpinner(new SpinnerNumberModel(Math.min(ProxySettings.getPort(), 65535), 1, 65535, 1));
        // The custom formatter accepts only whole numbers from 1 to 65535. For example "70000"
        // fails the range check, and "abc" fails parseInt, whose NumberFormatException is turned
        // into a ParseException so the editor rejects the text.
        DefaultFormatterFactory factory = new DefaultFormatterFactory(new JFormattedTextField.AbstractFormatter() {

            private static final long serialVersionUID = 3244976028578192576L;

            @Override
            public Object stringToValue(String text) throws ParseException {
                try {
                    int port = Integer.parseInt(text);
                    if (port < 1 || port > 65535) throw new ParseException(text, 0);
                    return port;
                } catch (NumberFormatException e) {
                    throw new ParseException(text, 0);
                }
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                return "" + value;
            }

        });
        ((JSpinner.DefaultEditor) proxyPortSpinner.getEditor()).getTextField().setFormatterFactory(factory);
        // Fires when the spinner value actually changes, and the cast holds because both the model
        // and the formatter produce Integer values.
        proxyPortSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                ProxySettings.setPort((Integer) proxyPortSpinner.getValue());
                ProxySettings.save();
            }

        });

        proxyUserField = new JTextField();
        proxyUserField.setName("PROXY_AUTH_USER");

        // Speichert bei myen änderung
        proxyUserField.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                saveUser();
            }

            public void insertUpdate(DocumentEvent e) {
                saveUser();
            }

            public void removeUpdate(DocumentEvent e) {
                saveUser();
            }

            // Same save-on-every-edit pattern as the host field, applied to the proxy user name.
            private void saveUser() {
                ProxySettings.setUser(proxyUserField.getText());
                ProxySettings.save();
            }
        });

        proxyPasswordField = new JTextField();
        proxyPasswordField.setName("PROXY_AUTH_PASS");

        // Speichert bei myen änderung
        proxyPasswordField.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                savePassword();
            }

            public void insertUpdate(DocumentEvent e) {
                savePassword();
            }

            public void removeUpdate(DocumentEvent e) {
                savePassword();
            }

            // Same save-on-every-edit pattern, applied to the proxy password text.
            private void savePassword() {
                ProxySettings.setPassword(proxyPasswordField.getText());
                ProxySettings.save();
            }
        });
        proxyTypeBox = new JComboBox(ProxyType.values());
        proxyTypeBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Any type other than NONE enables the four detail controls. NONE disables them,
                // but their stored values are kept.
                boolean enabled = proxyTypeBox.getSelectedItem() != ProxyType.NONE;
                for (JComponent p : proxyComponents) {
                    p.setEnabled(enabled);
                }

                ProxySettings.setType((ProxyType) proxyTypeBox.getSelectedItem());
                ProxySettings.save();
            }

        });

        proxyHostField.setHorizontalAlignment(JTextField.RIGHT);
        proxyUserField.setHorizontalAlignment(JTextField.RIGHT);
        proxyPasswordField.setHorizontalAlignment(JTextField.RIGHT);

        proxyComponents.add(proxyHostField);
        proxyComponents.add(proxyPortSpinner);
        proxyComponents.add(proxyUserField);
        proxyComponents.add(proxyPasswordField);

        // The order of these three entries decides the stored index: 0 means never, 1 means on
        // close, 2 means immediately. loadSettings restores the same index, so reordering the
        // array changes what stored values mean.
        uploadRemoveBox = new JComboBox(new String[] { TranslationKeys.SETTINGSPANEL_AUTOREMOVE_UPLOADS_NEVER.translate(), TranslationKeys.SETTINGSPANEL_AUTOREMOVE_UPLOADS_ON_CLOSE.translate(), TranslationKeys.SETTINGSPANEL_AUTOREMOVE_UPLOADS_IMMEDIATELLY.translate() });
        uploadRemoveBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JSonStorage.getStorage("UPLOAD").put("AUTOREMOVE", uploadRemoveBox.getSelectedIndex());
            }
        });
        sslStatusLabel = new JLabel();
        sslToggle = new JToggleButton(TranslationKeys.BASICSETTINGSPANEL_EDIT.translate());
        sslToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only switching SSL on needs confirmation. If the user declines, the toggle goes
                // back to off and the method returns before anything is stored or the label
                // changes. Switching it off is stored right away.
                if (sslToggle.isSelected()) {
                    if (!Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.ACCOUNTDETAILS_SSL_TRAFFICWARNER_TITLE.translate(), TranslationKeys.ACCOUNTDETAILS_SSL_TRAFFICWARNER_MESSAGE.translate()))) {
                        sslToggle.setSelected(false);
                        return;
                    }
                }
                AccountController2.getInstance().setSslEnabled(sslToggle.isSelected());
                sslStatusLabel.setText(sslToggle.isSelected() ? TranslationKeys.SETTINGSPANEL_USESSL_ENABLED.translate() : TranslationKeys.SETTINGSPANEL_USESSL_DISABLED.translate());

                sslStatusLabel.setIcon(sslToggle.isSelected() ? ImageProvider.getImageIcon("antihack_enabled", 16, 16) : ImageProvider.getImageIcon("antihack_disabled", 16, 16));

            }
        });
        // Uses the same index scheme as the upload box (0 never, 1 on close, 2 immediately), but
        // stores it under the DOWNLOAD storage key.
        downloadRemoveBox = new JComboBox(new String[] { TranslationKeys.SETTINGSPANEL_AUTOREMOVE_DOWNLOADS_NEVER.translate(), TranslationKeys.SETTINGSPANEL_AUTOREMOVE_DOWNLOADS_ON_CLOSE.translate(), TranslationKeys.SETTINGSPANEL_AUTOREMOVE_DOWNLOADS_IMMEDIATELLY.translate() });
        downloadRemoveBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JSonStorage.getStorage("DOWNLOAD").put("AUTOREMOVE", downloadRemoveBox.getSelectedIndex());
            }
        });

    }

    /**
     * Each section starts with a full-width separator, and every section after the first adds a
     * 20-pixel top gap. The proxy rows are added in the order type, host, user, port, password.
     */
    private void layoutComponents() {

        add(addSeparator(TranslationKeys.SETTINGSPANEL_TITLE_UI, ColorKeys.SEPARATOR), "spanx, growx,gapbottom 8,newline");
        addRow(TranslationKeys.SETTINGSPANEL_TITLE_LANGUAGE, languageBox, null,true);
        addRow(TranslationKeys.SETTINGSPANEL_RESET_DIALOGS, resetDialogsButton, null,false);

        // The Outlook row appears only on Windows. Its controls are still created and loaded from
        // storage on every system.
        if (CrossSystem.isWindows()) {

            add(addSeparator(TranslationKeys.SETTINGSPANEL_TITLE_OUTLOOK, ColorKeys.SEPARATOR), "spanx, growx,gapbottom 8,newline,gaptop 20");
            addRow(TranslationKeys.SETTINGSPANEL_USE_OULOOK, outlookStatusLabel, outlookToggle,true);
        }
        add(addSeparator(TranslationKeys.SETTINGSPANEL_TITLE_UPLOAD, ColorKeys.SEPARATOR), "spanx, growx,gapbottom 8,newline,gaptop 20");
        addRow(TranslationKeys.SETTINGSPANEL_UPLOAD_AUTOREMOVE, uploadRemoveBox, null,false);

        add(addSeparator(TranslationKeys.SETTINGSPANEL_TITLE_DOWNLOAD, ColorKeys.SEPARATOR), "spanx, growx,gapbottom 8,newline,gaptop 20");
        addRow(TranslationKeys.SETTINGSPANEL_USE_SSL, sslStatusLabel, sslToggle,true);
        addRow(TranslationKeys.SETTINGSPANEL_DOWNLOAD_AUTOREMOVE, downloadRemoveBox, null,false);

        add(addSeparator(TranslationKeys.SETTINGSPANEL_TITLE_PROXY, ColorKeys.SEPARATOR), "spanx, growx,gapbottom 8,newline,gaptop 20");
        addRow(TranslationKeys.SETTINGSPANEL_PROXY_TYPE, proxyTypeBox, null,true);
        addRow(TranslationKeys.SETTINGSPANEL_PROXY_HOST, proxyHostField, null,true);
        addRow(TranslationKeys.SETTINGSPANEL_PROXY_USER, proxyUserField, null,false);
        addRow(TranslationKeys.SETTINGSPANEL_PROXY_PORT, proxyPortSpinner, null,true);
        addRow(TranslationKeys.SETTINGSPANEL_PROXY_PASS, proxyPasswordField, null,false);

    }

    /**
     * Keeps the language message to one showing for this panel, since the renderer that triggers
     * it can run for many cells and repaints.
     */
    private boolean languageMessageShown = false;

    protected void showLanguageMessage() {
        if (languageMessageShown) return;
        languageMessageShown = true;
        Dialog.getInstance().showMessageDialog(TranslationKeys.SettnigsPanel_LANGUAGE_MESSAGE.translate());

    }

    /**
     * Lädt alle einstellunge
     */
    private void loadSettings() {
        // Each setter here can fire the listeners from initComponents, which means values read
        // from storage may be written straight back. The language listener avoids this by
        // returning early when the selection already matches the current locale.
        languageBox.setSelectedItem(Loc.getLocale());
        sslToggle.setSelected(AccountController2.getInstance().isSslEnabled());
        // The SSL label text and icon are set here the same way as in the toggle listener, so the
        // first display matches the stored state.
        sslStatusLabel.setText(sslToggle.isSelected() ? TranslationKeys.SETTINGSPANEL_USESSL_ENABLED.translate() : TranslationKeys.SETTINGSPANEL_USESSL_DISABLED.translate());
        sslStatusLabel.setIcon(sslToggle.isSelected() ? ImageProvider.getImageIcon("antihack_enabled", 16, 16) : ImageProvider.getImageIcon("antihack_disabled", 16, 16));
        // Both autoremove boxes default to index 0 (never) when nothing is stored.
        downloadRemoveBox.setSelectedIndex(JSonStorage.getStorage("DOWNLOAD").get("AUTOREMOVE", 0));
        outlookToggle.setSelected(JSonStorage.getStorage("Outlook").get("DO_IMPORT", false));
        outlookStatusLabel.setText(outlookToggle.isSelected() ? TranslationKeys.BASICS_ENABLED.translate() : TranslationKeys.BASICS_DISABLED.translate());
        proxyHostField.setText(ProxySettings.getHost());
        proxyPortSpinner.setValue(ProxySettings.getPort());
        proxyUserField.setText(ProxySettings.getUser());
        proxyPasswordField.setText(ProxySettings.getPassword());
        proxyTypeBox.setSelectedItem(ProxySettings.getType());
        uploadRemoveBox.setSelectedIndex(JSonStorage.getStorage("UPLOAD").get("AUTOREMOVE", 0));
        // Enables or disables the proxy detail controls directly from the stored type. This sets
        // their state on load whether or not setting the type box fired its listener.
        boolean enabled = ProxySettings.getType() != ProxyType.NONE;
        for (JComponent p : proxyComponents) {
            p.setEnabled(enabled);
        }

    }

}
