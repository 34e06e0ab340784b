/*
 * Maps numeric file-status codes to named constants, and fromCode looks a code up by scanning
 * every constant in turn. Traffic-share statuses take their codes from TrafficShareState ids:
 * plain modes add 50 to the id (ENABLED 1 gives 51), and logging modes add 100 (ENABLED_LOGGING
 * 101 gives 201).
 */
package com.talmevex.account;

public enum FileStatus {
    UNKNOWN(-1), ANONYMOUS_LIMIT(5),
    FILE_NOT_FOUND(0),
    FILE_OK(1),
    MARKED_ILLEGAL(4),
    SERVER_DOWN(3),
    TRAFFICSHARE_ENABLED(50 + TrafficShareState.ENABLED.getId()),
    TRAFFICSHARE_ENABLED_ENCRYPTION(50 + TrafficShareState.ENABLED_ENCRYPTION.getId()),
    TRAFFICSHARE_ENABLED_ENCRYPTION_LIMITED(50 + TrafficShareState.ENABLED_ENCRYPTION_LIMITED.getId()),
    TRAFFICSHARE_LOGGING_ENABLED(100 + TrafficShareState.ENABLED_LOGGING.getId()),
    TRAFFICSHARE_LOGGING_ENABLED_ENCRYPTION(100 + TrafficShareState.ENABLED_LOGGING_ENCRYPTION.getId()),
    TRAFFICSHARE_LOGGING_ENABLED_ENCRYPTION_LIMITED(100 + TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED.getId());
    private int code;

    FileStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns null for any code that no constant carries, such as 2.
     */
    public static FileStatus fromCode(int code) {
        for (final FileStatus value : FileStatus.values()) {
            if (value.getCode() == code) { return value; }
        }
        return null;
    }
}
