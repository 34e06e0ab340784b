package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import com.talmevex.rsmanager.gui.toolbar.SelectionTree;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;

/**
 * Tree UI that widens each row toward the right edge of the enclosing scroll pane.
 */
public class CustomTreeUI extends BasicTreeUI {
    private SelectionTree sideBarTree;

    public CustomTreeUI(SelectionTree sideBarTree) {
        this.sideBarTree = sideBarTree;
    }

    /**
     * Returns the object responsible for determining sizes and placement of
     * nodes. Each node is widened to at least the visible width of the
     * enclosing scroll pane.
     *
     * @return the handler responsible for determining sizes and placement of
     * nodes
     */
    protected AbstractLayoutCache.NodeDimensions createNodeDimensions() {

        return new NodeDimensionsHandler() {

            @Override
            public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size) {
                Rectangle dimensions = super.getNodeDimensions(value, row, depth, expanded, size);

                Container parent = sideBarTree.getParent();
                // Until the tree is placed in a container, the base size is used unchanged.
                if (parent == null) { return dimensions; }

                // The tree's parent must sit inside a JScrollPane, or this cast throws.
                JScrollPane scrollPane = (JScrollPane) parent.getParent();

                // Example: a pane 300 wide and a row at x 40 give at least 250. Wider nodes keep
                // their own width.
                dimensions.width = Math.max(dimensions.width, scrollPane.getWidth() - getRowX(row, depth) - 10);
                return dimensions;
            }
        };
    }

}
