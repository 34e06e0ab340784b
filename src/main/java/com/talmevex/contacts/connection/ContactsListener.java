/*
 * Callbacks for the events ContactsConnection emits, one per event ID, each given the connection
 * that produced it.
 */
package com.talmevex.contacts.connection;

import com.talmevex.contact.Contact2;
import com.talmevex.contact.Message;

import java.util.EventListener;

public interface ContactsListener extends EventListener {

	void onLoginInfo(ContactsConnection connection);

	void onContactInfo(ContactsConnection connection, Contact2 contactInfo);

	/**
	 * Receives milliseconds from a server "dc" line, or -1 when the session ended.
	 */
	void onStatusChanged(ContactsConnection connection, int sessionTime);

	void onServerClosed(ContactsConnection connection);

	void onAvatarOnline(ContactsConnection connection, Contact2 contact);
	
	void onAvatarOffline(ContactsConnection connection, Contact2 contact);
	
	void onLoggedOut(ContactsConnection connection);
	
	void onMessage(ContactsConnection connection, Message message);
	
	void onContactList(ContactsConnection connection, Contact2[] contacts);

}
