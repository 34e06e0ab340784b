package com.talmevex.api.constants;

import com.talmevex.translation.RsApiTranslation;

import org.appwork.utils.locale.Translate;

/**
 * Recognises server error messages by prefix. Each constant holds the English text a message
 * begins with and a display name translated once, when the constant is created, which setName can
 * later replace.
 */
public enum WebErrorCode {
    ACCOUNT_EXPIRED("You need RapidPro to download", RsApiTranslation.WEBERRORCODES_ACCOUNT_EXPIRED), FILE_NOT_FOUND("File not found", RsApiTranslation.WEBERRORCODES_FILE_NOT_FOUND), TRAFFIC_LIMIT("No traffic left", RsApiTranslation.WEBERRORCODES_TRAFFIC_LIMIT);

    public static WebErrorCode getByID(String errorMsg) {
        if (errorMsg != null) {
            for (final WebErrorCode v : values()) {
                // The first constant in declaration order whose text starts the message wins; a
                // null or unmatched message gives null.
                if (errorMsg.startsWith(v.errorTxt)) return v;
            }
        }
        return null;

    }

    private String errorTxt;

    private String name;

    private WebErrorCode(final String errorTxt, Translate translate) {

        this.errorTxt = errorTxt;
        this.name = translate.s();
    }

    public String getErrorTxt() {
        return this.errorTxt;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;

    }

}
