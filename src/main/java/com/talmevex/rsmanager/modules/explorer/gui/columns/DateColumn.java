/*
 * Defines an explorer table column that gives each tree node the date of its last download, read
 * from the file's api record, and leaves the formatting to the ExtDateColumn base.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TreeNode;

import java.util.Date;

import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtDateColumn;

public class DateColumn extends ExtDateColumn<TreeNode> {
    private static final long serialVersionUID = -6090806477949038286L;

    public DateColumn(String name, ExtTableModel<TreeNode> table) {
        super(name, table);
    }

    @Override
    protected Date getDate(TreeNode o2) {
        // Only files carry a date; folders and every other node return null.
        if (o2 instanceof RfsFolder) {
            // The folder test runs before the RfsFile test, so a node that matches both still
            // yields null.
            return null;
        } else if (o2 instanceof RfsFile) {
            return ((RfsFile) o2).getApiFile().getLastDownload();

        } else {
            return null;
        }
    }

}
