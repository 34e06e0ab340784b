/*
 * Account module tab: places the account sidebar and a fixed-height info toolbar panel, which
 * wraps a scroll pane, side by side in a persistent split pane. The constructor registers itself
 * as the static instance, and activating the tab refreshes the shared premium details panel.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.toolbar.PersistentSplitPane;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.gui.toolbar.ToolbarPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.account.gui.sidebar.AccountSideBar;

import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;

/**
 * Das Panel worauf alle Components gesetzt werden
 * 
 * 
 */
public class AccountModulePanel extends TabPage {

    private static final long serialVersionUID = -3069380152010955904L;

    private final PersistentSplitPane accountPanel;

    private JScrollPane scrollPane;

    private final ToolbarPanel infoPanel;

    /**
     * Set by the constructor, so getInstance returns null until a panel has been built, and the
     * most recently built one after that.
     */
    private static AccountModulePanel instance;

    public static AccountModulePanel getInstance() {
        return instance;
    }

    public AccountModulePanel() {
        super();
        setLayout(new MigLayout("ins 0 5 5 5,wrap 1", "[fill,grow]", "[grow,fill]0[shrink]"));

        setInstance(this);
        setToolTipText(TranslationKeys.ACCOUNTMODULEGUI_MODULES_ACCOUNT_GUI_ACCOUNTMODULEGUI_TOOLTIP.translate());

        // scrollPane is assigned inside the argument list, so the pane handed to ToolbarPanel is
        // the one that gets the border below; height 80! fixes the info panel at 80 px.
        infoPanel = new ToolbarPanel("height 80!", scrollPane = new JScrollPane(), null, null);

        accountPanel = new PersistentSplitPane(AccountSideBar.getInstance(), infoPanel);

        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().darker().darker()));
        infoPanel.setScrollVisible(false);
        add(accountPanel);

    }

    @Override
    public ImageIcon getIcon() throws IOException {
        return ImageProvider.getImageIcon("applications-system", 32, 32, true);
    }

    @Override
    public String getTitle() {
        return TranslationKeys.ACCOUNTMODULEGUI_GUI_MODULES_ACCOUNTMODULEGUI_GETLABEL.translate();
    }

    public ToolbarPanel getInfoPanel() {
        return infoPanel;
    }

    private static void setInstance(AccountModulePanel instance) {
        AccountModulePanel.instance = instance;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void onActivate() {
        // Activation and deactivation switch setAlwaysSelect on and off as a pair, and activation
        // also reloads the account details.
        MainTabbedPane.getInstance().setAlwaysSelect(true);
        AccountDetailsPremiumPanel.getInstance().refreshView();
    }

    @Override
    public void onDeactivate() {
        MainTabbedPane.getInstance().setAlwaysSelect(false);
    }

}
