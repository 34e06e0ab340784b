/*
 * Delivers each folder event to a listener by calling its onEvent method.
 */
package com.talmevex.filesystem;

import org.appwork.utils.event.Eventsender;

public class RfsFolderEventSender extends Eventsender<RfsEventListener, Event> {

    @Override
    protected void fireEvent(final RfsEventListener listener, final Event event) {
        listener.onEvent(event);
    }

}
