package com.talmevex.api.constants;

/**
 * Numeric status codes kept as plain ints. No zero value is defined.
 */
public class  APIStatus {
    /**
     * Authed but something was wrong
     */
    public static final int AUTH_FAILED       = 1;
    /**
     * Authed and everything was fine
     */
    public static final int AUTH_SUCCESSFULL  = 2;

}
