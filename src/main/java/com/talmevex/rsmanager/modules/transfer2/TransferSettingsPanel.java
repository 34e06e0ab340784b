/*
 * Builds the transfer tab's toolbar: a row of collapsible settings (parallel download and upload
 * counts, maximum download and upload speeds) above a row with a settings button and live total
 * upload and download speed labels. Spinners are seeded from TransferController and write each
 * change straight back to it. buildSettings fills settingsComponents, which the constructor then
 * shows or hides from the TRANSFER_SETTINGS_VISIBLE key in the "Interface" JSON storage; the
 * button flips that group and stores the new state. A one-second Swing timer refreshes the speed
 * labels from the bandwidth manager and the controller's speed texts.
 */
package com.talmevex.rsmanager.modules.transfer2;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.gui.toolbar.ToolBar;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.formatter.SizeFormatter;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.SpinnerFilesizeModel;

/**
 * Toolbar with the transfer settings and the current upload and download
 * speeds
 */
public class TransferSettingsPanel extends ToolBar {

    private static final long serialVersionUID = 5849311212465390418L;
    private JLabel            uploadSpeedLabel;
    private JLabel            downloadSpeedLabel;
    private Timer             refreshTimer;
    private JSpinner          parallelDownloadsSpinner;
    private JSpinner          maxDownloadSpeedSpinner;
    private JSpinner          parallelUploadsSpinner;
    private JSpinner          maxUploadSpeedSpinner;
    /**
     * Components shown and hidden together; index 0, the labels panel, is read by the toggle as
     * the state of the whole group.
     */
    private ArrayList<Component> settingsComponents;
    /**
     * This and the next label start as " ~ " and are then overwritten by the controller's speed
     * texts each second.
     */
    private JLabel            uploadSeparatorLabel;
    private JLabel            downloadSeparatorLabel;

