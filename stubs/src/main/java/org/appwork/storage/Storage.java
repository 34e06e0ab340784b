/* Stand-in for the org.appwork library's Storage: a named key/value store kept as a JSON file, written on every change. */
package org.appwork.storage;

import java.io.File;
import java.util.HashMap;

import org.appwork.utils.logging.Log;

public class Storage {

    private final File                    file;
    private final HashMap<String, Object> map;

    @SuppressWarnings("unchecked")
    Storage(final File file) {
        this.file = file;
        this.map = JSonStorage.read(file, HashMap.class, new HashMap<String, Object>());
    }

    /** The stored value for key, with the type of def; def when missing or of another kind. */
    @SuppressWarnings("unchecked")
    public synchronized <E> E get(final String key, final E def) {
        if (!this.map.containsKey(key)) { return def; }
        final Object v = this.map.get(key);
        if (v == null || def == null || def.getClass().isInstance(v)) { return (E) v; }
        if (v instanceof Number) {
            final Number n = (Number) v;
            if (def instanceof Integer) { return (E) Integer.valueOf(n.intValue()); }
            if (def instanceof Long) { return (E) Long.valueOf(n.longValue()); }
            if (def instanceof Double) { return (E) Double.valueOf(n.doubleValue()); }
            if (def instanceof Float) { return (E) Float.valueOf(n.floatValue()); }
            if (def instanceof Short) { return (E) Short.valueOf(n.shortValue()); }
            if (def instanceof Byte) { return (E) Byte.valueOf(n.byteValue()); }
        }
        Log.L.warning("Storage " + this.file.getName() + ": " + key + " is no " + def.getClass().getSimpleName());
        return def;
    }

    public synchronized void put(final String key, final Object value) {
        this.map.put(key, value);
        this.save();
    }

    public synchronized void save() {
        JSonStorage.storeTo(this.file, this.map);
    }
}
