/* Stand-in for the org.appwork library's DefaultIntEvent: an event with an int id and an optional parameter. */
package org.appwork.utils.event;

public class DefaultIntEvent extends DefaultEvent {

    private final int    eventID;
    private final Object parameter;

    public DefaultIntEvent(final Object caller, final int eventID) {
        this(caller, eventID, null);
    }

    public DefaultIntEvent(final Object caller, final int eventID, final Object parameter) {
        super(caller);
        this.eventID = eventID;
        this.parameter = parameter;
    }

    public int getEventID() {
        return this.eventID;
    }

    public Object getParameter() {
        return this.parameter;
    }
}
