/*
 * Edits a single remote file through TransferController.editFile; running it does nothing for
 * folders or transfer entries.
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

public class RenameAction extends AbstractAction {

    private static final long serialVersionUID = -6281084859917553651L;

    private final TreeNode    item;

    public RenameAction(MouseEvent e, TreeNode obj) {
        super(TranslationKeys.RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_EDITACTION_EDITACTION.s());
        this.item = obj;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Matches the isEnabled rules for type, so only a plain file reaches editFile.
        if (item instanceof RfsFile && !(item instanceof TransferFile)) {

            RfsFile file = (RfsFile) item;

            TransferController.editFile(file);

        }

    }

    @Override
    public boolean isEnabled() {
        // The checks run in order. The action is off for a null item, a virtual folder, a file in
        // the trash, a folder, a transfer entry, or an account whose API has anti-hack enabled but
        // no anti-hack key. Any other node enables it.
        if (item == null) return false;

        else if (item instanceof RfsVirtualFolder) return false;

        else if (item instanceof RfsFile && ((RfsFile) item).getOwner().isFileInTrash((RfsFile) item)) return false;

        else if (item instanceof RfsFolder) return false;

        else if (item instanceof TransferFile) return false;

        else if (item.getOwner().getAccount().getApi().isAntiHackEnabled() && item.getOwner().getAccount().getApi().getAntiHackKey() == null) return false;

        return true;
    }

}
