/*
 * Singleton panel that shows a premium account's profile, traffic, rapids, upload and download
 * settings in labelled rows and lets the user change them. The constructor builds the controls,
 * lays them out in sections with addRow and addSeparator, then binds the listeners. Each listener
 * calls the account's API and then refreshView, which reloads the values from
 * getAccount().getApi() on the Swing event thread. An updating flag is raised during a refresh so
 * that control changes made by the code, such as the combo selection, are ignored by the listeners
 * instead of being sent back to the account.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.api.ExtensionPeriod;
import com.talmevex.account.TrafficShareState;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * This is the details panel. It contains the details fields and some manage
 * buttons for each property.
 * 
 */

public class AccountDetailsPremiumPanel extends AccountDetailsPanel {

    /**
     * Built when the class loads; getInstance hands out this shared panel, which
     * AccountModulePanel refreshes when its tab is activated.
     */
    private static final AccountDetailsPremiumPanel instance = new AccountDetailsPremiumPanel();

    private static final long serialVersionUID = -3333425824175535321L;

    public static AccountDetailsPremiumPanel getInstance() {
        return instance;
    }

    private final JLabel autoExtendStatusLabel;

    private final JLabel autoTrafficStatusLabel;

    /**
     * Its model is replaced on every refresh, and its rows are mapped to TrafficShareState by
     * index.
     */
    private final JComboBox trafficShareComboBox;

    private final JToggleButton autoExtendToggle;

    private final JToggleButton autoTrafficToggle;

    private final JButton buyProButton;

    private final JButton buyTrafficButton;

    private final JToggleButton directDownloadToggle;

    private final JToggleButton kffToggle;

    private final JButton sendRapidsButton;

    private final JLabel directDownloadStatusLabel;

    private final JLabel rapidsLabel;

    private final JLabel trafficLabel;

    private final JLabel kffStatusLabel;

    /**
     * Read-only and transparent, so it looks like a label while its text, the public id, can still
     * be selected.
     */
    private final JTextArea sendRapidsArea;

    private final JLabel typeLabel;

    private final JLabel usedSpaceLabel;

    /**
     * Shows the billed-until date in the translated date pattern, or the expired text when the
     * account has no RapidPro.
     */
    private final JLabel billedUntilLabel = new JLabel("");

    public AccountDetailsPremiumPanel() {
        typeLabel = new JLabel("");
        // aliasLabel is assigned here but not declared in this class, so it belongs to the parent
        // panel, as do the other row labels and buttons not built here.
        aliasLabel = new JLabel("");

        directDownloadToggle = new JToggleButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
        directDownloadToggle.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_DIRECTDOWNLOAD_TOOLTIP.translate());
        directDownloadStatusLabel = new JLabel("~");
        sendRapidsArea = new JTextArea();
        sendRapidsArea.setEditable(false);

