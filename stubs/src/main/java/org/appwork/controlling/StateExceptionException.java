/* Stand-in for the org.appwork library's StateExceptionException: a watched machine reached a state with an error attached. */
package org.appwork.controlling;

public class StateExceptionException extends Exception {

    private static final long  serialVersionUID = 1L;
    private final StateMachine machine;
    private final State        state;

    StateExceptionException(final StateMachine machine, final State state) {
        super(machine.getCause(state));
        this.machine = machine;
        this.state = state;
    }

    public StateMachine getStateMachine() {
        return this.machine;
    }

    public State getState() {
        return this.state;
    }
}
