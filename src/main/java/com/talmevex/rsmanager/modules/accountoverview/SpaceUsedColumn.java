/*
 * File-size column for the space each account uses, with the totals row showing the model's summed
 * space in bold. Rendering is overridden to format the byte count through SizeFormatter2 on the
 * inherited label, instead of going through the superclass renderer.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.appwork.utils.swing.table.columns.ExtFileSizeColumn;

import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.controlling.accounts.AccountController;

public class SpaceUsedColumn extends ExtFileSizeColumn<AccountController> {
    private static final long serialVersionUID = -2441789436572399091L;

    private final Font font = new JLabel().getFont();

    private final Font boldFont = font.deriveFont(Font.BOLD);
    private final AccountOverviewTableModel table;

    public SpaceUsedColumn(final String name, AccountOverviewTableModel table) {
        super(name, table);
        this.table = table;

    }

    @Override
    protected long getBytes(AccountController o2) {

        if (o2 == table.getOverviewAccount()) {

            return table.getSpaceUsedTotal();
        } else {
            // Unlike the count columns, this read has no try block around it.
            return o2.getApi().getCurSpace();
        }

    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, int row, int column) {
        // Stores the bytes in the inherited sizeValue; a negative count shows the column's invalid
        // text instead of a size.
        if ((sizeValue = getBytes((AccountController) value)) < 0) {
            label.setText(getInvalidValue());
        } else {
            label.setText(SizeFormatter2.formatSize(sizeValue));
        }

        // The JTable parameter shadows the field, so this.table is needed for the totals-row test.
        label.setFont(this.table.getOverviewAccount() == value ? boldFont : font);
        return label;

    }

}
