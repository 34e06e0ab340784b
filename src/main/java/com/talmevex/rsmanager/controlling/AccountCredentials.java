package com.talmevex.rsmanager.controlling;

/**
 * Marks the stored login data of an account (cfg/Accounts.ejs).
 */
public interface AccountCredentials {

}
