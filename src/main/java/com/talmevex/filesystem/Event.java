package com.talmevex.filesystem;

import org.appwork.utils.event.DefaultIntEvent;

/**
 * Event of the remote file system. Ids: 0 removed, 1 added, 2 changed, 3 moved/renamed (parameter: old parent),
 * 4 root folder synchronised, 5 queue action failed, 6 refresh timer.
 */
public class Event extends DefaultIntEvent {

    public Event(final Object caller, final int eventID) {
        super(caller, eventID);
    }

    public Event(final Object caller, final int eventID, final Object parameter) {
        super(caller, eventID, parameter);
    }

}
