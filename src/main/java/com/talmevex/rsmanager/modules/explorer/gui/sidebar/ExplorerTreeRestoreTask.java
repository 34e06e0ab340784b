/*
 * Reapplies an ExplorerTreeStateSaver's saved expansion and selection on the event thread, and
 * does nothing while the model's root is null or has no children. With no saved selection it still
 * restores expansion and then clears the selection. Any throwable is logged as a warning instead
 * of propagating.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.tree.TreePath;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

class ExplorerTreeRestoreTask extends EDTHelper<Object> {

    final ExplorerTreeStateSaver saver;

    ExplorerTreeRestoreTask(ExplorerTreeStateSaver saver) {
        super();
        this.saver = saver;
    }

    public Object edtRun() {

        try {

        Object root = saver.tree.getModel().getRoot();

        if (root == null || saver.tree.getModel().getChildCount(root) <= 0) { return null; }
        // restore the stored selection if there is one, otherwise clear it
        TreePath[] selectedPathes = saver.getSelectedPathes();
        if (selectedPathes == null || selectedPathes.length == 0) {

            saver.restoreState(root, new ArrayList<>());

            saver.tree.clearSelection();

            return null;

        }

        saver.restoreState(root, new ArrayList<>());

        saver.tree.getSelectionModel().setSelectionPaths(selectedPathes);

        } catch (Throwable e) {
            Log.exception(Level.WARNING, e);
        }

        return null;

    }
};
