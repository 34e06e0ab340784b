/* Stand-in for the org.appwork library's StateEvent: the machine, the state entered and the cause attached to it. */
package org.appwork.controlling;

public class StateEvent {

    private final StateMachine machine;
    private final State        newState;
    private final Throwable    cause;

    StateEvent(final StateMachine machine, final State newState, final Throwable cause) {
        this.machine = machine;
        this.newState = newState;
        this.cause = cause;
    }

    public StateMachine getStateMachine() {
        return this.machine;
    }

    public State getNewState() {
        return this.newState;
    }

    public Throwable getCause() {
        return this.cause;
    }
}
