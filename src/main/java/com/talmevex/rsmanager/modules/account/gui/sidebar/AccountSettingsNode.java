/*
 * Shows a per-account settings entry in the sidebar, with an icon, a translated title and a panel.
 * The panel belongs to the account found one level above this node in the selected tree path.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.AccountDetailsPremiumPanel;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class AccountSettingsNode extends SideBarNode {

    @Override
    public Icon getIcon() {
        // If the image cannot be loaded, the error is logged and null is returned, so the node is
        // drawn without an icon.
        try {
            return ImageProvider.getImageIcon("account_details", 20, 20, true);
        } catch (IOException e) {
            Log.exception(e);
        }
        return null;
    }

    @Override
    public String getTitle() {
        return TranslationKeys.ACCOUNTSETTINGS_MODULES_ACCOUNT_GUI_SIDEBAR_ACCOUNTSETTINGS.translate();
    }

    @Override
    public JComponent getPanel(TreePath parents) {

        // the account node is the parent of this settings node
        AccountController accountRoot = (AccountController) parents.getPathComponent(parents.getPathCount() - 2);
        // The shared details panel is filled for this account before it is returned, so every
        // caller gets the same single instance.
        AccountDetailsPremiumPanel.getInstance().createLabel(accountRoot);
        return AccountDetailsPremiumPanel.getInstance();

    }

    /**
     * Selecting this node needs no extra action beyond showing the panel from getPanel.
     */
    @Override
    public void select(TreePath parents) {

    }
}
