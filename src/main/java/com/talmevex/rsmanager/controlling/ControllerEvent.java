/*
 * Integer-coded controller event; AppController.exit sends EXIT_REQUESTED before confirming and
 * EXIT after closing the main window.
 */
package com.talmevex.rsmanager.controlling;

import org.appwork.utils.event.DefaultIntEvent;

public class ControllerEvent extends DefaultIntEvent {

    public static final int EVENT_EXIT = 0;
    public static final int EVENT_EXIT_REQUESTED = 3;

    public ControllerEvent(Object caller, int eventID) {
        super(caller, eventID);
    }

}
