/*
 * A request exception that carries an integer fee with its message; the fee is set at construction
 * and returned by getFee().
 */
package com.talmevex.contacts.connection.exception;

import com.talmevex.exceptions.ApiRequestException;

public class FeeDeniedException extends ApiRequestException{
	private static final long serialVersionUID = 1L;
	private final int fee;

	public FeeDeniedException(String message, int fee) {
		super(message);
		this.fee=fee;
	}
	
	public int getFee() {
		return fee;
	}

}
