/* Stand-in for the org.appwork library's JSonStorage: JSON files under the application root, read and written with Jackson. */
package org.appwork.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.appwork.utils.Application;
import org.appwork.utils.logging.Log;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JSonStorage {

    private static final ObjectMapper             MAPPER   = new ObjectMapper();
    private static final HashMap<String, Storage> STORAGES = new HashMap<String, Storage>();

    public static Storage getStorage(final String name) {
        synchronized (STORAGES) {
            Storage ret = STORAGES.get(name);
            if (ret == null) {
                ret = new Storage(Application.getResource("cfg/" + name + ".json"));
                STORAGES.put(name, ret);
            }
            return ret;
        }
    }

    public static Storage getPlainStorage(final String name) {
        return getStorage(name);
    }

    /** Reads relPath; the type comes from type or else from the class of def. def when missing or unreadable. */
    @SuppressWarnings("unchecked")
    public static <E> E restoreFrom(final String relPath, final TypeReference<E> type, final E def) {
        final File f = Application.getResource(relPath);
        if (type == null) { return read(f, (Class<E>) def.getClass(), def); }
        if (!f.exists()) { return def; }
        try {
            return MAPPER.<E> readValue(f, type);
        } catch (final IOException e) {
            Log.exception(e);
            return def;
        }
    }

    public static <E> E restoreFromString(final String json, final TypeReference<E> type, final E def) throws IOException {
        if (json == null) { return def; }
        return MAPPER.<E> readValue(json, type);
    }

    public static void storeTo(final String relPath, final Object value) {
        storeTo(Application.getResource(relPath), value);
    }

    public static String toString(final Object o) throws IOException {
        return MAPPER.writeValueAsString(o);
    }

    static <E> E read(final File f, final Class<E> type, final E def) {
        if (!f.exists()) { return def; }
        try {
            return MAPPER.readValue(f, type);
        } catch (final IOException e) {
            Log.exception(e);
            return def;
        }
    }

    /** Writes to a temporary file first, so a crash never leaves half a file. */
    static void storeTo(final File f, final Object value) {
        try {
            f.getParentFile().mkdirs();
            final File tmp = new File(f.getPath() + ".tmp");
            MAPPER.writeValue(tmp, value);
            java.nio.file.Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            Log.exception(e);
        }
    }
}
