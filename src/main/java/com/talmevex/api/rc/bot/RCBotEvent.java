/*
 * Builds a bot event from the connection as caller, an integer id, and one parameter wrapped in a
 * one-element array.
 */
package com.talmevex.api.rc.bot;

import com.talmevex.contacts.connection.ContactsConnection;

import org.appwork.utils.event.DefaultIntEvent;

public class RCBotEvent extends DefaultIntEvent {

    public RCBotEvent(final ContactsConnection caller, final int id, final Object parameter) {
        super(caller, id, new Object[] { parameter });
    }

}
