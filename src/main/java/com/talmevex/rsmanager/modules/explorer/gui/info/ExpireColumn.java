/*
 * Renders and sorts the expire column of the explorer table, which is hidden by default. Three
 * warning levels are read from the "ExpireWarner" plain storage, each as a number of hours and a
 * hex color. prepareLabel computes the row's milliseconds into a field, picks a color and leaves
 * the value for getStringValue to format. That means each label must be prepared before its text
 * is read. Sorting does not use the text but goes through ExpireRowSorter, which reads the raw
 * milliseconds again via getExpireMillis.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;

import java.awt.Color;

import javax.swing.JLabel;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.formatter.TimeFormatter;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

class ExpireColumn extends ExtTextColumn<TreeNode> {

    private static final long                serialVersionUID = 271233242156412928L;

    /**
     * The stored hours are multiplied by 3,600,000 ms per hour. With the default 864 hours this
     * gives 3,110,400,000 ms, which is 36 days. The second and third defaults of 1032 h and 1128 h
     * give 43 and 47 days, so the levels rise in that order.
     */
    private final long                       warningOneMillis  = 3600000l * ((Integer) JSonStorage.getPlainStorage("ExpireWarner").get("WARNING1_TIME_IN_HOURS", 864)).intValue();
    private final long                       warningTwoMillis  = 3600000l * ((Integer) JSonStorage.getPlainStorage("ExpireWarner").get("WARNING2_TIME_IN_HOURS", 1032)).intValue();
    private final long                       warningThreeMillis  = 3600000l * ((Integer) JSonStorage.getPlainStorage("ExpireWarner").get("WARNING3_TIME_IN_HOURS", 1128)).intValue();

    /**
     * Each stored string is parsed as a base-16 RGB integer. A value that is not hex makes
     * Integer.parseInt throw while the column is being constructed.
     */
    private final Color                      warningOneColor   = new Color(Integer.parseInt((String) JSonStorage.getPlainStorage("ExpireWarner").get("WARNING1_COLOR_HEX", "FF9400"), 16));
    private final Color                      warningTwoColor   = new Color(Integer.parseInt((String) JSonStorage.getPlainStorage("ExpireWarner").get("WARNING2_COLOR_HEX", "C14000"), 16));
    private final Color                      warningThreeColor   = new Color(Integer.parseInt((String) JSonStorage.getPlainStorage("ExpireWarner").get("WARNING3_COLOR_HEX", "C41129"), 16));
    private final boolean                    doNotWarnBelow10Gb         = (Boolean) JSonStorage.getPlainStorage("ExpireWarner").get("DO_NOT_WARN_BELOW_10GB_LIMIT", true);

    /**
     * A single sorter instance is reused; getRowSorter only updates its direction before returning
     * it.
     */
    private final ExtDefaultRowSorter<TreeNode>    rowSorter         = new ExpireRowSorter(this);

    /**
     * Holds the value of the row most recently passed to prepareLabel. getStringValue formats this
     * field rather than its own argument.
     */
    private long                             lastExpireMillis;
    /**
     * The renderer's foreground, captured in prepareTableCellRendererComponent, is restored
     * whenever no warning applies.
     */
    private Color                            defaultForeground;
    final ExplorerTableModel                 explorerModel;

    ExpireColumn(final ExplorerTableModel model, final String title, final ExtTableModel table) {
        super(title, table);
        explorerModel = model;
    }

    /**
     * Non-transfer files report getAgeMillis. Any other non-transfer node is cast to RfsFolder and
     * reports getExpireTime. Transfer placeholders give -1, which sorts lowest and stays below the
     * thresholds as long as the stored hours are positive.
     */
    final long getExpireMillis(final TreeNode obj) {
        if (!(obj instanceof TransferFile)) {
            if (obj instanceof RfsFile) {
                return ((RfsFile) obj).getAgeMillis();
            } else {
                return ((RfsFolder) obj).getExpireTime();

            }

        }
        return -1;
    }

    @Override
    public ExtDefaultRowSorter<TreeNode> getRowSorter(boolean sortOrderToggle) {
        rowSorter.setSortOrderToggle(sortOrderToggle);
        return rowSorter;
    }

    @Override
    protected String getStringValue(final TreeNode obj) {
        return TimeFormatter.formatMilliSeconds(lastExpireMillis, 2);
    }

    @Override
    public boolean isDefaultVisible() {
        return false;
    }

    @Override
    protected void prepareLabel(final TreeNode obj) {
        lastExpireMillis = getExpireMillis(obj);

        // Starts as true, so the thresholds still apply when the 10 GB option is off or when the
        // space lookup throws.
        boolean moreThan10GB = true;
        if (doNotWarnBelow10Gb) {
            try {
                moreThan10GB = obj.getOwner().getAccount().getApi().getCurSpace() > 10000000000l;
            } catch (Exception e) {

            }
        }
        // With the option on and space at or below 10,000,000,000, the default color is kept.
        // Otherwise the thresholds are tested from the highest down, so the strongest matching
        // level wins. For example, with the defaults, 40 days (3,456,000,000 ms) is below 43 days
        // but at least 36 days, so it gets the first warning color.
        if (doNotWarnBelow10Gb && !moreThan10GB) {

            label.setForeground(defaultForeground);
        } else if (moreThan10GB && lastExpireMillis >= warningThreeMillis) {
            label.setForeground(warningThreeColor);
        } else if (moreThan10GB && lastExpireMillis >= warningTwoMillis) {
            label.setForeground(warningTwoColor);
        } else if (moreThan10GB && lastExpireMillis >= warningOneMillis) {
            label.setForeground(warningOneColor);
        } else {
            label.setForeground(defaultForeground);
        }
    }

    @Override
    protected void prepareTableCellRendererComponent(final JLabel jlr) {
        defaultForeground = jlr.getForeground();
    }

}
