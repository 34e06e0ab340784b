/*
 * Delivers connection events to each registered ContactsListener by event ID. ContactsConnection
 * calls fireEvent with an ID and parameters. The first parameter is the connection, and the
 * second, when present, is the payload.
 */
package com.talmevex.contacts.connection;

import com.talmevex.contact.Contact2;
import com.talmevex.contact.Message;

import org.appwork.utils.event.Eventsender;

public class ContactsEventSender extends Eventsender<ContactsListener,ContactsEvent> {

	@Override
	protected void fireEvent(ContactsListener listener, int id, Object... parameters) {
		// Each ID maps to one listener method, with casts that match what handleMessage() and
		// disconnect() pass. An ID with no case is ignored. The status value arrives boxed and is
		// unboxed for onStatusChanged, so it must not be null.
		switch(id){
		
		case ContactsConnection.EVENT_SERVER_CLOSED:
			listener.onServerClosed((ContactsConnection) parameters[0]);
			break;
		case ContactsConnection.EVENT_AVATAR_OFFLINE:
			listener.onAvatarOffline((ContactsConnection) parameters[0], (Contact2) parameters[1]);
			break;
		case ContactsConnection.EVENT_AVATAR_ONLINE:
			listener.onAvatarOnline((ContactsConnection) parameters[0], (Contact2) parameters[1]);
			break;
		case ContactsConnection.EVENT_CONTACT_INFO:
			listener.onContactInfo((ContactsConnection) parameters[0], (Contact2) parameters[1]);
			break;
		case ContactsConnection.EVENT_CONTACT_LIST:
			listener.onContactList((ContactsConnection) parameters[0], (Contact2[]) parameters[1]);
			break;
		case ContactsConnection.EVENT_LOGGED_OUT:
			listener.onLoggedOut((ContactsConnection) parameters[0]);
			break;
		case ContactsConnection.EVENT_LOGIN_INFO:
			listener.onLoginInfo((ContactsConnection) parameters[0]);
			break;
		case ContactsConnection.EVENT_MESSAGE:
			listener.onMessage((ContactsConnection) parameters[0], (Message) parameters[1]);
			break;
		case ContactsConnection.EVENT_STATUS_CHANGED:
			listener.onStatusChanged((ContactsConnection) parameters[0], (Integer) parameters[1]);
			break;
		
		}
		
	}

	@Override
	protected void fireEvent(ContactsListener listener, ContactsEvent event) {
	
		
	}

}
