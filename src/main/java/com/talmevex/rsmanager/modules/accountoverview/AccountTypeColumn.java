/*
 * Icon column for each row's account type. It takes the icon from the static
 * AccountController.getIcon for every row, including the totals row.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import javax.swing.Icon;

import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtIconColumn;

import com.talmevex.rsmanager.controlling.accounts.AccountController;

public class AccountTypeColumn extends ExtIconColumn<AccountController> {

    private static final long serialVersionUID = 4436426112587705172L;

    public AccountTypeColumn(final String name, final ExtTableModel<AccountController> table) {
        super(name, table);
    }

    /**
     * Passes the row object straight through; the column adds no special case of its own.
     */
    @Override
    protected Icon getIcon(final AccountController o1) {
        return AccountController.getIcon(o1);
    }

}
