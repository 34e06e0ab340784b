/* Stand-in for the org.appwork library's DateParser: parses a date with the first of several patterns that fits. */
package org.appwork.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {

    private final String[] patterns;

    public DateParser(final String[] patterns) {
        this.patterns = patterns;
    }

    /** null when no pattern parses the whole text */
    public Date parseDate(final String s) {
        if (s == null) return null;
        final String text = s.trim();
        for (final String p : patterns) {
            final SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            final ParsePosition pos = new ParsePosition(0);
            final Date d = f.parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) return d;
        }
        return null;
    }
}
