/*
 * Adds a column, hidden by default, that shows a readable description of each file's MIME type and
 * sorts rows by the raw MIME type string; both come from Files.getMimeType applied to the node
 * name. Folders have no type, so they show an empty cell and are sorted as one block at an end of
 * the list.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TreeNode;

import org.appwork.utils.Files;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class MimeColumn extends ExtTextColumn<TreeNode> {
    private static final long serialVersionUID = 4454114674267913637L;

    public MimeColumn(String name, ExtTableModel<TreeNode> table) {
        super(name, table);
        setRowSorter(new ExtDefaultRowSorter<TreeNode>() {

            @Override
            public int compare(TreeNode o1, TreeNode o2) {
                if (o1 instanceof RfsFolder && o2 instanceof RfsFolder) { return 0; }
                // Folders go first when the toggle is on and last when it is off, whichever
                // operand they are.
                if (o1 instanceof RfsFolder) { return this.isSortOrderToggle() ? -1 : 1; }
                if (o2 instanceof RfsFolder) { return this.isSortOrderToggle() ? 1 : -1; }
                // Past the folder checks every node is assumed to be an RfsFile.
                RfsFile file1 = (RfsFile) o1;
                RfsFile file2 = (RfsFile) o2;
                // The operands are swapped, rather than the result negated, to reverse the order.
                if (this.isSortOrderToggle()) {
                    return Files.getMimeType(file1.getName()).compareTo(Files.getMimeType(file2.getName()));
                } else {
                    return Files.getMimeType(file2.getName()).compareTo(Files.getMimeType(file1.getName()));
                }

            }

        });

    }

    @Override
    public boolean isEnabled(TreeNode obj) {
        return true;
    }
    public boolean isDefaultVisible() {
        return false;
    }

    @Override
    public boolean isSortable(TreeNode obj) {
        return true;
    }

    @Override
    protected String getStringValue(TreeNode value) {
        if (value instanceof RfsFolder) { return ""; }

        return CrossSystem.getMime().getMimeDescription(Files.getMimeType(value.getName()));

    }

}
