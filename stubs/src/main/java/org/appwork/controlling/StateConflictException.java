/* Stand-in for the org.appwork library's StateConflictException: a move the state graph does not allow. */
package org.appwork.controlling;

public class StateConflictException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StateConflictException(final String message) {
        super(message);
    }
}