    public TransferSettingsPanel() {
        // With wrap 4, the four settings components from buildSettings fill the first row; the
        // button's newline starts the second row.
        setLayout(new MigLayout("ins 1 1 1 3,wrap 4", "[shrink][grow,fill][shrink][grow,fill]", "[shrink]0[shrink]"));
        setBackground(Color.WHITE);
        setOpaque(true);

        settingsComponents = new ArrayList<Component>();

        // Must run before the loop below, which relies on the list being filled.
        buildSettings();
        for (Component b : settingsComponents) {
            // Defaults to false, so settings start hidden until the user has toggled them on.
            b.setVisible(JSonStorage.getStorage("Interface").get("TRANSFER_SETTINGS_VISIBLE", false));
        }
        try {
            /*
             * settings toggle button
             */

            final JButton button;
            // Everything after this call sits in one try block: if an icon load throws, the
            // exception is logged and the speed labels, toggle listener and timer are not created.
            add(button = new JButton(TranslationKeys.TRANSFERCONTENTTOOLBAR_SETTINGS.translate(), ImageProvider.getImageIcon("transfer_settings", 18, 18, true)), "height 24!,newline,shrinkx,gapright 60");
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
            button.setToolTipText(TranslationKeys.TRANSFERCONTENTTOOLBAR_OPEN_TRANSFER_SETTINGS.translate());
            button.addMouseListener(BottomPanel.getMouseListener());
            /*
             * inner upload panel
             */
            JPanel up;
            // sizegroup UU gives the upload and download panels equal size.
            add(up = new JPanel(new MigLayout("ins 0", "[grow,fill][]")), "growx,pushx,sizegroup UU");

            JLabel l;
            up.add(l = new JLabel(TranslationKeys.TRANSFERCONTENTTOOLBAR_TOTAL_UPLOAD.translate()), "pushx, growx");
            l.setForeground(ColorKeys.PRIMARY);
            // Placeholder text; the timer's first run replaces it.
            up.add(uploadSpeedLabel = new JLabel("0 kib/s"), "pushx, growx,split 2");
            uploadSpeedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            up.add(uploadSeparatorLabel = new JLabel(" ~ "), "shrinkx");
            uploadSeparatorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            /*
             * inner download panel
             */

            JPanel down;
            add(down = new JPanel(new MigLayout("ins 0", "[grow,fill][]")), "growx,pushx,sizegroup UU");
            down.add(l = new JLabel(TranslationKeys.TRANSFERCONTENTTOOLBAR_TOTAL_DOWNLOAD.translate()), "pushx, growx");
            l.setForeground(ColorKeys.PRIMARY);

            down.add(downloadSpeedLabel = new JLabel("0 kib/s"), "pushx, growx,split 2");
            downloadSpeedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            down.add(downloadSeparatorLabel = new JLabel(" ~ "), "shrinkx");
            downloadSeparatorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Inverts the first component's visibility and applies it to all; e.g. hidden
                    // settings become shown, and true is stored for the next start.
                    boolean vis = !settingsComponents.get(0).isVisible();
                    for (Component b : settingsComponents) {
                        b.setVisible(vis);
                    }
                    JSonStorage.getStorage("Interface").put("TRANSFER_SETTINGS_VISIBLE", vis);
                }
            });

            // Fires every second, with the first run immediately after start because the initial
            // delay is 0.
            refreshTimer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Usage values are formatted as sizes with "/s" appended, the controller's
                    // text going next to each.
                    downloadSpeedLabel.setText(SizeFormatter2.formatSize(TransferController.getInstance().getBandwidthManager().getIncommingBandwidthUsage()) + "/s");
                    downloadSeparatorLabel.setText(TransferController.getInstance().getIncomingSpeedText());
                    uploadSpeedLabel.setText(SizeFormatter2.formatSize(TransferController.getInstance().getBandwidthManager().getOutgoingBandwidthUsage()) + "/s");

                    uploadSeparatorLabel.setText(TransferController.getInstance().getOutgoingSpeedText());

                }
            });
            refreshTimer.setRepeats(true);
            refreshTimer.setInitialDelay(0);

            refreshTimer.start();

        } catch (Exception e) {
            Log.exception(e);
        }
    }

    private void buildSettings() {

        // The background was set to white in the constructor before this call, so titles are a
        // grey two shades darker.
        Color titleColor = getBackground().darker().darker();

        /*
         * settings labels
         */
        JPanel p = new JPanel(new MigLayout("ins 0,wrap 1"));
        // hidemode 2 lets a hidden panel collapse to zero size; sizegroup size keeps all three
        // settings panels the same size.
        add(p, "hidemode 2,sizegroup size");
        settingsComponents.add(p);

        JLabel l;
        // Download comes first and upload second, matching the spinner order in the panels to the
        // right.
        p.add(l = new JLabel(TranslationKeys.TRANSFERCONTENTTOOLBAR_DOWNLOAD.translate()), "alignx right,gaptop 25,growx,pushx");
        l.setForeground(titleColor);
        l.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(l = new JLabel(TranslationKeys.TRANSFERCONTENTTOOLBAR_UPLOAD.translate()), "alignx right,gaptop 2,growx,pushx");
        l.setForeground(titleColor);
        l.setHorizontalAlignment(SwingConstants.RIGHT);

        BottomPanel.applyStyle(p);

        /*
         * parallel transfer
         */
        p = new JPanel(new MigLayout("ins 0,wrap 1"));
        add(p, "hidemode 2,sizegroup size");
        settingsComponents.add(p);
        p.add(l = new JLabel(TranslationKeys.TRANSFERCONTENTTOOLBAR_PARALLEL_TRANSFERS.translate()), "gaptop 5");
        l.setForeground(ColorKeys.PRIMARY);

        l.setFont(l.getFont().deriveFont(Font.BOLD));
        l.setVerticalTextPosition(SwingConstants.BOTTOM);
        l.setHorizontalTextPosition(SwingConstants.CENTER);

        // Range 1 to 10, step 1; the initial 3 is replaced with the controller value further down.
        p.add(parallelDownloadsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 10, 1)), "growx,pushx");

        p.add(parallelUploadsSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 10, 1)), "growx,pushx");

        BottomPanel.applyStyle(p);

        /*
         * | separator between parallels and maxspeed
         */
        JSeparator s;
        // Vertical divider spanning the settings rows, between the parallel counts and the speed
        // limits.
        add(s = new JSeparator(SwingConstants.VERTICAL), "span y, pushy, growy,gaptop 8,gapbottom 3");
        settingsComponents.add(s);
        /*
         * max speed
         */
        p = new JPanel(new MigLayout("ins 0,wrap 1"));
        add(p, "hidemode 2,sizegroup size");
        settingsComponents.add(p);

        p.add(l = new JLabel(TranslationKeys.TRANSFERCONTENTTOOLBAR_MAXIMUM_TRANSFERSPEED.translate()), "shrinky,gaptop 5");
        l.setForeground(ColorKeys.PRIMARY);
        l.setFont(l.getFont().deriveFont(Font.BOLD));
        l.setVerticalTextPosition(SwingConstants.BOTTOM);
        l.setHorizontalTextPosition(SwingConstants.CENTER);

        // Starts at 0; the spinner gets the size formatter defined below.
        p.add(maxDownloadSpeedSpinner = new JSpinner(new SpinnerFilesizeModel(0, 0, 100000000)), "growx,pushx");

        // One formatter factory is shared by both speed spinners, so both parse and display limits
        // the same way.
        DefaultFormatterFactory factory = new DefaultFormatterFactory(new JFormattedTextField.AbstractFormatter() {

            private static final long serialVersionUID = 7808117078307243989L;

            public Object stringToValue(String text) throws ParseException {
                // The parsed size is cast to int and negatives become 0.
                return Math.max(0, (int) SizeFormatter.getSize(text));
            }

            public String valueToString(Object text) throws ParseException {
                // A limit of 0 or less displays as "unlimited"; e.g. 0 shows "unlimited", any
                // positive value a formatted size plus "/s".
                if (((Integer) text).longValue() <= 0) { return "unlimited"; }
                return SizeFormatter2.formatSize(((Integer) text).longValue()) + "/s";
            }
        });
        ((JSpinner.DefaultEditor) maxDownloadSpeedSpinner.getEditor()).getTextField().setFormatterFactory(factory);
        p.add(maxUploadSpeedSpinner = new JSpinner(new SpinnerFilesizeModel(0, 0, 100000000)), "growx,pushx");
        settingsComponents.add(maxUploadSpeedSpinner);

        ((JSpinner.DefaultEditor) maxUploadSpeedSpinner.getEditor()).getTextField().setFormatterFactory(factory);

        parallelDownloadsSpinner.setToolTipText(TranslationKeys.TRANSFERCONTENTTOOLBAR_TOOLTIP_PARALELLDOWNLOADS.translate());
        parallelUploadsSpinner.setToolTipText(TranslationKeys.TRANSFERCONTENTTOOLBAR_TOOLTIP_PARALLELUPLOADS.translate());
        maxUploadSpeedSpinner.setToolTipText(TranslationKeys.TRANSFERCONTENTTOOLBAR_TOOLTIP_MAXUPLOADSPEED.translate());
        maxDownloadSpeedSpinner.setToolTipText(TranslationKeys.TRANSFERCONTENTTOOLBAR_TOOLTIP_MAXDOWNLOADSPEED.translate());

        BottomPanel.applyStyle(p);
        // Seeding happens before the change listeners are attached, so loading these values does
        // not call the controller setters back.
        parallelDownloadsSpinner.setValue(TransferController.getInstance().getMaxRunningDownloads());

        maxDownloadSpeedSpinner.setValue(TransferController.getInstance().getIncomingLimit());
        parallelUploadsSpinner.setValue(TransferController.getInstance().getMaxRunningUploads());

        maxUploadSpeedSpinner.setValue(TransferController.getInstance().getOutgoingLimit());
        BottomPanel.applyStyle((Component) parallelDownloadsSpinner);
        BottomPanel.applyStyle((Component) maxDownloadSpeedSpinner);
        BottomPanel.applyStyle((Component) parallelUploadsSpinner);
        BottomPanel.applyStyle((Component) maxUploadSpeedSpinner);
        // Each spinner change goes straight to the controller; the casts rely on the models
        // holding Integer values.
        parallelDownloadsSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                TransferController.getInstance().setMaxRunningDownloads((Integer) parallelDownloadsSpinner.getValue());
            }

        });
        maxDownloadSpeedSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                TransferController.getInstance().setIncomingLimit((Integer) maxDownloadSpeedSpinner.getValue());
            }

        });
        parallelUploadsSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                TransferController.getInstance().setMaxRunningUploads((Integer) parallelUploadsSpinner.getValue());
            }

        });
        maxUploadSpeedSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                TransferController.getInstance().setOutgoingLimit((Integer) maxUploadSpeedSpinner.getValue());
            }

        });

    }

}
