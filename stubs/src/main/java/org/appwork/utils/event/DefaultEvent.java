/* Stand-in for the org.appwork library's DefaultEvent: base of all events, carries the source. */
package org.appwork.utils.event;

public abstract class DefaultEvent {

    private final Object caller;

    public DefaultEvent(final Object caller) {
        this.caller = caller;
    }

    public Object getCaller() {
        return this.caller;
    }
}
