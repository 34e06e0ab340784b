/*
 * Renames a tree node through an input dialog. For a root folder the new name is sent as the
 * account's username after a confirmation; for any other node the folder rename is called.
 * isEnabled refuses virtual folders, items in the trash and accounts whose anti-hack protection
 * lacks a key.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.appwork.utils.swing.dialog.Dialog;

public class RenameAction2 extends AbstractAction {

    private static final long serialVersionUID = -6281084859917553651L;

    /**
     * Node chosen when the menu was built; both the rename and the enabling checks work on it.
     */
    private final TreeNode node;

    public RenameAction2(TreeNode obj) {
        super(TranslationKeys.RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_RENAMEACTION_RENAMEACTION.translate());
        this.node = obj;

    }

    public void actionPerformed(ActionEvent e) {

        String newName = Dialog.getInstance().showInputDialog(0,TranslationKeys.RENAMETREEFOLDERACTION_RENAME_NEW_NAME_DIALOG_TITLE.translate(), node.getName());
        // Cancelling (null), keeping the current name or entering an empty string ends the action
        // without any call.
        if (newName == null || newName.equals(node.getName()) || newName.length() == 0) return;
        if (node instanceof com.talmevex.filesystem.RootFolder) {
            // Renaming a root folder changes the account username, so it happens only after the
            // user confirms; declining does nothing.
            if (Dialog.isOK(Dialog.getInstance().showConfirmDialog(32, TranslationKeys.RENAMETREEFOLDERACTION_RENAME_WARNING_ALIAS_CHANGE_TITLE.translate(), TranslationKeys.RENAMETREEFOLDERACTION_RENAME_WARNING_ALIAS_CHANGE_MESSAGE.translate())))
                try {
                    ((com.talmevex.filesystem.RootFolder) node).getAccount().getApi().setUsername(newName);
                }
                catch (Exception e1) {
                    // API failures are shown to the user with the exception message instead of
                    // being thrown.
                    Dialog.getInstance().showMessageDialog(0,TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), e1.getMessage());

                }
        }
        else
        try {
            ((com.talmevex.filesystem.RfsFolder) node).rename(newName);
        }
        catch (RfsFolderException e1) {
            // A failed folder rename is only printed to the error stream; no dialog is shown.
            e1.printStackTrace();
        }

    }

    public boolean isEnabled() {
        // Checked first because every later rule dereferences the node.
        if (node == null) return false;
        if (node instanceof RfsVirtualFolder) return false;
        if (node instanceof RfsFile) { if (((RfsFile) node).getOwner().isFileInTrash((RfsFile) node)) return false; }

        if (node instanceof RfsFolder) { if (((RfsFolder) node).getOwner().isFolderInTrash((RfsFolder) (node))) return false; }
        // With anti-hack protection enabled, renaming needs a stored key; a null key disables the
        // action.
        if (node.getOwner().getAccount().getApi().isAntiHackEnabled()) { if(node.getOwner().getAccount().getApi().getAntiHackKey()==null)return false; }
        return true;
    }

}
