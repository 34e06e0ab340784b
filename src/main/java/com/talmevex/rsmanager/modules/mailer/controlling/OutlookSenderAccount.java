package com.talmevex.rsmanager.modules.mailer.controlling;

import com.moyosoft.connector.ms.outlook.account.Account;

public class OutlookSenderAccount extends DisplayItem {

    private Account account;
    private transient String cachedName = null;

    public Account getAccount() {
        return this.account;
    }

    public void setAccount(Account account) {
        this.account = account;
        this.cachedName = null;
    }

    public OutlookSenderAccount(Account acc) {
        this.account = acc;

    }

    /**
     * The Outlook display name is read only on the first call after the account is set and the cached value is reused
     * afterwards.
     */
    @Override
    public String getLabel() {
        if (cachedName == null) {
            cachedName = account.getDisplayName();
        }
        return "[Outlook] " + cachedName;
    }

}
