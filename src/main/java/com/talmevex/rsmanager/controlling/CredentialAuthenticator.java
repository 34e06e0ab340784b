/*
 * Supplies one fixed username and password to every java.net authentication request; pw must be
 * non-null, since each request converts it to a char array.
 */
package com.talmevex.rsmanager.controlling;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class CredentialAuthenticator extends Authenticator {
    private String password;
    private String username;

    public CredentialAuthenticator(String user, String pw) {
        this.username = user;
        this.password = pw;

    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
