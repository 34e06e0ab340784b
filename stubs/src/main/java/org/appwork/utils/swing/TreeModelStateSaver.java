/* Stand-in for the org.appwork library's TreeModelStateSaver: remembers which nodes of a JTree are expanded and which paths are selected, and applies that again after the model was replaced. */
package org.appwork.utils.swing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeModelStateSaver {

    public final JTree                   tree;
    private final Map<Object, Boolean> expandCache = new HashMap<Object, Boolean>();
    private TreePath[]                 selectedPathes;

    public TreeModelStateSaver(final JTree tree) {
        this.tree = tree;
    }

    public void save() {
        final Object root = this.tree.getModel().getRoot();
        if (root != null) {
            this.saveState(new TreePath(root));
        }
        this.selectedPathes = this.tree.getSelectionPaths();
    }

    private void saveState(final TreePath path) {
        final boolean expanded = this.tree.isExpanded(path);
        this.expandCache.put(path.getLastPathComponent(), expanded);
        if (!expanded) { return; }
        final TreeModel model = this.tree.getModel();
        final Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            this.saveState(path.pathByAddingChild(model.getChild(node, i)));
        }
    }

    public void restore() {
        final Object root = this.tree.getModel().getRoot();
        if (root != null) {
            this.restoreState(root, new ArrayList<Object>());
        }
        if (this.selectedPathes != null) {
            this.tree.getSelectionModel().setSelectionPaths(this.selectedPathes);
        }
    }

    /** expands node (reached through the nodes in path) and its descendants as remembered */
    public void restoreState(final Object node, final ArrayList<?> path) {
        final ArrayList<Object> p = new ArrayList<Object>(path);
        p.add(node);
        final TreeModel model = this.tree.getModel();
        if (p.size() > 1 && !Boolean.TRUE.equals(this.expandCache.get(node))) { return; }
        this.tree.expandPath(new TreePath(p.toArray()));
        for (int i = 0; i < model.getChildCount(node); i++) {
            this.restoreState(model.getChild(node, i), p);
        }
    }

    public TreePath[] getSelectedPathes() {
        return this.selectedPathes;
    }

    public void setSelectedPathes(final TreePath[] paths) {
        this.selectedPathes = paths;
    }

    public Map<Object, Boolean> getExpandCache() {
        return this.expandCache;
    }
}
