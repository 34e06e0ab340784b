/*
 * Builds the transfer module tab: a persistent split pane with the transfer sidebar on one side
 * and, on the other, a toolbar panel holding the settings toolbar and a content panel with the
 * scrollable transfer table above a bandwidth strip of two graphs. A repeating Swing timer shows
 * that strip only while the transfer controller reports at least one download or upload transfer.
 * The panel also listens to the controller's event sender; on event id 100, and only once the app
 * state machine has passed the init-complete state, it asks the main tabbed pane to select this
 * module.
 */
package com.talmevex.rsmanager.modules.transfer2;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.gui.toolbar.PersistentSplitPane;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.gui.toolbar.ToolBar;
import com.talmevex.rsmanager.gui.toolbar.ToolbarPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ModuleEvent;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadListener;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.sidebar.TransferSideBar;
import com.talmevex.rsmanager.modules.transfer.table.TransferTable;

import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.Graph;

/**
 * Module tab that shows all transfers
 */
public class TransferModulePanel extends TabPage implements RemoteUploadListener {
    private static final long  serialVersionUID = 5568397145044914153L;
    /**
     * Split between the sidebar and the table area; assigned once in the constructor.
     */
    private final PersistentSplitPane  moduleView;
    /**
     * Assigned in createContentPanel and read by the refresh timer there, which toggles its
     * visibility.
     */
    private JPanel             bandwidthPanel;
    private javax.swing.Timer  refreshTimer;

    public TransferModulePanel() {

        // One column that fills and grows; the first row grows with the split pane.
        this.setLayout(new MigLayout("ins 0 5 5 5,wrap 1", "[fill,grow]", "[grow,fill]0[shrink]"));
        ToolBar tool = new TransferSettingsPanel();
        this.setToolTipText(TranslationKeys.TRANSFERMODULEGUI_VIEW_AND_MANAGE_ALL_UPLOADS_DOWNLOADS_AND_REMOTE_UPLOADS.translate());
        // createContentPanel runs here, so the bandwidth graphs and their timer start while the
        // tab is being built.
        moduleView = new PersistentSplitPane(TransferSideBar.getInstance(), new ToolbarPanel(null, createContentPanel(new JScrollPane(TransferTable.getInstance())), null, tool));

        this.add(moduleView);
        // Registering here lets onEvent bring this tab to the front when the controller fires.
        TransferController.getInstance().getEventSender().addListener(this);

    }

    /**
     * Returns the icon of the transfer module
     */
    @Override
    public ImageIcon getIcon() throws IOException {
        return ImageProvider.getImageIcon("module_transfer", 32, 32, true);
    }

    /**
     * Returns the label of the transfer module
     */
    @Override
    public String getTitle() {
        return TranslationKeys.TRANSFERMODULEGUI_GUI_MODULES_TRANSFERMODULEGUI_GETLABEL.translate();
    }

