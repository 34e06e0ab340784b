/*
 * Enumerates localized UI and error strings, each with an English default, looked up through Loc
 * under the key "RSAPI:::" plus the constant name. s() resolves the text once and caches it per
 * constant. s(Object...) formats with arguments through Loc.LF without caching and logs at FINER
 * when the argument count differs from the declared wildcard count. dumpTemplate lists every key
 * with its current value, padded into one column.
 */
package com.talmevex.translation;

import org.appwork.utils.locale.Loc;
import org.appwork.utils.locale.Translate;
import org.appwork.utils.logging.Log;

public enum RsApiTranslation implements Translate {

    /**
     * Every constant here uses the one-argument constructor, so wildCardCount stays 0 for all of
     * them.
     */
    APIVALIDATIONEXCEPTION_NAME("Securityerror: Communication to FileHost has been blocked."), WEBERRORCODES_ACCOUNT_EXPIRED("FileHost Pro required. Upgrade your account."), WEBERRORCODES_FILE_NOT_FOUND("The file could not be found."), WEBERRORCODES_TRAFFIC_LIMIT("You have exceeded the download limit. Please check your FileHost credit and activate the automatic traffic extension or add additional traffic manually to continue your download."), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENABLED("Trafficshare"), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTION("Secured"), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTIONLIMITED("Secured & Restricted"), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGING("Logging"), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTION("Secured & Logging"), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTIONLIMITED("Secured,Logging & Restricted"), TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_NONE("None"), TRAFFICSHARE_DISABLED("Download disabled");

    public static String dumpTemplate() {

        final StringBuilder sb = new StringBuilder();
        sb.append("# RSAPI Locale: " + Loc.getLocale());
        // Length of the longest constant name, used to pad every key to the same width.
        int max = 0;
        for (final RsApiTranslation e : RsApiTranslation.values()) {
            max = Math.max(e.name().length(), max);
        }

        for (final RsApiTranslation e : RsApiTranslation.values()) {
            // A constant with wildcards gets a marker line naming its count first; none of the
            // current constants do.
            if (e.wildCardCount > 0) {
                sb.append("\r\n######");
                sb.append(e.name());
                sb.append("-wildcards: " + e.wildCardCount);

            }
            sb.append("\r\nRSAPI:::");
            sb.append(e.name());
            sb.append("      ");
            // Pads each name up to the longest one; for example, with max 12 and a 9-letter name
            // it adds 3 spaces after the fixed 6.
            for (int i = e.name().length(); i < max; i++) {
                sb.append(" ");
            }
            sb.append(" = ");
            // Escapes CR and LF so each value stays on a single line of the template.
            sb.append(Loc.L("RSAPI:::" + e.name(), e.defaultValue).replace("\r", "\\r").replace("\n", "\\n"));
            System.out.println(e.name());
        }
        return sb.toString();
    }

    /**
     * Filled on the first lookup and never reset, so s() keeps returning the text it resolved
     * first.
     */
    private String cachedValue  = null;

    private String defaultValue;

    private int    wildCardCount = 0;

    RsApiTranslation(final String defaultString) {
        this.defaultValue = defaultString;
    }

    RsApiTranslation(final String defaultString, final int wildcards) {
        this.defaultValue = defaultString;
        this.wildCardCount = wildcards;
    }

    public String getDefaultTranslation() {
        return defaultValue;
    }

    public int getWildCardCount() {
        return wildCardCount;
    }

    @Override
    public String s() {
        if (cachedValue != null) { return cachedValue; }
        cachedValue = Loc.L("RSAPI:::" + this.name(), defaultValue);
        return cachedValue;
    }

    public String s(final Object... os) {
        // A null or empty argument list behaves like s() and shares the same cache.
        if (os == null || os.length <= 0) {
            if (cachedValue != null) { return cachedValue; }
            cachedValue = Loc.L("RSAPI:::" + this.name(), defaultValue);
            return cachedValue;
        } else {
            // A mismatch is only logged, and formatting still goes ahead with the given arguments.
            if (os.length != wildCardCount) {
                Log.L.finer("Wrong wildCardCount in " + this.name() + "!");
            }
            // The result is not cached, because it depends on the arguments.
            return Loc.LF("RSAPI:::" + this.name(), defaultValue, os);
        }

    }

}
