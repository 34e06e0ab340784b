/*
 * An action error carrying the login of the account involved. A null login is stored as "Unknown",
 * so getAccountLogin never returns null.
 */
package com.talmevex.api.exceptions;

/**
 * Exception thrown by TalmeVex when an AntiHack occurs
 * 
 * 
 */
public class APIAntiHackException extends APIActionErrorException {

    private static final long serialVersionUID = 6532195439536593030L;
    private String accountLogin = null;

    public APIAntiHackException(String message, String accountLogin) {
        super(message);
        this.accountLogin = accountLogin != null ? accountLogin : "Unknown";

    }

    public String getAccountLogin() {
        return accountLogin;
    }
}
