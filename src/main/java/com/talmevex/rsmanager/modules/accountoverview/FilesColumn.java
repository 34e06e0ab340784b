/*
 * Count column for files per account, shown in bold on the totals row. Real rows count the entries
 * in the account's root folder by id. The totals row shows the model's files total, which
 * refreshTotals sums from the api's current file count instead, so the two figures come from
 * different sources.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.appwork.utils.swing.table.columns.ExtLongColumn;

import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.accounts.AccountController;

public class FilesColumn extends ExtLongColumn<AccountController> {

    private static final long serialVersionUID = 4001764611353714899L;

    public FilesColumn(String name, AccountOverviewTableModel table) {
        super(name, table);

        this.table = table;

    }

    private Font font = new JLabel().getFont();
    private Font boldFont = font.deriveFont(Font.BOLD);
    private AccountOverviewTableModel table;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Bold only for the totals row, matched by identity with the model's overview account.
        label.setFont(this.table.getOverviewAccount() == value ? boldFont : font);

        return label;
    }

    @Override
    protected long getLong(AccountController o2) {
        // The totals row takes its value from the model rather than from any folder.
        if (o2 == table.getOverviewAccount()) {

            return table.getFilesTotal();
        } else {
            try {
                return RootFolder.forAccount(o2).getFilesById().size();
            } catch (Exception e) {
                // Any failure reading the root folder shows as 0 rather than breaking the render.
                return 0;
            }
        }

    }
}
