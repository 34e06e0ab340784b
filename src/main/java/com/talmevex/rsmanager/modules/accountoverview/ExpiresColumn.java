/*
 * Date column showing when an account's billing runs out. Accounts already past that date get a
 * translated expired text, and the totals row gets a blank cell.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.Date;

import org.appwork.utils.swing.table.columns.ExtDateColumn;

public class ExpiresColumn extends ExtDateColumn<AccountController> {

    private static final long serialVersionUID = 7915994877021419673L;
    private TalmeVexApi accountDetails;
    private final Date date = new Date();
    private final AccountOverviewTableModel table;

    public ExpiresColumn(final String name, final AccountOverviewTableModel table) {
        super(name, table);
        // badDateText is the base column's text for a bad date; getDate returns null once billing
        // has passed.
        badDateText = TranslationKeys.ACCOUNTDETAILS_EXPIRED.translate();
        this.table = table;

    }

    @Override
    protected Date getDate(final AccountController o2) {

        accountDetails = o2.getApi();

        // Billing is compared with the server's time, not the local clock: billedUntil 100 and
        // serverTime 150 gives null.
        if (accountDetails.getBilledUntil() < accountDetails.getServerTime()) {
            return null;
        }

        // valid date
        date.setTime(accountDetails.getBilledUntil());
        return date;

    }

    @Override
    public String getStringValue(AccountController value) {
        if (value == table.getOverviewAccount()) {
            return "";
        } else {
            return super.getStringValue(value);
        }

    }

}
