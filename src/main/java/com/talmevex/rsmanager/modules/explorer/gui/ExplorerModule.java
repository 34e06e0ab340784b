/*
 * Builds the explorer tab: a persistent split pane with the sidebar on one side and, on the other,
 * the explorer table, info panel and a toolbar holding a search field and a case-sensitivity
 * checkbox. The search field drives a SearchAction button, either at once on Enter or through a
 * one-shot 500 ms timer that is restarted on every other key release, so a search runs only after
 * typing pauses. The same toolbar is handed to BottomPanel. onActivate and onDeactivate change
 * which tabs MainTabbedPane selects on start and clear the bottom panel text.
 */
package com.talmevex.rsmanager.modules.explorer.gui;

import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.gui.toolbar.InfoPanel;
import com.talmevex.rsmanager.gui.toolbar.PersistentSplitPane;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.gui.toolbar.ToolBar;
import com.talmevex.rsmanager.gui.toolbar.ToolbarPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.contacts.ui.RapidContactGui;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.SearchAction;
import com.talmevex.rsmanager.modules.transfer2.TransferModulePanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;

public class ExplorerModule extends TabPage {

    private static final long serialVersionUID = 2344881140105715908L;

    private final JSplitPane splitPane;
    private final JCheckBox caseSensitiveBox;
    /**
     * Stays null unless regexSupported is true when the constructor runs; isRegex tests
     * regexSupported first, so the box is read only while that flag is set.
     */
    private JCheckBox regexBox;
    /**
     * Background of the search field taken before any change, put back on every key release.
     */
    private final Color defaultBackground;
    private final Timer searchTimer;
    /**
     * Read once by the constructor to decide whether the regex checkbox is built and added, and
     * again by isRegex on every search.
     */
    protected boolean regexSupported = false;

    public ExplorerModule() {
        // Single column with wrap 1: the split pane row grows and fills, followed with no gap by a
        // shrinking row; insets are 0 at the top and 5 on the other sides.
        setLayout(new MigLayout("ins 0 5 5 5,wrap 1", "[fill,grow]", "[grow,fill]0[shrink]"));
        setToolTipText(TranslationKeys.EXPLORERMODULEGUI_MODULES_EXPLORER_GUI_EXPLORERMODULEGUI_TOOLTIP.translate());
        ToolBar tool = new ToolBar();
        tool.add(Box.createHorizontalGlue(), "growx,pushx");
        tool.add(new JLabel(TranslationKeys.EXPLORERMODULEGUI_MODULES_EXPLORER_GUI_EXPLORERMODULEGUI_SEARCHLABEL.translate()));

        final JTextField tf;
        tool.add(tf = new JTextField(), "gaptop 1,gapbottom 2,width 100:200:n,height 23!");
        this.defaultBackground = tf.getBackground();
        // The anonymous SearchAction reads the field text and the checkbox states each time it
        // runs, so every click uses their current values rather than those at construction.
        JButton bt = tool.createButton(new SearchAction(tf) {

            private static final long serialVersionUID = 3123631799624036508L;

            @Override
            public String getQuery() {
                return tf.getText();
            }

            @Override
            public boolean isCaseSensitive() {
                return caseSensitiveBox.isSelected();
            }

            @Override
            public boolean isRegex() {
                // True only when regex support is on and the box is ticked; with support off the
                // box is never consulted.
                if (regexSupported && regexBox.isSelected()) return true;
                return false;
            }
        });

        // Search automatically shortly after typing stops
        this.searchTimer = new Timer(500, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                bt.doClick();

            }
        });
        // Non-repeating with a 500 ms initial delay, so each restart pushes the search back again:
        // keys released at 0, 300 and 600 ms fire a single search at about 1100 ms.
        searchTimer.setRepeats(false);
        searchTimer.setInitialDelay(500);
        tf.setToolTipText(TranslationKeys.EXPLORERMODULEGUI_TOOLTIP_SEARCHBUTTON.translate());
        tf.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                // Stopping the timer first means Enter cancels a pending timed search, so the
                // search runs once rather than twice.
                ExplorerModule.this.searchTimer.stop();
                tf.setBackground(ExplorerModule.this.defaultBackground);
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    bt.doClick();
                } else {
                    ExplorerModule.this.searchTimer.restart();
                }

            }
        });
        tf.setToolTipText(TranslationKeys.EXPLORERMODULEGUI_TOOLTIP_TEXTFIELD.translate());
        // Enables the field on the first mouse entry, then unregisters itself so this happens only
        // once.
        tf.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent e) {
                tf.setEnabled(true);
                tf.removeMouseListener(this);
            }
        });
        caseSensitiveBox = new JCheckBox(TranslationKeys.EXPLORERMODULEGUI_ORG_APPWORK_UTILS_SWING_DIALOG_SEARCHDIALOG_CASESENSITIVE.translate());
        caseSensitiveBox.setToolTipText(TranslationKeys.EXPLORERMODULEGUI_TOOLTIP_CASESENSITIVE.translate());
        caseSensitiveBox.setOpaque(false);

        if (regexSupported) {
            regexBox = new JCheckBox(TranslationKeys.EXPLORERMODULEGUI_ORG_APPWORK_UTILS_SWING_DIALOG_SEARCHDIALOG_REGULAREXPRESSION.translate());
            regexBox.setToolTipText(TranslationKeys.EXPLORERMODULEGUI_TOOLTIP_REGULAREXPRESSION.translate());
            regexBox.setOpaque(false);
        }

        tool.add(caseSensitiveBox);
        if (regexSupported) tool.add(regexBox);
        // The sidebar, table and info panel are shared singletons, so this tab shows the same
        // instances that other code reaches through getInstance.
        splitPane = new PersistentSplitPane(SideBar.getInstance(), new ToolbarPanel("height 80!", new JScrollPane(ExplorerTable.getInstance()), InfoPanel.getInstance(), tool));
        BottomPanel.setToolBar(tool);
        add(splitPane);
    }

    @Override
    public ImageIcon getIcon() throws IOException {
        return ImageProvider.getImageIcon("module_explorer", 32, 32, true);
    }

    @Override
    public String getTitle() {
        return TranslationKeys.EXPLORERMODULEGUI_GUI_MODULES_EXPLORERMODULEGUI_GETLABEL.translate();
    }

    @Override
    public void onActivate() {
        // Marks TransferModulePanel and RapidContactGui for selection on start and clears any text
        // left in the bottom panel.
        MainTabbedPane.getInstance().setSelectOnStart(TransferModulePanel.class, true);
        MainTabbedPane.getInstance().setSelectOnStart(RapidContactGui.class, true);
        BottomPanel.getInstance().setText((String) null);
    }

    @Override
    public void onDeactivate() {
        // Unmarks TransferModulePanel while RapidContactGui stays marked, and clears the bottom
        // panel text.
        MainTabbedPane.getInstance().setSelectOnStart(TransferModulePanel.class, false);
        MainTabbedPane.getInstance().setSelectOnStart(RapidContactGui.class, true);
        BottomPanel.getInstance().setText((String) null);
    }

}