    /**
     * Creates the ContentPanel
     * 
     * @return Returns the created JComponent
     */
    private JComponent createContentPanel(JScrollPane jScrollPane) {
        // Zero gaps so the table and the bandwidth strip sit flush, table in the first row and
        // strip in the second.
        JPanel ret = new JPanel(new MigLayout("ins 0", "[]0[]", "[]0[]"));
        jScrollPane.setBorder(null);

        ret.add(jScrollPane, "pushy,growy,spanx,pushx,growx");
        bandwidthPanel = new JPanel(new MigLayout("ins 0 5 0 0", "[]", "[]5[]5[]5[]"));

        // hidemode 3 removes the hidden strip from layout so the table takes the full height;
        // height 22! fixes the strip's height while shown.
        ret.add(bandwidthPanel, "spanx,pushx,growx,hidemode 3,height 22!");
        // Starts hidden; the timer's first check runs one second later.
        bandwidthPanel.setVisible(false);
        // Lines on left, right and bottom only, two shades darker than the panel background, so
        // the strip closes off the table's frame.
        bandwidthPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, bandwidthPanel.getBackground().darker().darker()));

        try {
            /*
             * upload
             */
            bandwidthPanel.add(new JLabel(TranslationKeys.TRANSFERMODULEGUI_UPLOAD.translate(), ImageProvider.getImageIcon("upload", 20, 20, true), SwingConstants.LEFT), "split 2 ,gapleft 3,shrinkx");
        } catch (IOException e) {
            // A failed icon load only drops this label; the graphs below are still added.
            Log.exception(e);
        }
        final Graph upload = new Graph() {

            private static final long serialVersionUID = -5093469723383907679L;

            public int getValue() {
                // Negative usage values are clamped to 0 before the cast to int.
                return (int) Math.max(0, TransferController.getInstance().getBandwidthManager().getOutgoingBandwidthUsage());
            }

        };
        // Both graphs use the same two colors, primary at alpha 40 and secondary at alpha 20.
        upload.setColorA(ColorKeys.withAlpha(ColorKeys.PRIMARY, 40));
        upload.setColorB(ColorKeys.withAlpha(ColorKeys.SECONDARY, 20));

        bandwidthPanel.add(upload, "growx,pushx,height 20!,gapleft 5");
        try {
            /*
             * download
             */
            bandwidthPanel.add(new JLabel(TranslationKeys.TRANSFERMODULEGUI_DOWNLOAD.translate(), ImageProvider.getImageIcon("download", 20, 20, true), SwingConstants.LEFT), "split 2 ,gapleft 2, shrinkx");
        } catch (IOException e) {
            Log.exception(e);
        }
        // Left line separates the upload graph from its label.
        upload.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, bandwidthPanel.getBackground().darker().darker()));

        final Graph download = new Graph() {

            private static final long serialVersionUID = 3192560951481668864L;

            public int getValue() {
                return (int) Math.max(0, TransferController.getInstance().getBandwidthManager().getIncommingBandwidthUsage());
            }

        };
        download.setColorA(ColorKeys.withAlpha(ColorKeys.PRIMARY, 40));
        download.setColorB(ColorKeys.withAlpha(ColorKeys.SECONDARY, 20));

        bandwidthPanel.add(download, "growx,pushx,height 20!,gapleft 5,gapright 5");
        download.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, bandwidthPanel.getBackground().darker().darker()));
        // Graphs start only after colors and borders are set.
        upload.start();
        download.start();
        // Every 5 seconds: if both the download list and the upload transfer list are empty the
        // strip is hidden, otherwise shown; for example 0 downloads and 2 uploads makes it
        // visible.
        refreshTimer = new javax.swing.Timer(5000, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                if (TransferController.getInstance().getDownloads().size() == 0 && TransferController.getInstance().getUploadTransfers().size() == 0) {
                    if (TransferController.getInstance().getDownloads().size() == 0 && TransferController.getInstance().getUploadTransfers().size() == 0) {
                        bandwidthPanel.setVisible(false);
                    }
                    return;
                }
                bandwidthPanel.setVisible(true);

            }
        });
        refreshTimer.setRepeats(true);
        refreshTimer.setInitialDelay(1000);

        refreshTimer.start();

        return ret;
    }

    @Override
    public void onActivate() {
        // Entering or leaving the tab clears the bottom panel text.
        BottomPanel.getInstance().setText((String) null);
    }

    @Override
    public void onDeactivate() {
        BottomPanel.getInstance().setText((String) null);
    }

    @Override
    public void onEvent(ModuleEvent event) {

        // Only event id 100 is handled; any other id is ignored.
        switch (event.getEventID()) {
        case 100:
            // Events arriving before STATE_RFS_INIT_COMPLETE has been passed do not switch tabs.
            if (AppController.getInstance().getStateMachine().hasPassed(AppController.STATE_RFS_INIT_COMPLETE)) {
                MainTabbedPane.getInstance().selectModuleByClass(TransferModulePanel.class, false);
            }
            break;

        }

    }

}
