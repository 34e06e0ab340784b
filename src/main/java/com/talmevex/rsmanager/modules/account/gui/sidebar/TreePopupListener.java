/*
 * Opens a context menu on the tree when a mouse button is released. Subclasses fill either a node
 * menu or a general menu, based on the row under the pointer.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.gui.toolbar.SelectionTree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

/**
 * Only mouseReleased acts. The other mouse callbacks are left empty.
 */
abstract public class TreePopupListener implements MouseListener {

    private final SelectionTree tree;

    public TreePopupListener(final SelectionTree owner) {
        this.tree = owner;
    }

    abstract protected JPopupMenu createNodePopup(JPopupMenu menu, MouseEvent evt, Object lastpath);

    abstract protected JPopupMenu createPopup(JPopupMenu menu, MouseEvent evt);

    public void mouseClicked(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }

    public void mousePressed(final MouseEvent e) {

    }

    public void mouseReleased(final MouseEvent e) {
        JPopupMenu popup = null;
        // Checks both the platform popup trigger and the third button, so a right-button release
        // opens a menu even where the trigger is reported on press.
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            // Returns -1 when the pointer is not over a row. getPathForRow then gives null, so obj
            // stays null.
            int row = this.tree.getRowForLocation(e.getX(), e.getY());
            Object obj = null;
            if (this.tree.getPathForRow(row) != null) {
                obj = this.tree.getPathForRow(row).getLastPathComponent();
            }

            // Row 0 is sent to the general menu like empty space. For example, a click on row 2
            // opens the node menu, while a click on row 0 or row -1 opens the general menu.
            if ((obj != null) && (row != -1) && (row != 0)) {
                popup = new JPopupMenu();
                // The subclass fills the given menu and returns the one to show. The menu then
                // opens at the pointer, in tree coordinates.
                popup = createNodePopup(popup, e, obj);
                popup.show(this.tree, e.getPoint().x, e.getPoint().y);
            } else {
                popup = new JPopupMenu();
                popup = createPopup(popup, e);
                popup.show(this.tree, e.getPoint().x, e.getPoint().y);
            }
        }
    }

}
