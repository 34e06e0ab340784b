package com.talmevex.api.exceptions;

/**
 * Raised wenn Authentication format is invalid.
 * 
 * 
 */
public class APIAuthValidationException extends APIAuthenticationException {

    private static final long serialVersionUID = 4554691157642152357L;

    /**
     * Creates APIAuthValidation raised wenn Authentication format is invalid.
     * 
     * @param message
     */
    public APIAuthValidationException(String message) {
        // A subclass of APIAuthenticationException, so handlers for failed logins also catch bad
        // credential formats.
        super(message);
    }

}
