/* Stand-in for the org.appwork library's TranslateUtils: developer helpers for the translation enums and .loc files. */
package org.appwork.utils.locale;

import java.io.File;

import org.appwork.utils.logging.Log;
import org.appwork.utils.parser.SourceParser;

public class TranslateUtils {

    /** Reports every constant whose default text has another number of %s than its wildcard count. */
    public static void checkTranslateFiles(final SourceParser src, final Class<? extends Translate> enumClass, final boolean write) {
        for (final Translate t : enumClass.getEnumConstants()) {
            final int n = t.getDefaultTranslation().split("%s", -1).length - 1;
            if (n != t.getWildCardCount()) {
                Log.L.warning(enumClass.getSimpleName() + "." + t + ": " + n + " %s but wildcard count " + t.getWildCardCount());
            }
        }
    }

    /** The .loc text for lng: one "KEY = text" line per constant of the enums, with the key each constant asks Loc for. */
    public static String createLocFile(final String lng, final File[] sourceDirs, final Class<?>[] enums) {
        Loc.load(lng);
        final StringBuilder sb = new StringBuilder("# Locale: " + lng);
        for (final Class<?> c : enums) {
            for (final Object o : c.getEnumConstants()) {
                final Translate t = (Translate) o;
                Loc.lastKey = null;
                try {
                    t.s(new Object[] { "" });
                } catch (final RuntimeException e) {
                    // the text does not take an argument; the key was asked for before formatting
                }
                if (Loc.lastKey != null) {
                    sb.append("\r\n").append(Loc.lastKey).append(" = ");
                    sb.append(Loc.L(Loc.lastKey, t.getDefaultTranslation()).replace("\r", "\\r").replace("\n", "\\n"));
                }
            }
        }
        return sb.toString();
    }
}
