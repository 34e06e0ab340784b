/*
 * Tree state saver for the explorer tree whose restore runs later on the event thread through
 * ExplorerTreeRestoreTask, not inline; save is inherited unchanged.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import javax.swing.JTree;

import org.appwork.utils.swing.TreeModelStateSaver;

class ExplorerTreeStateSaver extends TreeModelStateSaver {
    final ExplorerTree explorerTree;

    ExplorerTreeStateSaver(ExplorerTree explorerTree, JTree tree) {
        super(tree);
        this.explorerTree = explorerTree;
    }

    /**
     * Restores the tree state asynchronously on the EDT.
     */
    @Override
    public void restore() {
        new ExplorerTreeRestoreTask(this).start();
    }
}
