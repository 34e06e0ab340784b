/*
 * Shows the upload time of remote files as formatted text in an explorer table column and sorts
 * rows by that time. The constructor builds the formatter from a translated pattern, falling back
 * to the default translation when the pattern is rejected. getStringValue and the row sorter both
 * read the upload time from the node's API file, so folders and transfer entries get an empty cell
 * and a sort key of -1.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.appwork.utils.locale.Loc;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class DateColumn2 extends ExtTextColumn<TreeNode> {

    private static final long serialVersionUID = 4030301646643222509L;

    private SimpleDateFormat dateFormat;

    public DateColumn2(final String name, final ExtTableModel<TreeNode> table) {
        super(name, table);
        try {
            // SimpleDateFormat throws IllegalArgumentException on a malformed pattern; the catch
            // logs the locale and the rejected pattern, then builds the formatter from the default
            // translation instead.
            dateFormat = new SimpleDateFormat(TranslationKeys.UPLOADDATECOLUMN_FORMATTER.translate());
        } catch (final IllegalArgumentException e) {

            Log.L.severe("Wrong Dateformat in languagefile " + Loc.getLocale() + " : UPLOADDATECOLUMN_FORMATTER = " + TranslationKeys.UPLOADDATECOLUMN_FORMATTER.translate());
            dateFormat = new SimpleDateFormat(TranslationKeys.UPLOADDATECOLUMN_FORMATTER.getDefaultTranslation());
        }
        setRowSorter(new ExtDefaultRowSorter<TreeNode>() {

            @Override
            public int compare(final TreeNode o1, final TreeNode o2) {
                // -1 is the key for folders, transfer entries and files without an upload time, so
                // these all compare equal to each other and come before any real timestamp in
                // ascending order.
                long num1 = -1;
                long num2 = -1;
                if (o1 instanceof RfsFile && !(o1 instanceof TransferFile) && ((RfsFile) o1).getApiFile().getUploadTime() != null) {
                    num1 = ((RfsFile) o1).getApiFile().getUploadTime().getTime();
                }
                if (o2 instanceof RfsFile && !(o2 instanceof TransferFile) && ((RfsFile) o2).getApiFile().getUploadTime() != null) {
                    num2 = ((RfsFile) o2).getApiFile().getUploadTime().getTime();
                }

                // Equal keys give 0. Otherwise the toggle picks the direction: for keys 1000 and
                // 2000, toggled order returns -1 (ascending) and untoggled order returns 1
                // (descending).
                if (num1 == num2) { return 0; }
                if (isSortOrderToggle()) { return num1 > num2 ? 1 : -1; }
                return num1 < num2 ? 1 : -1;
            }

        });

    }

    @Override
    protected String getStringValue(final TreeNode value) {
        if (value instanceof RfsFolder || value instanceof TransferFile) { return ""; }
        // Any node that is neither a folder nor a transfer entry is cast to RfsFile here.
        final Date date = ((RfsFile) value).getApiFile().getUploadTime();
        if (date == null) { return ""; }
        return dateFormat.format(date);
    }

    public boolean isDefaultVisible() {
        return false;
    }

    @Override
    public boolean isEnabled(final TreeNode obj) {
        return true;
    }

    @Override
    public boolean isSortable(final TreeNode obj) {
        return true;
    }

}
