package com.talmevex.api.exceptions;

import com.talmevex.api.Parameter;
import com.talmevex.translation.RsApiTranslation;

import org.appwork.utils.locale.Loc;

/**
 * Wird geworfen, wenn Parameter nicht gültig sind.
 * 
 * 
 */
public class APIValidationException extends RuntimeException {

    private static final long serialVersionUID = -1638259869894700020L;

    private final String languageCode;
    private final Parameter[] parameter;
    private final String parameterString;
    private final String responseText;
    private final String subRoutine;
    private final String url;

    /**
     * url must hold at least two elements: the called address at index 0 and its parameter string
     * at index 1. A shorter array throws ArrayIndexOutOfBoundsException before any field is set.
     * This class extends RuntimeException, so callers are not forced to catch it.
     */
    public APIValidationException(String[] url, String subRoutine, String languageCode, Parameter[] parameter, String ret) {
        // The message is the localized exception name, not the server response; the response is
        // kept separately in responseText.
        super(Loc.__(RsApiTranslation.APIVALIDATIONEXCEPTION_NAME));
        this.url = url[0];
        this.parameterString = url[1];
        this.subRoutine = subRoutine;
        this.languageCode = languageCode;
        // The array is stored as passed, so later changes by the caller show through getParameter.
        this.parameter = parameter;
        this.responseText = ret;

    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Parameter[] getParameter() {
        return parameter;
    }

    public String getParameterString() {
        return parameterString;
    }

    /**
     * @return the responseText
     */
    public String getResponseText() {
        return responseText;
    }

    /**
     * Returns the subroutine that tries to execute the call. like userapi,
     * files.
     * 
     * @return
     */
    public String getSubRoutine() {
        return subRoutine;
    }

    /**
     * Returns the url that has been called by the api
     * 
     * @return
     */
    public String getUrl() {
        return url;
    }

}
