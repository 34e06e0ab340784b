/*
 * Holds the single sender for API events; the private constructor keeps INSTANCE the only one.
 * fireEvent delivers one event to one listener by calling its onAPIEvent.
 */
package com.talmevex.api.event;

import org.appwork.utils.event.Eventsender;

public class APIEventSender extends Eventsender<StaticAPIListener, APIEvent> {
    final static APIEventSender INSTANCE = new APIEventSender();

    public static APIEventSender getInstance() {
        return INSTANCE;
    }

    private APIEventSender() {

    }

    @Override
    protected void fireEvent(StaticAPIListener listener, APIEvent event) {
        listener.onAPIEvent(event);

    }

}
