/* Stand-in for the org.appwork library's SizeFormatter: parses a size text such as "1.50 MB/s" or "10 KB" into bytes (decimal units, as the project's own size texts use). */
package org.appwork.utils.formatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SizeFormatter {

    private static final Pattern SIZE = Pattern.compile("(-?\\d+(?:[.,]\\d+)?)\\s*([KMGT]?)I?B?", Pattern.CASE_INSENSITIVE);

    /** bytes, -1 when the text holds no number */
    public static long getSize(final String text) {
        if (text == null) return -1;
        final Matcher m = SIZE.matcher(text.trim());
        if (!m.find()) return -1;
        double v = Double.parseDouble(m.group(1).replace(',', '.'));
        switch (m.group(2).toUpperCase()) {
        case "T":
            v *= 1000;
        case "G":
            v *= 1000;
        case "M":
            v *= 1000;
        case "K":
            v *= 1000;
        default:
        }
        return Math.round(v);
    }
}
