/*
 * Count column for folders per account, shown in bold on the totals row. Real rows read the api's
 * folder count. The totals row shows the model's folders total, which only includes accounts whose
 * listrealfolders call has run, so it can be lower than the sum of the visible cells.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.appwork.utils.swing.table.columns.ExtLongColumn;

import com.talmevex.rsmanager.controlling.accounts.AccountController;

public class FoldersColumn extends ExtLongColumn<AccountController> {

    private static final long serialVersionUID = 4001764611353714899L;

    public FoldersColumn(String name, AccountOverviewTableModel table) {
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
        if (o2 == table.getOverviewAccount()) {

            return table.getFoldersTotal();
        } else {
            try {
                return o2.getApi().getRealFolderCount();
            } catch (Exception e) {
                // Any exception from the api shows as 0 rather than breaking the render.
                return 0;
            }
        }

    }
}
