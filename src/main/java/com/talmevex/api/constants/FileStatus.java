package com.talmevex.api.constants;

/**
 * Maps numeric file status codes to constants. Traffic-share codes are derived from
 * DownloadAccessStatus ids: 50 is added to plain modes and 100 to logging modes.
 */
public enum FileStatus {
    UNKNOWN(-1),

    ANONYMOUS_LIMIT(5),
    FILE_NOT_FOUND(0),
    FILE_OK(1),
    MARKED_ILLEGAL(4),
    SERVER_DOWN(3),
    /**
     * E.g. ENABLED id 1 gives 51, while ENABLED_LOGGING id 101 gives 201 below.
     */
    TRAFFICSHARE_ENABLED(50 + DownloadAccessStatus.ENABLED.getId()),
    TRAFFICSHARE_ENABLED_ENCRYPTION(50 + DownloadAccessStatus.ENABLED_ENCRYPTION.getId()),
    TRAFFICSHARE_ENABLED_ENCRYPTION_LIMITED(50 + DownloadAccessStatus.ENABLED_ENCRYPTION_LIMITED.getId()),

    TRAFFICSHARE_LOGGING_ENABLED(100 + DownloadAccessStatus.ENABLED_LOGGING.getId()),
    TRAFFICSHARE_LOGGING_ENABLED_ENCRYPTION(100 + DownloadAccessStatus.ENABLED_LOGGING_ENCRYPTION.getId()),
    TRAFFICSHARE_LOGGING_ENABLED_ENCRYPTION_LIMITED(100 + DownloadAccessStatus.ENABLED_LOGGING_ENCRYPTION_LIMITED.getId());

    /**
     * An unmatched code returns null, not UNKNOWN.
     */
    public static FileStatus get(final int value) {
        for (final FileStatus v : values()) {
            if (v.getId() == value) return v;
        }
        return null;
    }

    private int id;

    FileStatus(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

}
