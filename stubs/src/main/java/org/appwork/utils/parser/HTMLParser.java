/* Stand-in for the org.appwork library's HTMLParser: finds the http(s) links in a text. */
package org.appwork.utils.parser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLParser {

    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);

    public static ArrayList<String> findUrls(final String text) {
        final ArrayList<String> ret = new ArrayList<String>();
        if (text == null) return ret;
        final Matcher m = URL.matcher(text);
        while (m.find()) {
            ret.add(m.group());
        }
        return ret;
    }
}