        sendRapidsArea.setOpaque(false);
        // The same transparency is also passed as a Synthetica client property for that look and
        // feel.
        sendRapidsArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        autoExtendStatusLabel = new JLabel("");
        autoTrafficStatusLabel = new JLabel("");
        kffToggle = new JToggleButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
        kffToggle.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_KFF_TOOLTIP.translate());
        autoExtendToggle = new JToggleButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
        autoExtendToggle.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_AUTOEXTEND_TOOLTIP.translate());
        autoTrafficToggle = new JToggleButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
        autoTrafficToggle.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFIC_TOOLTIP.translate());
        kffStatusLabel = new JLabel();
        usedSpaceLabel = new JLabel();
        trafficLabel = new JLabel();
        rapidsLabel = new JLabel();

        buyTrafficButton = new JButton(TranslationKeys.ACCOUNTDETAILSPREMIUM_BUY_TRAFFIC.translate());
        buyTrafficButton.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_BUY_TRAFFIC_TOOLTIP.translate());
        sendRapidsButton = new JButton(TranslationKeys.ACCOUNTDETAILSPREMIUM_SEND_RAPIDS.translate());
        sendRapidsButton.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_SEND_RAPIDS_TOOLTIP.translate());
        buyProButton = new JButton(TranslationKeys.ACCOUNTDETAILSPREMIUM_BUY_PRO.translate());
        buyProButton.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_BUY_PRO_TOOLTIP.translate());

        trafficShareComboBox = new JComboBox();
        trafficShareComboBox.setOpaque(false);
        trafficShareComboBox.setToolTipText(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFICSHARE_TOOLTIP.translate());

        // Four titled sections follow, each after the first with a 20 px top gap; addRow takes the
        // label key, the value component and an action button, or null for none.
        add(addSeparator(TranslationKeys.ACCOUNTDETAILS_PROFILE, ColorKeys.SECTION_COLOR), "spanx, growx,gapbottom 8,newline");
        addRow(TranslationKeys.ACCOUNTDETAILS_LABEL_ALIAS, aliasLabel, aliasButton, true);
        addRow(TranslationKeys.ACCOUNTDETAILS_LABEL_NAME, fullNameLabel, fullNameButton, false);

        // The password itself is never shown; this row only offers the change button.
        addRow(TranslationKeys.ACCOUNTDETAILS_LABEL_PASSWORD, new JLabel("*********"), passwordButton, true);
        addRow(TranslationKeys.ACCOUNTDETAILS_LABEL_EMAIL, usernameLabel, emailButton, false);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_BILLEDUNTIL, billedUntilLabel, buyProButton, true);

        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_TYPE, typeLabel, null, false);

        addRow(TranslationKeys.ACCOUNTDETAILS_LABEL_ANTIHACK, antiHackStatusLabel, antiHackToggle, true);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_DIRECTDOWNLOAD, directDownloadStatusLabel, directDownloadToggle, false);

        add(addSeparator(TranslationKeys.ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_TRAFFIC_AND_RAPIDS, ColorKeys.SECTION_COLOR),
                "spanx, growx,gapbottom 8,newline,gaptop 20");

        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_TRAFFIC, trafficLabel, buyTrafficButton, true);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_RAPIDS, rapidsLabel, sendRapidsButton, false);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_AUTOEXTEND, autoExtendStatusLabel, autoExtendToggle, true);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFIC, autoTrafficStatusLabel, autoTrafficToggle, false);

        add(addSeparator(TranslationKeys.ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_UPLOAD, ColorKeys.SECTION_COLOR),
                "spanx, growx,gapbottom 8,newline,gaptop 20");

        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFICSHARE, trafficShareComboBox, null, true);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_SENDRAPIDS, sendRapidsArea, null, false);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_KFF, kffStatusLabel, kffToggle, true);
        addRow(TranslationKeys.ACCOUNTDETAILSPREMIUM_LABEL_USEDSPACE, usedSpaceLabel, null, false);

        add(addSeparator(TranslationKeys.ACCOUNTDETAILSPREMIUM_ACCOUNTDETAILSPREMIUM_TITLE_DOWNLOAD, ColorKeys.SECTION_COLOR),
                "spanx, growx,gapbottom 8,newline,gaptop 20");

        addRow(TranslationKeys.ACCOUNTDETAILS_LABEL_SSLDOWNLOAD, sslStatusLabel, sslToggle, true);

        setOpaque(false);
        // Listeners are bound last, after every component they use exists.
        bindActions();
    }

    @Override
    protected void bindActions() {
        // Base listeners are bound first; each listener below returns at once while isUpdating()
        // is true.
        super.bindActions();
        autoExtendToggle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                try {
                    // Sends the toggle's new state; after success or a shown error, refreshView
                    // reloads the value, so the toggle ends up showing what the account reports.
                    getAccount().getApi().setAutoExtend(AccountDetailsPremiumPanel.this.autoExtendToggle.isSelected());
                } catch (ApiException e1) {
                    showError(e1);
                }

                refreshView();
            }

        });
        autoTrafficToggle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                try {
                    getAccount().getApi().setAutoRefill(AccountDetailsPremiumPanel.this.autoTrafficToggle.isSelected());
                } catch (ApiException e1) {
                    showError(e1);
                }

                refreshView();
            }

        });
        buyProButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                // Option 0 is a month and option 1 a year; a negative result skips the purchase,
                // but the view is still refreshed.
                int ret = Dialog.getInstance().showComboDialog(0, TranslationKeys.ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_TITLE.translate(), TranslationKeys.ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_MESSAGE.translate(), new String[] { TranslationKeys.ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_OPTION_MONTH.translate(), TranslationKeys.ACCOUNTDETAILSPREMIUM_EXTENDPRO_MONTHORYEAR_DIALOG_OPTION_YEAR.translate() }, 0, null, null, null, null);
                if (ret >= 0) {
                    try {
                        getAccount().getApi().extendRapidPro(ret == 0 ? ExtensionPeriod.MONTH : ExtensionPeriod.YEAR);
                    } catch (ApiException e1) {
                        showError(e1);
                    }

                }
                refreshView();
            }

        });

        sendRapidsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                try {
                    GiveRapidsDialog dialog = new GiveRapidsDialog(getAccount());
                    Dialog.getInstance().showDialog(dialog);
                    // When no recipient is given or the dialog did not end with OK, the return
                    // skips the refreshView at the end of this listener.
                    if (dialog.createContactRequest() == null || !Dialog.isOK(dialog.getReturnmask())) {
                        return;
                    }
                    /* User clicked OK */
                    if (Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.ACCOUNTDETAILS_GIVE_RAPIDS_RLY.translate(dialog.getAmount(), dialog.createContactRequest(), dialog.getMessage())))) {
                        getAccount().getApi().giveRapids(dialog.createContactRequest(), dialog.getAmount(), dialog.getMessage());
                        Dialog.getInstance().showMessageDialog(TranslationKeys.ACCOUNTDETAILS_GIVE_RAPIDS_OK2.translate(dialog.getAmount(), dialog.createContactRequest()));
                    }
                } catch (ApiWarningException | ApiFormatException e1) {
                    showError(e1);
                } catch (ApiRequestException e1) {
                    showError(e1);
                }

                refreshView();
            }

        });
        buyTrafficButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                try {
                    // The dialog result is cast to Integer; amounts below 100 buy nothing, so 50
                    // is ignored while 100 or more goes to buyTraffic.
                    int amount = (Integer) Dialog.getInstance().showDialog(new BuyTrafficDialog(getAccount()));
                    if (amount >= 100) {
                        getAccount().getApi().buyTraffic(amount);
                    }
                } catch (ApiWarningException e1) {
                    showError(e1);
                } catch (ApiRequestException e1) {
                    showError(e1);
                } catch (ApiIOException e1) {
                    showError(e1);
                }

                refreshView();

            }

        });
        trafficShareComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                // Maps the selected row to a state by its position in TrafficShareState.values(),
                // so the lists set in refreshView must keep that order; row 3 becomes values()[3].
                // The state is stored on the account with no API call and no refresh.
                getAccount().setTrafficShare(TrafficShareState.values()[trafficShareComboBox.getSelectedIndex()]);
            }

        });

        kffToggle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                try {
                    // Same pattern as the other toggles: apply the selection, show any API error,
                    // then reload from the account.
                    getAccount().getApi().setKeepFilesForever(kffToggle.isSelected());
                } catch (ApiException e1) {
                    showError(e1);
                }

                refreshView();
            }

        });

        directDownloadToggle.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isUpdating()) return;

                try {
                    // Same pattern again, this time for direct start.
                    getAccount().getApi().setDirectStart(directDownloadToggle.isSelected());
                } catch (ApiException e1) {
                    showError(e1);
                }

                refreshView();
            }

        });
    }

    /**
     * Runs the base class refreshView().
     */
    protected void refreshBase() {
        // Lets the anonymous EDTHelper below run the base refresh; a plain refreshView call there
        // would run this override again.
        super.refreshView();
    }

    @Override
    public void refreshView() {
        // Without an account there is nothing to show; the flag is raised before the refresh is
        // handed to the event thread, so listeners ignore events from that point on.
        if (getAccount() == null) return;
        setUpdating(true);
        // EDTHelper runs edtRun on the Swing event dispatch thread, where these component updates
        // belong.
        new EDTHelper<Object>() {

            public Object edtRun() {
                // Raised again inside the task and after refreshBase, so the flag is true while
                // this method writes the controls, whatever the base refresh left it at.
                setUpdating(true);
                refreshBase();
                setUpdating(true);

                try {
                    if (getAccount().getApi().isVerified()) {
                        // Verified accounts get all seven traffic-share states, others the first
                        // four; the account's current state is then selected by value.
                        trafficShareComboBox.setModel(new DefaultComboBoxModel(new Object[] { TrafficShareState.DISABLED, TrafficShareState.ENABLED, TrafficShareState.ENABLED_ENCRYPTION, TrafficShareState.ENABLED_ENCRYPTION_LIMITED, TrafficShareState.ENABLED_LOGGING, TrafficShareState.ENABLED_LOGGING_ENCRYPTION, TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED }));
                    } else {
                        trafficShareComboBox.setModel(new DefaultComboBoxModel(new Object[] { TrafficShareState.DISABLED, TrafficShareState.ENABLED, TrafficShareState.ENABLED_ENCRYPTION, TrafficShareState.ENABLED_ENCRYPTION_LIMITED }));
                    }

                    trafficShareComboBox.setSelectedItem(getAccount().getTrafficShare());
                    sendRapidsArea.setText(getAccount().getApi().getPublicId());
                    // The used space is formatted by SizeFormatter2 and passed, with the file
                    // count, into the translated text.
                    usedSpaceLabel.setText(TranslationKeys.ACCOUNTDETAILS_USEDSPACE_VALUE.translate(SizeFormatter2.formatSize(getAccount().getApi().getCurSpace()), getAccount().getApi().getCurFiles()));

                    // The pattern comes from the translations, so the date format follows the
                    // language.
                    SimpleDateFormat dformat = new SimpleDateFormat(TranslationKeys.ACCOUNTDETAILS_DATEFORMAT.translate());
                    if (!getAccount().getApi().hasRapidPro()) {
                        billedUntilLabel.setText(TranslationKeys.ACCOUNTDETAILS_EXPIRED.translate());
                    } else {
                        billedUntilLabel.setText(dformat.format(getAccount().getApi().getBilledUntil()));
                    }

                    // Builds a comma-separated type: a pro, verified, VIP account shows the pro,
                    // verified and VIP texts joined by ", ", and a plain account shows only the
                    // normal text.
                    StringBuilder t = new StringBuilder();
                    t.append(getAccount().getApi().hasRapidPro() ? TranslationKeys.ACCOUNTDETAILS_TYPE_PRO.translate() : TranslationKeys.ACCOUNTDETAILS_TYPE_NORMAL.translate());
                    if (getAccount().getApi().isVerified()) {
                        if (t.length() > 0) t.append(", ");
                        t.append(TranslationKeys.ACCOUNTDETAILS_TYPE_VERIFIED.translate());
                    }
                    if (getAccount().getApi().isVipActive()) {
                        if (t.length() > 0) t.append(", ");
                        t.append(TranslationKeys.ACCOUNTDETAILS_TYPE_VIP.translate());
                    }
                    typeLabel.setText(t.toString());

                    trafficLabel.setText(SizeFormatter2.formatSize(getAccount().getApi().getTrafficBytes()));
                    rapidsLabel.setText(getAccount().getApi().getRapids() + "");
                    // Each status text and its toggle are set from the same API value, so the two
                    // agree after a refresh.
                    if (getAccount().getApi().isKeepFilesForever()) {
                        kffStatusLabel.setText(TranslationKeys.BASICS_ENABLED.translate());
                        kffToggle.setSelected(true);
                    } else {
                        kffStatusLabel.setText(TranslationKeys.BASICS_DISABLED.translate());
                        kffToggle.setSelected(false);
                    }

                    if (getAccount().getApi().isDirectStart()) {
                        directDownloadToggle.setSelected(true);
                        directDownloadStatusLabel.setText(TranslationKeys.BASICS_ENABLED.translate());
                    } else {
                        directDownloadToggle.setSelected(false);
                        directDownloadStatusLabel.setText(TranslationKeys.BASICS_DISABLED.translate());
                    }

                    if (getAccount().getApi().isAutoExtend()) {
                        autoExtendStatusLabel.setText(TranslationKeys.BASICS_ENABLED.translate());
                    } else {
                        autoExtendStatusLabel.setText(TranslationKeys.BASICS_DISABLED.translate());
                    }
                    autoExtendToggle.setSelected(getAccount().getApi().isAutoExtend());

                    if (getAccount().getApi().isAutoRefill()) {
                        autoTrafficStatusLabel.setText(TranslationKeys.BASICS_ENABLED.translate());
                    } else {
                        autoTrafficStatusLabel.setText(TranslationKeys.BASICS_DISABLED.translate());
                    }
                    autoTrafficToggle.setSelected(getAccount().getApi().isAutoRefill());
                    // Buttons are enabled by the rapids balance; 300 rapids, for example, enables
                    // buy-traffic (280) and send (4) but not buy-pro (495).
                    buyProButton.setEnabled(getAccount().getApi().getRapids() >= 495);
                    buyTrafficButton.setEnabled(getAccount().getApi().getRapids() >= 280);
                    sendRapidsButton.setEnabled(getAccount().getApi().getRapids() >= 4);
                } catch (Exception e) {
                    Log.exception(e);
                    return null;
                }

                finally {
                    setUpdating(false);
                }

                return null;
            }

        }.start();
    }

}
