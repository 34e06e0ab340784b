/*
 * Wraps one tree node in a Swing action labelled from a translation key. Running it passes the
 * node to TransferController.replaceFile only when it is a plain RfsFile, and isEnabled gates the
 * menu entry on the node's type, its trash state and the account's anti-hack key.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * Replaces the content of one remote file through the transfer controller.
 */
public class ReplaceAction extends AbstractAction {

    private static final long serialVersionUID = -6281084859917553651L;

    /**
     * Fixed at construction and may be null; isEnabled then returns false, and actionPerformed
     * returns early because null fails the instanceof check.
     */
    private final TreeNode node;

    public ReplaceAction(MouseEvent e,TreeNode obj) {
        super(TranslationKeys.RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_REPLACEACTION_REPLACEACTION.translate());

        this.node = obj;

    }

    public void actionPerformed(ActionEvent e) {
       // Only plain remote files qualify; transfer entries and folders are ignored.
       if(!(node instanceof RfsFile)||node instanceof TransferFile)return;
        RfsFile file = (RfsFile) node;

           TransferController.replaceFile(file, null);

    }

    /**
     * Same enablement rules as the rename actions.
     */
    public boolean isEnabled() {
        if (node == null) return false;
        if (node instanceof RfsVirtualFolder) return false;
        if (node instanceof RfsFile) { if (((RfsFile) node).getOwner().isFileInTrash((RfsFile) node)) return false; }

        if (node instanceof RfsFolder) { if (((RfsFolder) node).getOwner().isFolderInTrash((RfsFolder) (node))) return false; }
        // Reached only by nodes that passed the trash checks, and it dereferences the owner's
        // account, so a non-null node needs a non-null owner here.
        if (node.getOwner().getAccount().getApi().isAntiHackEnabled()) { if(node.getOwner().getAccount().getApi().getAntiHackKey()==null)return false; }
        return true;
    }

}
