package com.talmevex.exceptions;

import com.talmevex.api.QueryParam;
import com.talmevex.translation.RsApiTranslation;

import org.appwork.utils.locale.Loc;

/**
 * Unchecked, unlike ApiException, so it passes through methods that declare only API exceptions.
 */
public class ApiValidationException extends RuntimeException {
    private static final long serialVersionUID = -1638259869894700020L;
    private final String      languageCode;
    private final QueryParam  parameters[];
    private final String      path;
    private final String      returnValue;
    private final String      subRoutine;
    private final String      baseUrl;

    public ApiValidationException(final String[] url, final String subRoutine, final String languageCode, final QueryParam[] queryParams, final String returnValue) {
        // The message is fixed localized text; the request details are available only through the
        // getters.
        super(Loc.__(RsApiTranslation.APIVALIDATIONEXCEPTION_NAME));
        // url needs at least two elements, base URL then path. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        this.baseUrl = url[0];
        this.path = url[1];
        this.subRoutine = subRoutine;
        this.languageCode = languageCode;
        // The array is stored as passed, so later changes to it show up in getParameters.
        this.parameters = queryParams;
        this.returnValue = returnValue;

    }

    /**
     * Language code that was sent with the request
     * 
     * @return language code
     */

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Query-parameters that were sent to the API-server
     * @return
     */
    public QueryParam[] getParameters() {
        return parameters;
    }

    /**
     * The API-path that the request was sent to
     * @return
     */

    public String getPath() {
        return path;
    }

    /**
     * The raw api-return value that did not comply with the api
     * @return
     */

    public String getReturnValue() {
        return returnValue;
    }

    /**
     * The sub routine that was called
     * @return
     */

    public String getSubRoutine() {
        return subRoutine;
    }

    /**
     * The base url that the request was sent to
     * @return
     */

    public String getBaseUrl() {
        return baseUrl;
    }
}
