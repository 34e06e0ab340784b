package com.talmevex.rsmanager.controlling.accounts;

import org.appwork.utils.event.DefaultIntEvent;

/**
 * accounteventobjekt mit account als parameter
 * 
 */
public class AccountEvent extends DefaultIntEvent {

    /**
     * ACCOUNT_ADDED parameter = account
     */
    public static final int ACCOUNT_ADDED = 0;
    /**
     * ACCOUNT_REMOVED parameter = account
     */
    public static final int ACCOUNT_REMOVED = 1;
    /**
     * ACCOUNT_UPDATED. parameter = account
     */
    public static final int ACCOUNT_UPDATED = 2;

    /**
     * The source is always the AccountController2 singleton.
     */
    public AccountEvent(int eventID) {
        super(AccountController2.getInstance(), eventID);
    }

    public AccountEvent(int eventID, Object parameter) {
        super(AccountController2.getInstance(), eventID, parameter);
    }
}
