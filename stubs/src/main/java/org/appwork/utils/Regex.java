/* Stand-in for the org.appwork library's Regex: find-style matching of a pattern in a text. */
package org.appwork.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {

    private final Matcher matcher;

    public Regex(final String data, final String pattern) {
        matcher = Pattern.compile(pattern).matcher(data == null ? "" : data);
    }

    public boolean matches() {
        matcher.reset();
        return matcher.find();
    }

    /** capture group group+1 of the first match (the whole match when the pattern has no groups), null without a match */
    public String getMatch(final int group) {
        matcher.reset();
        return matcher.find() ? matcher.group(matcher.groupCount() == 0 ? 0 : group + 1) : null;
    }

    /** per match the groups 1..n (group 0 when the pattern has no groups) */
    public String[][] getMatches() {
        matcher.reset();
        final ArrayList<String[]> ret = new ArrayList<String[]>();
        while (matcher.find()) {
            final int n = matcher.groupCount();
            final String[] row = new String[Math.max(n, 1)];
            for (int i = 0; i < row.length; i++) {
                row[i] = matcher.group(n == 0 ? 0 : i + 1);
            }
            ret.add(row);
        }
        return ret.toArray(new String[ret.size()][]);
    }

    /** the non-empty lines of the text */
    public static String[] getLines(final String text) {
        final ArrayList<String> ret = new ArrayList<String>();
        if (text != null) {
            for (final String l : text.split("\r\n|\r|\n")) {
                if (l.trim().length() > 0) ret.add(l);
            }
        }
        return ret.toArray(new String[ret.size()]);
    }
}
