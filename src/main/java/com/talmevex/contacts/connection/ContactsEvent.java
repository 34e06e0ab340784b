/*
 * An event object that carries the connection it came from, a numeric event ID and one parameter.
 */
package com.talmevex.contacts.connection;

import org.appwork.utils.event.DefaultIntEvent;

public class ContactsEvent extends DefaultIntEvent {

	public ContactsEvent(final ContactsConnection caller, final int eventID, final Object parameter) {
		super(caller, eventID,parameter);
	}

}
