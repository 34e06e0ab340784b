/* Stand-in for the org.appwork library's UncheckableInstanceException: SingleAppInstance.start() could not tell whether another instance runs. */
package org.appwork.utils.singleapp;

public class UncheckableInstanceException extends Exception {

    private static final long serialVersionUID = 1L;

    public UncheckableInstanceException(final Throwable cause) {
        super(cause);
    }
}
