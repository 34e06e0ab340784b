/*
 * Lists download-access modes, each with a numeric id and a translated display name. Ids below 100
 * form the plain group and ids of 100 or more the logging group. The predicates compare the id
 * against thresholds within its group, so they depend on ids rising within each group.
 * DOWNLOAD_DISABLED, at 9, counts as secured and limited.
 */
package com.talmevex.api.constants;

import com.talmevex.translation.RsApiTranslation;

import org.appwork.utils.locale.Translate;

public enum DownloadAccessStatus {
    DISABLED(0, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_NONE), ENABLED(1, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENABLED), ENABLED_ENCRYPTION(2, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTION), ENABLED_ENCRYPTION_LIMITED(3, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_ENCRYPTIONLIMITED),
    ENABLED_LOGGING(101, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGING),
    ENABLED_LOGGING_ENCRYPTION(102, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTION),
    ENABLED_LOGGING_ENCRYPTION_LIMITED(103, RsApiTranslation.TRAFFICSHAREACTION_MODULES_EXPLORER_GUI_TABLE_COLUMN_TRAFFICSHARECOLUMN_GETSTRINGVALUE_LOGGINGANDENCRYPTIONLIMITED), DOWNLOAD_DISABLED(9, RsApiTranslation.TRAFFICSHARE_DISABLED);

    /**
     * Returns the constant with the id. Unknown ids give null.
     */
    public static DownloadAccessStatus getByID(final int id) {
        // Ids are distinct, so the first match is the only one.
        for (final DownloadAccessStatus ts : values()) {
            if (ts.getId() == id) { return ts; }
        }
        return null;
    }

    private final int       id;
    private Translate       name;

    DownloadAccessStatus(final int id, final Translate name) {
        this.id = id;
        this.name = name;

    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name.s();
    }

    public boolean isLimitedToSpecialAccount() {
        // E.g. ENABLED_LOGGING_ENCRYPTION (102) is in the logging group and 102 < 103, so false;
        // ENABLED_ENCRYPTION_LIMITED (3) gives 3 >= 3, so true.
        if (isVerifiedRequired()) return this.id >= ENABLED_LOGGING_ENCRYPTION_LIMITED.id;
        return this.id >= ENABLED_ENCRYPTION_LIMITED.id;
    }

    /**
     * Files which use these Sharing Options will be logged by the file
     * "Share Advice" (traffic_share) feature.
     */
    public boolean isLogged() {
        return isVerifiedRequired();
    }

    public boolean isSecured() {
        if (isVerifiedRequired()) return this.id >= ENABLED_LOGGING_ENCRYPTION.id;
        return this.id >= ENABLED_ENCRYPTION.id;
    }

    public boolean isVerifiedRequired() {
        // 100 is the boundary between the plain and logging groups, which isSecured and
        // isLimitedToSpecialAccount also use.
        return this.id >= 100;
    }

    @Override
    public String toString() {
        return getName();
    }

}
