/*
 * A checked base exception for the contacts connection that wraps a cause.
 */
package com.talmevex.contacts.connection.exception;

public class ContactsException extends Exception{
private static final long serialVersionUID = 1L;

	public ContactsException(Exception e) {
		super(e);
	}

}
