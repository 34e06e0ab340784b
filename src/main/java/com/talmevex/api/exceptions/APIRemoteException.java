package com.talmevex.api.exceptions;

import com.talmevex.exceptions.ApiException;

/**
 * Not an action error: it extends ApiException directly.
 */
public class APIRemoteException extends ApiException {

    private static final long serialVersionUID = -2574657492822262458L;

    public APIRemoteException(String message) {
        super(message);
    }
    
}
