/* Stand-in for the org.appwork library's Loc: the current locale and its texts, read from <locale>.loc files
 * (lines "KEY = text", \r and \n escaped, # comments); a key without a text gives the caller's default. */
package org.appwork.utils.locale;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.logging.Log;

public class Loc {

    public static final File               A_LOCALIZATION_DIR = Application.getResource("languages");
    private static final String            DEFAULT            = "en";
    private static String                  locale             = DEFAULT;
    private static HashMap<String, String> texts              = new HashMap<String, String>();
    /** the key of the latest L/LF lookup (TranslateUtils reads the enums' keys through it) */
    static String                          lastKey;

    public static String L(final String key, final String def) {
        lastKey = key;
        final String ret = texts.get(key);
        return ret == null ? def : ret;
    }

    public static String LF(final String key, final String def, final Object... args) {
        return String.format(L(key, def), args);
    }

    public static String __(final Translate t) {
        return t.s();
    }

    public static String getLocale() {
        return locale;
    }

    /** "en" (the built-in texts) and the locale of every .loc file */
    public static String[] getLocales() {
        final ArrayList<String> ret = new ArrayList<String>();
        ret.add(DEFAULT);
        final String[] files = A_LOCALIZATION_DIR.list();
        if (files != null) {
            for (final String f : files) {
                if (f.endsWith(".loc") && !f.equals(DEFAULT + ".loc")) {
                    ret.add(f.substring(0, f.length() - 4));
                }
            }
        }
        return ret.toArray(new String[ret.size()]);
    }

    /** null: the saved locale */
    public static void setLocale(String loc) {
        if (loc == null) {
            loc = JSonStorage.getStorage("Locale").get("LOCALE", DEFAULT);
        } else {
            JSonStorage.getStorage("Locale").put("LOCALE", loc);
        }
        load(loc);
    }

    /** reads the texts of loc without saving it as the program's locale */
    static void load(final String loc) {
        final HashMap<String, String> map = new HashMap<String, String>();
        final File file = new File(A_LOCALIZATION_DIR, loc + ".loc");
        if (file.exists()) {
            try {
                for (final String line : java.nio.file.Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    final int i = line.indexOf('=');
                    if (line.startsWith("#") || i < 0) {
                        continue;
                    }
                    final String text = line.substring(i + 1);
                    map.put(line.substring(0, i).trim(), (text.startsWith(" ") ? text.substring(1) : text).replace("\\r", "\r").replace("\\n", "\n"));
                }
            } catch (final IOException e) {
                Log.exception(e);
            }
        }
        texts = map;
        locale = loc;
    }
}
