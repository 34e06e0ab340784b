/*
 * A request exception that carries an integer fee with its message; the fee is set at construction
 * and returned by getFee().
 */
package com.talmevex.contacts.connection.exception;

import com.talmevex.exceptions.ApiRequestException;

public class FeeRequiredException extends ApiRequestException {
	
private static final long serialVersionUID = 1L;
	
	private final int fee;
	
	public FeeRequiredException(String message, int fee) {
		super(message);
		this.fee=fee;
	}
	
	public int getFee() {
		return fee;
	}

}
