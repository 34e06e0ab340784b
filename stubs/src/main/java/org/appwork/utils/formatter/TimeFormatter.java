/* Stand-in for the org.appwork library's TimeFormatter: durations as "1d 2h 3m 4s"; flag 2 leaves the seconds out. */
package org.appwork.utils.formatter;

public class TimeFormatter {

    public static String formatSeconds(long seconds, final int flags) {
        if (seconds < 0) seconds = 0;
        final boolean noSeconds = (flags & 2) != 0;
        final long d = seconds / 86400, h = seconds / 3600 % 24, m = seconds / 60 % 60, s = seconds % 60;
        final StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        if (d > 0 || h > 0) sb.append(h).append("h ");
        if (d > 0 || h > 0 || m > 0 || noSeconds) sb.append(m).append("m ");
        if (!noSeconds) sb.append(s).append("s");
        return sb.toString().trim();
    }

    public static String formatMilliSeconds(final long ms, final int flags) {
        return formatSeconds(ms / 1000, flags);
    }
}
