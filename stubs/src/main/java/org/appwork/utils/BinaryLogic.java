/* Stand-in for the org.appwork library's BinaryLogic: bit-flag tests. */
package org.appwork.utils;

public class BinaryLogic {

    public static boolean containsSome(final int status, final int... flags) {
        for (final int f : flags) {
            if ((status & f) != 0) return true;
        }
        return false;
    }

    public static boolean containsNone(final int status, final int... flags) {
        return !containsSome(status, flags);
    }
}
