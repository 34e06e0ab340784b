/*
 * Orders expire-column rows by the raw milliseconds from ExpireColumn.getExpireMillis instead of
 * by the formatted text. The order is ascending when the sort-order toggle is set and descending
 * otherwise.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.TreeNode;

import org.appwork.utils.swing.table.ExtDefaultRowSorter;

class ExpireRowSorter extends ExtDefaultRowSorter<TreeNode> {
    // sort expire date by millis and not by string
    final ExpireColumn expireColumn;

    ExpireRowSorter(final ExpireColumn column) {
        this.expireColumn = column;
    }

    @Override
    public int compare(final TreeNode o1, final TreeNode o2) {
        final long v1 = expireColumn.getExpireMillis(o1);
        final long v2 = expireColumn.getExpireMillis(o2);
        // Equal values report 0; otherwise only the sign is returned. Comparing the values avoids
        // the overflow that subtracting two longs and narrowing the result to int could cause.
        if (v1 == v2) {
            return 0;
        } else if (isSortOrderToggle()) {
            return v1 > v2 ? 1 : -1;
        } else {
            return v1 < v2 ? 1 : -1;
        }
    }
}
