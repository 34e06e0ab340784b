package com.talmevex.account;

import com.talmevex.translation.RsApiTranslation;

import org.appwork.utils.locale.Translate;

/**
 * Error Codes returned by talmeVex.
 */
public enum ErrorCode {

    /**
     * you need a rapidpro account to download this file
     */
    ACCOUNT_EXPIRED("You need RapidPro to download", RsApiTranslation.WEBERRORCODES_ACCOUNT_EXPIRED),
    /** File not found */
    FILE_NOT_FOUND("File not found", RsApiTranslation.WEBERRORCODES_FILE_NOT_FOUND),
    /** no traffic left */
    TRAFFIC_LIMIT("No traffic left", RsApiTranslation.WEBERRORCODES_TRAFFIC_LIMIT);

    /** Returns the error code whose message starts the given text, or null */
    public static ErrorCode fromErrorMessage(String errorMsg) {
        // Case-sensitive prefix match in declaration order, so trailing text is ignored: "File not
        // found: 42" gives FILE_NOT_FOUND.
        if (errorMsg != null) {
            for (final ErrorCode c : ErrorCode.values()) {
                if (errorMsg.startsWith(c.message)) { return c; }
            }
        } else {
            // no message
            return null;
        }
        return null;
    }

    private String message;
    private String localizedMessage;

    /**
     * The localized text is resolved once when the enum initialises; after that it changes only
     * through setLocalizedMessage.
     */
    ErrorCode(String message, Translate translate) {
        this.message = message;
        localizedMessage = translate.s();
    }

    public String getMessage() {
        return this.message;
    }

    public String getLocalizedMessage() {
        return this.localizedMessage;
    }

    public void setLocalizedMessage(final String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }

}
