/*
 * Fills the sidebar's right-click menus. Empty space offers adding an account. A node offers add
 * and remove, after first selecting the row under the pointer.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.modules.account.sidebar.AddAccountAction;
import com.talmevex.rsmanager.modules.account.sidebar.RemoveAccountAction;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class SideBarTreePopupListener extends TreePopupListener {

    private final SideBarTree tree;

    public SideBarTreePopupListener(final SideBarTree tree) {
        super(tree);
        this.tree = tree;
    }

    @Override
    protected JPopupMenu createPopup(final JPopupMenu root, final MouseEvent evt) {

        root.add(new AddAccountAction(16));

        return root;

    }

    @Override
    protected JPopupMenu createNodePopup(final JPopupMenu root, final MouseEvent evt, final Object lastpath) {
        // The row under the pointer is selected first, so the selection listener shows that node
        // and the remove action works on it instead of the earlier selection.
        this.tree.setSelectionRow(this.tree.getRowForLocation(evt.getX(), evt.getY()));

        root.add(new AddAccountAction(16));
        root.add(new RemoveAccountAction(18));
        return root;
    }

}
