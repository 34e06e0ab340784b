/*
 * Lists the nodes of every account root in the explorer table at once. Each top-level folder from
 * ExplorerController is treated as a RootFolder, and its getAllNodes result is appended to one
 * list. The list is sorted with folders first and then case-insensitively by name before it
 * replaces the table content.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class MaximizeGlobalAction extends AbstractAction {

    private static final long serialVersionUID = 91320890334076016L;

    public MaximizeGlobalAction() {
        super();

        try {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("maximize_global", 20, 20, true));
            putValue(Action.SHORT_DESCRIPTION, TranslationKeys.GLOBALACTION_MODULES_EXPLORER_GUI_TOOLBAR_GLOBALACTION.s());
        } catch (IOException e) {
            Log.exception(e);
        }

    }

    public void actionPerformed(ActionEvent e) {
        ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
        // Each entry of getSubFolders must be a RootFolder, or the cast throws. With no roots the
        // table is given an empty list.
        for (RfsFolder dir : ExplorerController.getInstance().getSubFolders()) {
            nodes.addAll(((RootFolder) dir).getAllNodes());
        }
        // folders before files, then by name
        Comparator<TreeNode> comparator = new Comparator<TreeNode>() {

            // Only a folder paired with a file is ordered by type. All other pairs fall through to
            // the name comparison, so nodes from different accounts interleave by name.
            public int compare(TreeNode o1, TreeNode o2) {
                if (o1 instanceof RfsFolder && o2 instanceof RfsFile) return -1;
                if (o2 instanceof RfsFolder && o1 instanceof RfsFile) return 1;
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

        };
        Collections.sort(nodes, comparator);

        ExplorerTable.getInstance().getModel().setContent(nodes, null, true);

    }

}
