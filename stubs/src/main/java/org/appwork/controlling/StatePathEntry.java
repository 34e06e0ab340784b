/* Stand-in for the org.appwork library's StatePathEntry: one state of a StateMachine's path and when it was entered. */
package org.appwork.controlling;

public class StatePathEntry {

    private final State state;
    private final long  timestamp = System.currentTimeMillis();

    StatePathEntry(final State state) {
        this.state = state;
    }

    State getState() {
        return this.state;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
