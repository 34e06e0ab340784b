/*
 * Delivers each ControllerEvent by calling the listener's onControllerEvent; AppController.exit
 * relies on ExitAbortedException thrown there to cancel.
 */
package com.talmevex.rsmanager.controlling;

import org.appwork.utils.event.Eventsender;

public class ControllerEventSender extends Eventsender<ControllerListener, ControllerEvent> {

    @Override
    protected void fireEvent(ControllerListener listener, ControllerEvent event) {
        /* fire event to update listener */
        listener.onControllerEvent(event);
    }

}
