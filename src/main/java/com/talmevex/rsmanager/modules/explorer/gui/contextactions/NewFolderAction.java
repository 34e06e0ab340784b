/*
 * Asks the user for a folder name and creates that folder under the given parent as an RfsQueue
 * job. The name dialog only accepts letters, digits, dots, hyphens and underscores, and a
 * cancelled or empty answer ends the action. When the action was built for the explorer tree, the
 * job selects the new folder there by building its tree path. isEnabled checks both the parent and
 * the folder currently shown by the explorer table.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.filesystem.RfsQueueAction;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.ExplorerTree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.InputDialogLimited;

public class NewFolderAction extends AbstractAction {

    private static final long serialVersionUID = -6281084859917553651L;

    private JComponent        caller;
    private RfsFolder         parent;

    public NewFolderAction(JComponent caller, RfsFolder parent) {
        super(TranslationKeys.NEWFOLDERACTION_NEWFOLDERACTION.s());
        this.caller = caller;
        this.parent = parent;
    }

    @Override
    public boolean isEnabled() {
        // The table's current folder is read on every call, so the enabled state follows what the
        // table shows rather than only the parent given at construction.
        final RfsFolder dir = ExplorerTable.getInstance().getModel().getCurrentDirectory();
        // Disabled when isFolderInTrash returns true for the parent or for the folder shown in the
        // table, or when the table shows no folder.
        if (parent != null && parent.getOwner().isFolderInTrash(parent)) return false;
        if (dir == null || dir.getOwner().isFolderInTrash(dir)) return false;

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        InputDialogLimited dialog = new InputDialogLimited(

        0,

        APPWORKUTILS.DIALOG_INPUT_TITLE.s(),

        TranslationKeys.NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME_TITLE.s(),

        TranslationKeys.NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME.s(),

        Dialog.getIconByText(TranslationKeys.NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME_TITLE.s()),

        null,

        null,

        100,

        Pattern.compile("[a-zA-Z0-9\\.\\-\\_]+"));

        String name = (String) Dialog.getInstance().showDialog(dialog);

        // The dialog returns null when cancelled, and an empty name is treated the same way.
        if (name == null || name.length() == 0) { return; }

        RfsQueueAction<Object, RfsFolderException> item = new RfsQueueAction<Object, RfsFolderException>() {

            @Override
            protected Object run() throws RfsFolderException {
                RfsFolder dir = parent.createSubFolder(name);
                if (caller instanceof ExplorerTree) {
                    // Walks from the new folder up through getParent until it reaches null,
                    // inserting each folder at the front so the path runs from the top folder
                    // down, and leaves virtual folders out: for folder c created in b under a, the
                    // path is [a, b, c].
                    ArrayList<RfsFolder> path = new ArrayList<RfsFolder>();
                    loop: do {
                        if (dir == null) break loop;
                        if (!(dir instanceof RfsVirtualFolder)) path.add(0, dir);
                        dir = dir.getParent();

                    } while (true);
                    ((ExplorerTree) caller).setSelectionPath(new TreePath(path.toArray(new Object[] {})));

                }

                return null;
            }

        };

        try {
            RfsQueue.getInstance().add(item);
        } catch (RfsFolderException e1) {
        }

    }

}
