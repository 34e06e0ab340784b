/*
 * Carries an integer id and an optional command string from a caller to listeners, which compare
 * the id against the constants 0, 1 and 2.
 */
package com.talmevex.events;

import org.appwork.utils.event.DefaultIntEvent;

public class ApiEvent extends DefaultIntEvent {

    public static final int EVENT_ID_TWO  = 2;
    public static final int EVENT_ID_ZERO  = 0;
    public static final int EVENT_ID_ONE   = 1;

    public ApiEvent(final Object caller, final int id) {
        super(caller, id);

    }

    public ApiEvent(final Object caller, final int id, final String cmd) {
        super(caller, id, cmd);

    }

}
