/* Stand-in for the org.appwork library's APPWORKUTILS: the library's own texts, looked up as "APPWORKUTILS:::<name>". */
package org.appwork.utils.locale;

public enum APPWORKUTILS implements Translate {
    DIALOG_ERROR_TITLE("Error"),
    DIALOG_INPUT_TITLE("Please enter"),
    ABSTRACTDIALOG_BUTTON_OK("OK"),
    ABSTRACTDIALOG_BUTTON_CANCEL("Cancel"),
    ABSTRACTDIALOG_STYLE_SHOW_DO_NOT_DISPLAY_AGAIN("Don't show this again"),
    DIALOG_MESSAGE_TITLE("Message"),
    DIALOG_CONFIRMDIALOG_TITLE("Please confirm"),
    SEARCHDIALOG_CHECKBOX_CASESENSITIVE("Case sensitive"),
    SEARCHDIALOG_CHECKBOX_REGULAREXPRESSION("Regular expression");

    private final String defaultText;
    private String       cached;

    APPWORKUTILS(final String defaultText) {
        this.defaultText = defaultText;
    }

    public static void reset() {
        for (final APPWORKUTILS t : values()) {
            t.cached = null;
        }
    }

    @Override
    public String s() {
        if (this.cached == null) {
            this.cached = Loc.L("APPWORKUTILS:::" + this.name(), this.defaultText);
        }
        return this.cached;
    }

    @Override
    public String s(final Object... args) {
        return args == null || args.length == 0 ? this.s() : Loc.LF("APPWORKUTILS:::" + this.name(), this.defaultText, args);
    }

    @Override
    public String getDefaultTranslation() {
        return this.defaultText;
    }

    @Override
    public int getWildCardCount() {
        return 0;
    }
}
