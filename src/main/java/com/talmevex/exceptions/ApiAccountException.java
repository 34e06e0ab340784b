package com.talmevex.exceptions;

/**
 * informiert ueber probleme bei der benutzung der accounts
 * 
 */
public class ApiAccountException extends ApiRequestException {
    private static final long serialVersionUID = 6532195439536593030L;
    // contains the login/mail adress of the account affected.
    private String            accountLogin     = null;

    public ApiAccountException(final String message, final String accountLogin) {
        super(message);
        // A null login is replaced with "Unknown", so getAccountLogin never returns null.
        this.accountLogin = accountLogin != null ? accountLogin : "Unknown";
    }

    public String getAccountLogin() {
        return accountLogin;
    }

}
