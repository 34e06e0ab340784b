/*
 * Starts in-place editing of a node's cell in the explorer table. The constructor fixes the cell
 * from the right-click point and the node's row at that moment; actionPerformed briefly makes the
 * name column editable, asks the table to edit that cell, then locks the column again.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTableModel;
import com.talmevex.rsmanager.modules.explorer.gui.columns.NameColumn;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class RenameCellAction extends AbstractAction {

    private static final long      serialVersionUID = -6281084859917553651L;

    private final TreeNode node;

    /**
     * Table column under the mouse when the menu opened, which need not be the name column.
     */
    private final int               column;

    /**
     * Row of the node as looked up when the action is built; this index is used even if the table
     * changes before the action runs.
     */
    private final int               row;

    public RenameCellAction(MouseEvent e,TreeNode obj) {
        super(TranslationKeys.RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_RENAMEACTION_RENAMEACTION.translate());
        this.column = ExplorerTable.getInstance().columnAtPoint(e.getPoint());
        this.row = ExplorerTable.getInstance().getModel().getRowforObject(obj);
        this.node = obj;

    }

    public void actionPerformed(ActionEvent e) {
        ExplorerTableModel mod = ExplorerTable.getInstance().getModel();
        NameColumn column = (NameColumn) mod.getColumnByClass(NameColumn.class);
        // The column is editable only during editCellAt, and the finally block resets it even if
        // editing throws. If the model has no NameColumn, the edit is still attempted.
        try {
            if (column != null) column.setEditable(true);
            ExplorerTable.getInstance().editCellAt(row, this.column);
        }
        finally {
            if (column != null) column.setEditable(false);
        }
    }

    public boolean isEnabled() {
        if (node == null) return false;
        if (node instanceof RfsVirtualFolder) return false;
        // Files in the trash and folders for which isFolderInTrash is true cannot be renamed.
        if (node instanceof RfsFile) { if (((RfsFile) node).getOwner().isFileInTrash((RfsFile) node)) return false; }

        if (node instanceof RfsFolder) { if (((RfsFolder) node).getOwner().isFolderInTrash((RfsFolder) (node))) return false; }
        // With anti-hack protection enabled but no key stored, the action is disabled.
        if (node.getOwner().getAccount().getApi().isAntiHackEnabled()) { if(node.getOwner().getAccount().getApi().getAntiHackKey()==null)return false; }
        return true;
    }

}
