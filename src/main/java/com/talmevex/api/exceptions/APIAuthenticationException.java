package com.talmevex.api.exceptions;

/**
 * An APIAuthentication Exception. This occurs if thelogin was wrong or the
 * account is not existing.
 * 
 * 
 */
public class APIAuthenticationException extends APIActionErrorException {

    private static final long serialVersionUID = -8262158553601125785L;

    /**
     * Creates an APIAuthentication Exception.
     * 
     * @param message
     */
    public APIAuthenticationException(String message) {
        // Catching this also catches APIAuthValidationException, and APIActionErrorException
        // handlers catch both.
        super(message);
    }

}
