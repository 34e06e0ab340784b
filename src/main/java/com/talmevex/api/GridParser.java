package com.talmevex.api;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Splits an API reply into rows (its lines) and cells (split on the given delimiter, keeping empty cells).
 */
public class GridParser {

    public static String[][] parse(final String text, final String delimiter) {
        final ArrayList<String[]> rows = new ArrayList<String[]>();
        for (final String line : text.split("\r?\n")) {
            if (line.trim().length() == 0) { continue; }
            rows.add(line.split(Pattern.quote(delimiter), -1));
        }
        return rows.toArray(new String[rows.size()][]);
    }

}
