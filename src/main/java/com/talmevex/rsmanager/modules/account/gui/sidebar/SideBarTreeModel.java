/*
 * Serves as both the root object and the TreeModel of the account sidebar. Two fixed category keys
 * sit under the root, and the account list hangs under the second one. Account events add or
 * remove controllers and then rebuild the tree. The rebuild saves and restores the tree's
 * expansion and selection state around a structure-changed event. If the selected account is gone,
 * the selection moves to the Accounts category.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountEvent;
import com.talmevex.rsmanager.controlling.accounts.AccountListener;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.TreeModelStateSaver;

public class SideBarTreeModel implements AccountListener, TreeModel {

    protected EventListenerList treeListeners;

    /**
     * Kept in arrival order. ArrayList allows duplicates, so adding the same controller twice
     * shows it twice.
     */
    private final ArrayList<AccountController> accountNodes;

    private final ArrayList<TranslationKeys> rootNodes;

    public SideBarTreeModel() {
        this.treeListeners = new EventListenerList();
        accountNodes = new ArrayList<AccountController>();

        // Registered once per model instance for the lifetime of the account event source.
        AccountController2.getInstance().getEvents().addListener(this);
        // The order matters: index 1 must be Accounts, because getChildCount and getIndexOfChild
        // use rootNodes.get(1) as the parent of the accounts.
        rootNodes = new ArrayList<TranslationKeys>();
        rootNodes.add(TranslationKeys.ACCOUNTSIDEBARTREEMODEL_GENERAL);
        rootNodes.add(TranslationKeys.ACCOUNTSIDEBARTREEMODEL_ACCOUNTS);

    }

    public void addTreeModelListener(final TreeModelListener l) {
        this.treeListeners.add(TreeModelListener.class, l);
    }

    /**
     * Needs AccountSideBar.getInstance() to return the tree that shows this model, so it is only
     * meaningful once the sidebar exists.
     */
    private void reloadModel() {

        TreeModelStateSaver saver = new TreeModelStateSaver(AccountSideBar.getInstance().getTree());
        saver.save();

        final Object[] listeners = this.treeListeners.getListenerList();
        TreeModelEvent eventObj = new TreeModelEvent(this, new TreePath(getRoot()));
        // EventListenerList stores [type, listener] pairs. Stepping back by two from the last pair
        // visits each listener in reverse order of adding.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(eventObj);
            }
        }

        try {
            // Restoring after the structure event brings the expansion and selection back on the
            // rebuilt rows.
            saver.restore();
            TreePath[] selectedPathes = saver.getSelectedPathes();

            if (selectedPathes == null || selectedPathes.length <= 0) return;
            // select the accounts node if the selected object no longer exists
            if (selectedPathes[0].getLastPathComponent() instanceof AccountController && !AccountController2.getInstance().getAccounts().contains(selectedPathes[0].getLastPathComponent())) {
                // Only the first selected path is checked. A removed account is replaced by the
                // Accounts category, so the listener shows the overview table.
                AccountSideBar.getInstance().getTree().setSelectionPath(new TreePath(new Object[] { this, TranslationKeys.ACCOUNTSIDEBARTREEMODEL_ACCOUNTS }));
            }

        } catch (Throwable e) {
            Log.exception(Level.WARNING, e);
        }
    }

    /**
     * The root gives categories. Any category key as parent gives accounts, even General, but
     * General reports zero children, so a JTree never asks for them. A bad index is logged and
     * null is returned.
     */
    public Object getChild(final Object parent, final int index) {
        try {

            if (parent == getRoot()) { return rootNodes.get(index); }

            if (!(parent instanceof TranslationKeys)) {

            return null; }

            return accountNodes.get(index);
        } catch (Exception e) {
            Log.exception(Level.WARNING, e);
        }
        return null;

    }

    public int getChildCount(final Object parent) {
        if (parent == getRoot()) return rootNodes.size();
        // Compared by identity with the Accounts key, so only that category has children.
        if (parent == rootNodes.get(1)) return accountNodes.size();
        return 0;
    }

    public int getIndexOfChild(final Object parent, final Object child) {
        if (parent == getRoot()) return rootNodes.indexOf(child);
        if (parent == rootNodes.get(1)) return accountNodes.indexOf(child);

        return -1;
    }

    public Object getRoot() {
        return this;
    }

    /**
     * A node with no children counts as a leaf. This includes the Accounts category while the
     * account list is empty.
     */
    public boolean isLeaf(final Object node) {

        if (getChildCount(node) == 0) return true;
        return false;
    }

    public void onAccountEvent(final AccountEvent event) {

        switch (event.getEventID()) {

        // Event 0 adds the parameter as a new account. Event 1 removes its first match. Any other
        // ID is ignored and the tree is not rebuilt.
        case 0:
            this.accountNodes.add((AccountController) event.getParameter());
            this.reloadModel();
            break;
        case 1:
            this.accountNodes.remove(event.getParameter());
            this.reloadModel();
            break;
        default:
            break;
        }
    }

    public void removeTreeModelListener(final TreeModelListener l) {
        this.treeListeners.remove(TreeModelListener.class, l);
    }

    /**
     * Editing node values is not supported, so changes from the tree are dropped.
     */
    public void valueForPathChanged(final TreePath path, final Object newValue) {
    }
}
