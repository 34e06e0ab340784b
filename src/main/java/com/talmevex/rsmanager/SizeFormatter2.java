/*
 * Formats a byte count with decimal units (powers of 1000) and two decimals, clamping negatives to
 * 0. For example, 1536000 becomes 1.54 MB and 999 becomes "999 B".
 */
package com.talmevex.rsmanager;

import java.text.DecimalFormat;

public class SizeFormatter2 {
    public static String formatSize(long len) {

        if (len < 0l) {
            len = 0l;
        }
        // DecimalFormat built from a pattern uses the default locale's decimal separator.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (len >= 1000000000000l) {
            return decimalFormat.format((double) len / 1000000000000.0) + " TB";
        }

        if (len >= 1000000000) {
            return decimalFormat.format((double) len / 1000000000.0) + " GB";
        }
        if (len >= 1000000) {
            return decimalFormat.format((double) len / 1000000.0) + " MB";
        }

        if (len >= 1000) {
            return decimalFormat.format(len / 1000.0) + " KB";
        }

        return len + " B";
    }
}
