/*
 * Renders sidebar tree nodes with one shared label and chooses icon and text by node type. Nodes
 * without an owning root are drawn blank. Trash folders show a translated name and an empty or
 * full trash icon, and other folders show their name with the account's icon. Transfer files get a
 * virtual icon, and anything else gets a system icon looked up by file extension.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Component;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.appwork.utils.Files;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.renderer.RenderLabel;

/**
 * This tree cellrenderer renders the sidebartree nodes depending on their types
 *
 */
public class SideBarTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = -5287503961236377252L;

    /**
     * Returned for every cell, so each call overwrites the text and icon set by the call before.
     */
    private final RenderLabel label = new RenderLabel();

    private final String trashText;
    private final Icon emptyTrashIcon;
    private final Icon fullTrashIcon;
    private final Icon virtualIcon;

    /**
     * Icons and the trash text are loaded once per renderer.
     */
    public SideBarTreeCellRenderer() throws IOException {
        label.setOpaque(true);
        emptyTrashIcon = ImageProvider.getImageIcon("trash_empty", 16, 16);
        fullTrashIcon = ImageProvider.getImageIcon("trash_full", 16, 16);
        trashText = TranslationKeys.SIDEBARTREERENDERER_MODULES_EXPLORER_GUI_SIDEBAR_SIDEBARTREERENDERER_SIDEBARTREERENDERER_TRASH.translate();
        virtualIcon = ImageProvider.getImageIcon("virtual", 20, 20);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // Every value must be a TreeNode; one whose getOwner returns null gets no icon and no
        // text.
        RootFolder root = ((TreeNode) value).getOwner();
        if (root == null) {
            label.setIcon(null);
            label.setText(null);
            return label;
        }

        if (value instanceof RfsFolder) {

            if (value instanceof RfsTrashFolder) {
                // Chosen on each paint, so the icon follows the trash becoming empty or full.
                label.setIcon(((RfsTrashFolder) value).isEmpty() ? this.emptyTrashIcon : this.fullTrashIcon);
            } else {
                label.setIcon(AccountController.getIcon(root.getAccount()));
            }

            if (value instanceof RfsTrashFolder) {
                label.setText(this.trashText);
            } else {
                label.setText(((TreeNode) value).getName());
            }

        } else if (value instanceof TransferFile) {
            label.setIcon(this.virtualIcon);
            label.setText(((TreeNode) value).getName());
        } else {
            // If the icon lookup fails, the error is logged and the text set just before is still
            // shown.
            try {
                label.setText(((TreeNode) value).getName());
                label.setIcon(CrossSystem.getMime().getFileIcon(Files.getExtension(((TreeNode) value).getName()), 16, 16));
            } catch (IOException e) {
                Log.exception(e);
            }

        }
        return label;
    }
}
