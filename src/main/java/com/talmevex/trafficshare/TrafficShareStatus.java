/*
 * Enumerates traffic-share states, each pairing a numeric id with a translated label. Ids 1 to 3
 * are the plain variants, 101 to 103 add logging to them, and 9 marks downloads disabled. fromId
 * maps a stored id back to its constant, and the predicates classify a state by comparing its id
 * against fixed bounds.
 */
package com.talmevex.trafficshare;

import org.appwork.utils.locale.Translate;
import com.talmevex.client.locale.TrafficShareStrings;

public enum TrafficShareStatus {
    DISABLED(0, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_NONE),
    ENABLED(1, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENABLED),
    ENABLED_ENCRYPTION(2, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTION),
    ENABLED_ENCRYPTION_LIMITED(3, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTIONLIMITED),

    /**
     * The logging ids are the plain ids plus 100, so that isLogging can test a single threshold.
     */
    ENABLED_LOGGING(101, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGING),
    ENABLED_LOGGING_ENCRYPTION(102, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTION),
    ENABLED_LOGGING_ENCRYPTION_LIMITED(103, TrafficShareStrings.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTIONLIMITED),

    /**
     * Id 9 is below 100 and outside the range 2 to 3, so isLogging, isEncrypted and isLimited all
     * return false for it.
     */
    DOWNLOAD_DISABLED(9, TrafficShareStrings.TRAFFICSHARE_DISABLED);

    private final int statusId;
    private Translate label;

    /**
     * Scans every constant in turn; for an unknown id it prints a message and returns null, so
     * callers must handle null.
     */
    public static TrafficShareStatus fromId(int id) {
        for (TrafficShareStatus status : values()) {
            if (status.getStatusId() == id) {
                return status;
            }
        }
        System.out.println("Unknown DownloadAccessStatusID: " + id);
        return null;
    }

    TrafficShareStatus(int id, Translate name) {
        this.statusId = id;
        this.label = name;
    }

    public int getStatusId() {
        return this.statusId;
    }

    /**
     * The text is fetched from the Translate object with s() on every call, and toString uses it
     * too.
     */
    public String getLabel() {
        return this.label.s();
    }

    public boolean isLimited() {
        if (this.isLogging()) {
            // Among the logging ids, only 103 passes this test.
            return this.statusId >= ENABLED_LOGGING_ENCRYPTION_LIMITED.statusId;
        }
        // Both bounds are 3, so only ENABLED_ENCRYPTION_LIMITED passes.
        return this.statusId >= ENABLED_ENCRYPTION_LIMITED.statusId && this.statusId <= ENABLED_ENCRYPTION_LIMITED.statusId;
    }

    public boolean isLoggingEnabled() {
        return this.isLogging();
    }

    public boolean isEncrypted() {
        if (this.isLogging())
            return this.statusId >= ENABLED_LOGGING_ENCRYPTION.statusId;
        // This accepts 2 and 3 but rejects 9, because 9 is above the upper bound of 3.
        return this.statusId >= ENABLED_ENCRYPTION.statusId && this.statusId <= ENABLED_ENCRYPTION_LIMITED.statusId;
    }

    // IDs of 100 and above mark the logging variants
    public boolean isLogging() {
        if (this.statusId >= 100)
            return true;
        return false;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }
}
