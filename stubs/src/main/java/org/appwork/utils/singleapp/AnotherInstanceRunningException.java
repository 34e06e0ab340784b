/* Stand-in for the org.appwork library's AnotherInstanceRunningException: SingleAppInstance.start() found a running instance. */
package org.appwork.utils.singleapp;

public class AnotherInstanceRunningException extends Exception {

    private static final long serialVersionUID = 1L;

    public AnotherInstanceRunningException(final String appID) {
        super("Another instance of " + appID + " is running");
    }
}
