/* Stand-in for the org.appwork library's BasicEvent: an event with an id, a typed parameter and a second parameter. */
package org.appwork.utils.event;

public class BasicEvent<E> extends DefaultEvent {

    private final int    eventID;
    private final E      parameter;

    public BasicEvent(final Object caller, final int eventID, final E parameter, final Object parameter2) {
        super(caller);
        this.eventID = eventID;
        this.parameter = parameter;
    }

    public int getEventID() {
        return this.eventID;
    }

    public E getParameter() {
        return this.parameter;
    }
}
