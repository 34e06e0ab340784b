/*
 * Restores items from the trash. Given a root folder, it works on that folder's whole trash and is
 * enabled only when the trash is not empty. Otherwise it works on the given nodes, handling each
 * folder on its own and passing the files together in one batch call.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.logging.Log;

public class UndeleteAction extends AbstractAction {

    private static final long         serialVersionUID = -1595713671031287455L;

    private ArrayList<TreeNode> objects;

    /**
     * A non-null value selects the whole-trash mode; isEnabled and actionPerformed then ignore the
     * node list.
     */
    private RootFolder                rootNode;

    public UndeleteAction(ArrayList<TreeNode> objs, RootFolder undeleteAll) {
        this.objects = objs;
        this.rootNode = undeleteAll;
        if (undeleteAll != null) {
            putValue(NAME, TranslationKeys.UNDELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_UNDELETEACTION_UNDELETEALL.translate());
        }
        else {
            putValue(NAME, TranslationKeys.UNDELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_UNDELETEACTION_UNDELETE.translate());
        }
    }

    public boolean isEnabled() {
        // The trash folder is cast to RfsTrashFolder, and the action is enabled only while that
        // folder holds something.
        if (rootNode != null) { return !((RfsTrashFolder) rootNode.getTrashFolder()).isEmpty(); }

        if (objects == null || objects.size() == 0) return false;
        return true;

    }

    public void actionPerformed(ActionEvent e) {
        try {
            // In whole-trash mode a single call on the trash folder does the work, and the method
            // returns without looking at the node list.
            if (rootNode != null) {
                ((RfsTrashFolder) rootNode.getTrashFolder()).pruneEmptyParents();

                return;
            }

            if (objects == null || objects.size() == 0) return;
            ArrayList<RfsFolder> directories = new ArrayList<RfsFolder>();
            ArrayList<RfsFile> files = new ArrayList<RfsFile>();
            // Nodes that are neither RfsFolder nor RfsFile are skipped; a selection made only of
            // such nodes ends at the next check.
            for (TreeNode obj : objects) {
                if (obj instanceof RfsFolder) directories.add((RfsFolder) obj);
                else if (obj instanceof RfsFile) files.add((RfsFile) obj);
            }
            if (directories.size() == 0 && files.size() == 0) return;
            if (directories.size() != 0) {
                for (RfsFolder dir : directories) {
                    dir.pruneEmptyParents();
                }
            }
            if (files.size() != 0) {

                // All files go to purgeFiles together in one call, after every folder has been
                // handled.
                RfsFile.purgeFiles(files);

            }

        }
        catch (RfsFolderException e1) {
            // An exception from any folder stops the loop, leaving the remaining folders and all
            // files untouched; it is only logged.
            Log.exception(e1);

        }
    }

}
