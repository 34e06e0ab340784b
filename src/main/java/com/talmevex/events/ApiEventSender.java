package com.talmevex.events;

import org.appwork.utils.event.Eventsender;

public class ApiEventSender extends Eventsender<ApiEventListener, ApiEvent> {

    /**
     * returns the only instance of ApiEventSender, used for singleton
     * 
     * @return
     */
    public static ApiEventSender getInstance() {
        // The instance is created once at class initialisation, so no locking is needed here.
        return ApiEventSender.INSTANCE;
    }

    /**
     * only instance of this sender
     */

    final static ApiEventSender INSTANCE = new ApiEventSender();

    /**
     * Methode, um Events mittels der ApiEventSender abzuschicken. ApiEventListener sind angemeldete Listener
     * fire wird nur durch Eventsender intern verwendet und darf nicht manuell genutzt werden
     */
    @Override
    protected void fireEvent(final ApiEventListener listener, final ApiEvent event) {
        // Eventsender calls this for one listener at a time, and it simply forwards to onEvent.
        listener.onEvent(event);
    }

    /**
     * Private singleton constructor
     */
    private ApiEventSender() {

    }

}
