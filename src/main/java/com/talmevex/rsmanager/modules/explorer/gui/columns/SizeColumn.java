/*
 * Shows a human-readable size for each node and sorts rows by the same byte count. A TransferFile
 * reports bytes loaded so far, an RfsFile its remote file size and an RfsFolder its total size;
 * the sorter reads these directly, while getStringValue formats them with SizeFormatter2 and
 * blanks values that are unknown.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class SizeColumn extends ExtTextColumn<TreeNode> {
    private static final long serialVersionUID = 4030301646643222509L;

    /**
     * Holds the transfer of the most recent TransferFile cell rendered; it is overwritten on each
     * such call and read only inside getStringValue.
     */
    private TransferTask      entry;

    public SizeColumn(String name, final ExtTableModel<TreeNode> table) {
        super(name, table);
        this.setRowSorter(new ExtDefaultRowSorter<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {

                // -1 is the fallback for nodes of none of these types and also what a folder of
                // unknown size reports, so in ascending order such rows sort before a file of size
                // 0.
                long num1 = -1;
                long num2 = -1;
                if (o1 instanceof TransferFile) {
                    num1 = ((TransferFile) o1).getTransfer().getBytesLoaded();
                } else if (o1 instanceof RfsFile) {
                    num1 = ((RfsFile) o1).getApiFile().getFileSize();
                }else if (o1 instanceof RfsFolder) {
                    num1 = ((RfsFolder) o1).getTotalSize();
                }
                if (o2 instanceof TransferFile) {
                    num2 = ((TransferFile) o2).getTransfer().getBytesLoaded();
                } else if (o2 instanceof RfsFile) {
                    num2 = ((RfsFile) o2).getApiFile().getFileSize();
                }else if (o2 instanceof RfsFolder) {
                    num2 = ((RfsFolder) o2).getTotalSize();
                }

                if (num1 == num2) { return 0; }
                // Toggle on is ascending: sizes 100 and 2048 give -1, so 100 comes first.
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

        if (value instanceof TransferFile) {
            TransferFile transfer = (TransferFile) value;

            entry = transfer.getTransfer();
            if (entry == null) { return ""; }
            return SizeFormatter2.formatSize(entry.getBytesLoaded());

        } else if (value instanceof RfsFolder) {
            RfsFolder dir = (RfsFolder) value;
            // -1 marks a folder whose size is not known, shown as an empty cell.
            if (dir.getTotalSize() == -1) return "";
            return SizeFormatter2.formatSize(dir.getTotalSize());

        } else {
            // Anything else is treated as an RfsFile; if that lookup fails the error is logged and
            // the cell shows "0".
            try {
                return SizeFormatter2.formatSize(((RfsFile) value).getApiFile().getFileSize());
            } catch (Exception e) {
                Log.exception(e);
                return "0";

            }

        }

    }

}
