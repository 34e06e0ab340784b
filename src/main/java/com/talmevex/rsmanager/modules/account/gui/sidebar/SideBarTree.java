/*
 * A JTree over SideBarTreeModel, with the sidebar popup menu, tooltips turned on and all rows
 * expanded at startup.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.gui.toolbar.SelectionTree;

import javax.swing.ToolTipManager;

public class SideBarTree extends SelectionTree {

    private static final long serialVersionUID = -5081855211724573514L;

    public SideBarTree() {
        super(new SideBarTreeModel());
        addMouseListener(new SideBarTreePopupListener(this));
        setShowsRootHandles(false);
        setLargeModel(false);
        // A height of zero or less lets the renderer size each row.
        setRowHeight(-1);
        // A zero click count means clicks never toggle a row open or closed.
        setToggleClickCount(0);

        ToolTipManager.sharedInstance().registerComponent(this);
        // A non-null tooltip text is needed for the tooltip manager to ask this tree for tooltips.
        setToolTipText("");

        // getRowCount grows as rows open, so the loop also reaches rows it has just revealed and
        // expands every level.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }
}
