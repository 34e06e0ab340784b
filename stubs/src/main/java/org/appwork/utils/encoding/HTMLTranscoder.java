/* Stand-in for the org.appwork library's HTMLTranscoder: escapes text for use inside HTML. */
package org.appwork.utils.encoding;

public class HTMLTranscoder {

    public static String encodeSimple(final String s) {
        if (s == null) return null;
        final StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
