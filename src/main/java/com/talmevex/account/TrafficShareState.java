/*
 * Lists traffic-share modes, each with a numeric id and a translation used as its display label.
 * Logging variants take the plain mode ids plus 100, so 101 to 103 mirror 1 to 3. The capability
 * checks first split on that offset, then compare the id against an encryption threshold.
 */
package com.talmevex.account;

import com.talmevex.translation.RsApiTranslation;

import org.appwork.utils.locale.Translate;

public enum TrafficShareState {
    /**Disabled*/
    DISABLED(0, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_NONE),
    /**Enabled without additional settings*/
    ENABLED(1, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENABLED),
    /** Minimum encryption requirement*/
    ENABLED_ENCRYPTION(2, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTION), 
    /**  At least the given encryption only*/
    ENABLED_ENCRYPTION_LIMITED(3, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTIONLIMITED),
    /** Logging enabled without additional settings */
    ENABLED_LOGGING(1 + 100, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGING),
    /** Minimum encryption requirement with logging enabled   */
    ENABLED_LOGGING_ENCRYPTION(2 + 100, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTION), 
    /** At least the given encryption only with logging enabled  */
    ENABLED_LOGGING_ENCRYPTION_LIMITED(3 + 100, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTIONLIMITED),
    DOWNLOAD_DISABLED(9, RsApiTranslation.TRAFFICSHARE_DISABLED);

    /**
     * Scans the modes in turn and returns null when no id matches, for example 4.
     */
    public static TrafficShareState fromId(int id) {
        for (final TrafficShareState tss : TrafficShareState.values()) {
            if (tss.getId() == id) { return tss; }
        }
        return null;
    }

    private final int       id;
    /**
     * Keeps the translation itself, so the text is resolved again on every getLabel call.
     */
    private Translate label;

    private TrafficShareState(final int id, Translate translate) {
        this.id = id;
        this.label = translate;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return label.s();
    }

    /**
     * True for ids of at least 3 in the plain range or at least 103 in the logging range, for
     * example ENABLED_ENCRYPTION_LIMITED (3) and ENABLED_LOGGING_ENCRYPTION_LIMITED (103).
     */
    public boolean supportsEncryptionLimit() {
        return isLogging() ? (id >= 3 + 100) : (id >= 3);
    }

    public boolean isLoggingType() {
        return isLogging();
    }

    /**
     * Uses the same split with a threshold of 2 or 102: ENABLED (1) gives false and
     * ENABLED_LOGGING_ENCRYPTION (102) gives true.
     */
    public boolean supportsEncryption() {
        return isLogging() ? (id >= 2 + 100) : (id >= 2);
    }

    public boolean isLogging() {
        return this.id >= 100;
    }

    /**
     * Returns the translated label, so a constant shows that text wherever it is turned into a
     * string.
     */
    @Override
    public String toString() {
        return getLabel();
    }

}
