package com.talmevex.api.rc.bot;

import com.talmevex.contacts.connection.ContactsConnection;

import com.talmevex.api.rc.Message;
import com.talmevex.api.rc.RCContact;

import org.appwork.utils.event.Eventsender;

public class RCBotEventSender extends Eventsender<RCBotListener, RCBotEvent> {

    /**
     * Dispatches the event with the given id to the matching listener callback.
     */
    protected void fireEvent(final RCBotListener instance, final int id, final Object... parameters) {
        // parameters[0] must be the ContactsConnection, and parameters[1] must have the type each case casts
        // to. Otherwise a ClassCastException or ArrayIndexOutOfBoundsException is thrown. Ids
        // outside 0 to 8 are ignored.
        switch (id) {
        case 0:
            instance.onRCDupeKick((ContactsConnection) parameters[0]);
            break;
        case 1:
            instance.onRCConnected((ContactsConnection) parameters[0]);
            break;
        case 2:
            instance.onRCPrivateMessage((ContactsConnection) parameters[0], ((Message) parameters[1]));
            break;
        case 3:
            instance.onRCLogout((ContactsConnection) parameters[0]);
            break;
        case 4:
            // The Integer is unboxed to int, so null throws a NullPointerException.
            instance.onRCDisconnected((ContactsConnection) parameters[0], ((Integer) parameters[1]));
            break;
        case 5:
            instance.onRCJoin((ContactsConnection) parameters[0], ((RCContact) parameters[1]));
            break;
        case 6:
            instance.onRCLeave((ContactsConnection) parameters[0], ((RCContact) parameters[1]));
            break;
        case 7:
            instance.onRCUserList((ContactsConnection) parameters[0], ((RCContact[]) parameters[1]));
            break;
        case 8:
            instance.onRCContactLost((ContactsConnection) parameters[0], ((RCContact) parameters[1]));
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.appwork.utils.event.Eventsender#fireEvent(java.util.EventListener, org.appwork.utils.event.DefaultEvent)
     */
    @Override
    protected void fireEvent(final RCBotListener listener, final RCBotEvent event) {

    }

}
