/*
 * Defines a hidden-by-default explorer table column that shows one number per tree node: the
 * download count for files, the id for folders and "~" for transfers. Its row sorter reads the
 * same numbers the cell shows, so the sorted order matches the visible text.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;

import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class CountColumn extends ExtTextColumn<TreeNode> {
    private static final long serialVersionUID = 4030301646643222509L;

    public CountColumn(final String name, final ExtTableModel<TreeNode> table) {
        super(name, table);
      
        // Sorting uses the value shown: getId() for folders, getApiFile().getDownloads() for files.
        this.setRowSorter(new ExtDefaultRowSorter<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {
             
            // Nodes that are neither folder nor file, such as transfers, sort as 0.
            long num1 = 0;
            long num2 = 0;
            if (o1 instanceof RfsFolder) {
                    num1 = ((RfsFolder) o1).getId();
            }
            // The TransferFile exclusion keeps a transfer at 0, and leaves its api file unread,
            // even when the transfer also matches RfsFile.
            if (o1 instanceof RfsFile && !(o1 instanceof TransferFile)) {
                num1 =  ((RfsFile) o1).getApiFile().getDownloads();
         }
            if (o2 instanceof RfsFolder) {
                num2 = ((RfsFolder) o2).getId();
            }
            if (o2 instanceof RfsFile && !(o2 instanceof TransferFile)) {
                
                     num2 =   ((RfsFile) o2).getApiFile().getDownloads();
                }
        
            // Equal values tie before the direction is chosen. With the toggle set, 3 against 7
            // returns -1, so the smaller count comes first; without it, the same pair returns 1.
            if (num1 == num2) {
                return 0;
            }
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
    
    /**
     * Hidden until the user turns the column on.
     */
    public boolean isDefaultVisible() {
        return false;
    }

    @Override
    public boolean isSortable(TreeNode obj) {
        return true;
    }

    @Override
    protected String getStringValue(TreeNode value) {
        // Transfers show "~"; folders show their id, the same value the sorter uses.
        if  (value instanceof TransferFile) {
            return "~";
        }
        if  (value instanceof RfsFolder) {
            return "" + (((RfsFolder) value).getId());
        }
        
        // Any node that is neither a transfer nor a folder is cast to RfsFile, and its count is
        // turned into decimal text, so 42 becomes "42".
        return "" + ((RfsFile)value).getApiFile().getDownloads();
    }

 

}
