/*
 * Turns a double press on an explorer table row into navigation. The row under the pointer is
 * resolved through the table model, and only folder nodes are passed to the sidebar singleton for
 * selection; files and other nodes are ignored.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DirectoryDoubleClickListener extends MouseAdapter {
    private ExplorerTable table = null;

    public DirectoryDoubleClickListener(final ExplorerTable tab) {
        table = tab;

    }

    @Override
    public void mousePressed(final MouseEvent e1) {

        // The check runs in mousePressed, so it acts on the second press rather than on the
        // release or the click.
        if (e1.getClickCount() == 2) {

            final int row = table.rowAtPoint(e1.getPoint());
            final TreeNode obj = (TreeNode) table.getModel().getObjectbyRow(row);
            if (obj instanceof RfsFolder) {
                final RfsFolder dir = (RfsFolder) obj;
                SideBar.getInstance().selectDir(dir);
            }

        }
    }

}
