/*
 * Draws each sidebar tree row on one shared label. The row can be the model root, the two category
 * keys, or an account. Icons are loaded once when the renderer is built. Accounts are labelled
 * from their API's username and login.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Component;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.swing.renderer.RenderLabel;

public class SideBarCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = -5287503961236377252L;

    private final RenderLabel label;

    private final ImageIcon overviewIcon;

    private final ImageIcon moduleIcon;

    private final ImageIcon generalIcon;

    /**
     * Creates a {@link SideBarCellRenderer}
     * 
     * @throws IOException
     */
    public SideBarCellRenderer() throws IOException {

        // This one label is reused and returned for every row. Each call resets both its icon and
        // its text.
        this.label = new RenderLabel();
        label.setOpaque(true);
        // Any IOException from these loads is thrown out of the constructor. AccountSideBar
        // catches it and logs it.
        this.overviewIcon = ImageProvider.getImageIcon("account_overview", 16, 16, true);
        this.generalIcon = ImageProvider.getImageIcon("applications-system", 16, 16, true);

        this.moduleIcon = ImageProvider.getImageIcon("module_account", 16, 16, true);

    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // The model is the tree's root object, so this branch handles the root row.
        if (value instanceof SideBarTreeModel) {
            this.label.setIcon(this.overviewIcon);
            label.setText(TranslationKeys.ACCOUNTSIDEBARTREERENDERER_MODULES_ACCOUNT_GUI_SIDEBAR_ACCOUNTSIDEBARTREERENDERER_OVERVIEW.translate());
            return label;
        }

        // The General key gets its own icon. Any other category key, such as Accounts, gets the
        // module icon. The text comes from the key's toString.
        if (value instanceof TranslationKeys) {
            if (value == TranslationKeys.ACCOUNTSIDEBARTREEMODEL_GENERAL) {
                label.setIcon(this.generalIcon);
            } else {
                label.setIcon(this.moduleIcon);
            }
            label.setText(value.toString());
            return label;
        }

        // Every value that is not the root or a category key must be an AccountController. Null
        // falls through to the "ERROR" label.
        AccountController root = (AccountController) value;

        if (root != null) {

            label.setIcon(AccountController.getIcon(root));
            try {
                String ret = root.getApi().getUsername();
                // A blank or missing username shows only the login. Otherwise the text reads "name
                // (login)". String.valueOf turns a null login into the text "null".
                if (ret == null || ret.trim().length() == 0) {
                    label.setText(String.valueOf(root.getApi().getAuthLogin()));
                } else
                    label.setText(ret + " (" + root.getApi().getAuthLogin() + ")");
            } catch (Throwable e) {
                // If reading the username throws, the row falls back to showing the login alone.
                label.setText(String.valueOf(root.getApi().getAuthLogin()));
            }

        } else {
            label.setIcon(null);
            label.setText("ERROR");
        }
        return label;
    }
}
