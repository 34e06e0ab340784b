/*
 * Thrown by connect() to wrap whatever failed while the stream was being opened.
 */
package com.talmevex.contacts.connection.exception;

public class ContactsConnectException extends ContactsException {
private static final long serialVersionUID = 1L;

	public ContactsConnectException(Exception e) {
super(e);
	}

}
