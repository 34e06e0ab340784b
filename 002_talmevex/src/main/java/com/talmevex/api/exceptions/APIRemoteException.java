package com.talmevex.api.exceptions;

/**
 * Not an action error: it extends APIException directly.
 */
public class APIRemoteException extends APIException {

    private static final long serialVersionUID = -2574657492822262458L;

    public APIRemoteException(String message) {
        super(message);
    }
    
}
