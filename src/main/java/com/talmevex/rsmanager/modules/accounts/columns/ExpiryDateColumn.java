/*
 * Shows each account's expiry time as a date cell in the account table, giving no date once it has
 * passed so the column falls back to its expired text, and an empty string for the table's blank
 * account.
 */
package com.talmevex.rsmanager.modules.accounts.columns;

import com.talmevex.api.AccountInfo;
import com.talmevex.rsmanager.translate.Translations;
import com.talmevex.rsmanager.controlling.accounts.Account;

import java.util.Date;

import org.appwork.utils.swing.table.columns.ExtDateColumn;

public class ExpiryDateColumn extends ExtDateColumn<Account> {

    private static final long serialVersionUID = 7915994877021419673L;

    private AccountInfo accountInfo;

    /**
     * One Date instance is reused for every row, so a value returned by getDate is overwritten by
     * the next call.
     */
    private final Date date = new Date();

    private final AccountTable table;

    public ExpiryDateColumn(final String name, final AccountTable table) {
        super(name, table);
        this.badDateText = Translations.ACCOUNTDETAILS_EXPIRED.s();
        this.table = table;
    }

    @Override
    protected Date getDate(final Account account) {
        accountInfo = account.getAccountInfo();

        // no date once the expiry time lies before the current time; badDateText is shown instead
        if (accountInfo.getExpireTime() < accountInfo.getCurrentTime()) { return null; }

        date.setTime(accountInfo.getExpireTime());

        return date;
    }

    @Override
    public String getStringValue(final Account value) {
        // Identity comparison: only the exact blank-account instance held by the table is skipped
        // before super formats the value.
        if (value == table.getBlankAccount()) { return ""; }

        return super.getStringValue(value);
    }
}
