/*
 * Two int flag constants, 1 and 2, each a distinct bit.
 */
package com.talmevex.account;

public class StatusFlags {
    public static final int FLAG_PRIMARY = 1;
    public static final int FLAG_SECONDARY = 2;
}
