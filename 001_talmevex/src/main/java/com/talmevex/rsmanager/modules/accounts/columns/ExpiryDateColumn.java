package com.talmevex.rsmanager.modules.accounts.columns;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.modules.accountoverview.AccountOverviewTableModel;

import java.util.Date;

import org.appwork.utils.swing.table.columns.ExtDateColumn;

public class ExpiryDateColumn extends ExtDateColumn<AccountController> {

    private static final long serialVersionUID = 7915994877021419673L;

    private TalmeVexApi accountInfo;

    private final Date date = new Date();

    private final AccountOverviewTableModel table;

    public ExpiryDateColumn(final String name, final AccountOverviewTableModel table) {
        super(name, table);
        this.badDateText = TranslationKeys.ACCOUNTDETAILS_EXPIRED.s();
        this.table = table;
    }

    @Override
    protected Date getDate(final AccountController account) {
        accountInfo = account.getApi();

        // no date once the expiry time lies before the current time; badDateText is shown instead
        if (accountInfo.getBilledUntil() < accountInfo.getServerTime()) { return null; }

        // One Date is reused for every row, so each call overwrites the previously returned value;
        // callers must not keep it.
        date.setTime(accountInfo.getBilledUntil());

        return date;
    }

    @Override
    public String getStringValue(final AccountController value) {
        // The table's blank placeholder row, matched by identity, shows empty text rather than a
        // date or the expired text.
        if (value == table.getOverviewAccount()) { return ""; }

        return super.getStringValue(value);
    }
}
