/*
 * Shows each node's remote file ID as text and sorts rows by that ID. The sorter and
 * getStringValue both read getApiFile().getFileId(), but they treat other nodes differently: the
 * sorter counts any non-RfsFile node, or one whose lookup throws, as ID 0, while the cell text is
 * "~" for a TransferFile and empty for a folder.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;

import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class IdColumn extends ExtTextColumn<TreeNode> {
    private static final long serialVersionUID = 4030301646643222509L;

    public IdColumn(final String name, final ExtTableModel<TreeNode> table) {
        super(name, table);
      
        this.setRowSorter(new ExtDefaultRowSorter<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {
             
            // 0 is the fallback, so folders and failed lookups tie with each other and with any
            // file whose ID is 0.
            long num1 = 0;
            long num2 = 0;
            if (o1 instanceof RfsFile) {
                try {
                    num1 = ((RfsFile) o1).getApiFile().getFileId();
                } catch (Exception e) {
                }
            }
            if (o2 instanceof RfsFile) {
                try {
                    num2 = ((RfsFile) o2).getApiFile().getFileId();
                } catch (Exception e) {
                }
            }
            if (num1 == num2) {
                return 0;
            }
            // Toggle on sorts ascending: IDs 5 and 9 give -1, putting 5 first; toggle off gives 1
            // for the same pair, putting 9 first.
            if (this.isSortOrderToggle()) {
                return num1 > num2 ? 1 : -1;
            } else {
                return num1 < num2 ? 1 : -1;
            }
            }
            });
        
    }

    @Override
    public boolean isEnabled(TreeNode obj) {
        return true;
    }

    @Override
    public boolean isSortable(TreeNode obj) {
        return true;
    }

    @Override
    protected String getStringValue(TreeNode value) {
        if  (value instanceof TransferFile) {
            return "~";
        }
        if  (value instanceof RfsFolder) {
            return "";
        }
        
        return ((RfsFile)value).getApiFile().getFileId() + "";
    }

 

}
