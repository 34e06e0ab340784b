/*
 * Shows every node of the account tree that holds the sidebar selection in the explorer table, in
 * a single flat list. The selected node's owner root supplies all of its nodes. These are sorted
 * with folders first and then by name, and the sorted list replaces the table content.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class MaximizeAction extends AbstractAction {

    private static final long serialVersionUID = 91320890334076016L;

    public MaximizeAction() {
        super();

        try {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("maximize", 18, 18, true));
            putValue(Action.SHORT_DESCRIPTION, TranslationKeys.GLOBALACCOUNTACTION_MODULES_EXPLORER_GUI_TOOLBAR_GLOBALACCOUNTACTION.s());

        } catch (IOException e) {
            Log.exception(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Without a selection there is no account to list, so the action does nothing.
        if (SideBar.getInstance().getTree().getSelectionPath() == null) return;
        // The last path component must be a TreeNode, and its owner is the root of the account it
        // belongs to.
        RootFolder root = ((TreeNode) SideBar.getInstance().getTree().getSelectionPath().getLastPathComponent()).getOwner();
        ArrayList<TreeNode> nodes = root.getAllNodes();
        // folders before files, then by name
        Comparator<TreeNode> comparator = new Comparator<TreeNode>() {

            // The two type checks only decide between a folder and a file. For two folders or two
            // files the names decide, ignoring case, so folder "b" sorts before file "A", and file
            // "a" before file "B".
            public int compare(TreeNode o1, TreeNode o2) {
                if (o1 instanceof RfsFolder && o2 instanceof RfsFile) return -1;
                if (o2 instanceof RfsFolder && o1 instanceof RfsFile) return 1;
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

        };
        Collections.sort(nodes, comparator);

        // Passing null and true is the same call the other sidebar actions use to replace the
        // table content with a flat node list.
        ExplorerTable.getInstance().getModel().setContent(nodes, null, true);

    }

}
