/*
 * Contract for custom sidebar tree nodes: title, icon, a panel built from the selected path, and a
 * select callback.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

public abstract class SideBarNode {

    public abstract String getTitle();

    public abstract Icon getIcon();

    public abstract JComponent getPanel(TreePath parents);

    public abstract void select(TreePath parents);
}
