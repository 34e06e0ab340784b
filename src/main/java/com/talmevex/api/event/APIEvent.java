/*
 * An int-coded API event whose constants name the codes. The three-argument constructor passes its
 * message to the base class wrapped in a one-element array.
 */
package com.talmevex.api.event;

import org.appwork.utils.event.DefaultIntEvent;

public class APIEvent extends DefaultIntEvent {

    public static final int BLOCKED_BY_ANTIHACK = 2;
    public static final int REQUEST_END = 1;
    public static final int REQUEST_START = 0;

    public APIEvent(Object caller, int eventID) {
        super(caller, eventID);
    }

    public APIEvent(Object caller, int eventID, String message) {
        super(caller, eventID, new Object[] { message });

    }

}
