/*
 * Eager singleton with a private constructor and no state; getInstance returns the one object
 * created at class load.
 */
package com.talmevex.rsmanager;

public class SharedInstance {
    private static final SharedInstance  instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }

    private SharedInstance() {
    }
}
