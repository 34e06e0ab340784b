/*
 * Holds the login, password and optional unlock code of an account. fromAccount() captures them
 * from an existing AccountController, and createAccount() turns them into a new one with a fresh
 * TalmeVexApi session.
 */
package com.talmevex.rsmanager.controlling.accounts;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.AccountCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Raw account data: username, password and unlock code.
 */
public class AccountData implements AccountCredentials {

    private String password;
    private String unlock;
    private String username;

    public static AccountData fromAccount(final AccountController acc) {

        final AccountData dat = new AccountData();
        dat.setUsername(acc.getApi().getAuthLogin());
        // getLogin() yields the API's auth password, so this copies the password, not the login.
        dat.setPassword(acc.getLogin());
        if (acc.getApi().getAntiHackKey() != null) {
            dat.setUnlock(acc.getApi().getAntiHackKey());
        }
        return dat;
    }

    /**
     * Private, so instances are created only through fromAccount().
     */
    private AccountData() {

    }

    public String getPassword() {
        return password;
    }

    public String getUnlock() {
        return unlock;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setUnlock(final String unlock) {
        this.unlock = unlock;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public AccountController createAccount() throws JsonParseException, JsonMappingException, ApiWarningException, ApiRequestException, IOException {

        final String login = getUsername();
        final String password = getPassword();
        String unlockcode = null;

        if (this.getUnlock() != null) {
            unlockcode = this.getUnlock();
        }
        final TalmeVexApi api = new TalmeVexApi(login, password);
        // The constructor already refreshes details and loads storage when the password is
        // non-empty, so that happens before the unlock code is set.
        final AccountController acc = new AccountController(api);
        // Blank or whitespace-only unlock codes are not applied.
        if (unlockcode != null && unlockcode.trim().length() > 0) {
            acc.getApi().setAntiHackKey(unlockcode);
        }

        return acc;

    }
}
