/*
 * Wraps an AccountController as a selectable sender whose label is built from the account's
 * display name and API auth login through a translated pattern.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

public class TalmeVexSenderAccount extends DisplayItem {

    private AccountController account;

    public TalmeVexSenderAccount(AccountController acc) {
        this.account = acc;

    }

    public AccountController getAccount() {
        return this.account;
    }

    public void setAccount(AccountController account) {
        this.account = account;
    }

    @Override
    public String getLabel() {
        // A null account gets the unknown label. If building the label throws anything, it is
        // built again with an empty first argument and the display name second.
        if (account == null) { return TranslationKeys.RAPIDSHAREEMAIL_UNKNOWN.translate(); }
        try {
            return TranslationKeys.RAPIDSHAREEMAIL_ACCOUNTNAME.translate(account.getDisplayName(), account.getApi().getAuthLogin());
        } catch (Throwable e) {
            return TranslationKeys.RAPIDSHAREEMAIL_ACCOUNTNAME.translate("", account.getDisplayName());
        }
    }

}
