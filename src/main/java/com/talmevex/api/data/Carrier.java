/*
 * Pairs a short route id with a display name. getInstance resolves a key from its cache, then from
 * the fixed LIST, and otherwise makes a carrier named after the key itself. Each result is cached,
 * so later calls with the same key return the same object.
 */
package com.talmevex.api.data;

import java.util.HashMap;

public class Carrier {

    private static final HashMap<String, Carrier> INSTANCE_MAP = new HashMap<String, Carrier>();
    /**
     * The first entry, with the empty id, is the "Random" choice; getList hands out this array
     * itself rather than a copy.
     */
    private static final Carrier[] LIST = new Carrier[] {
             new Carrier("", "Random"),
             new Carrier("cg", "Cogent #1"),
             new Carrier("cg2", "Cogent #2"),
             new Carrier("dt", "Deutsche Telekom"),
             new Carrier("l3", "Level(3) #1"),
             new Carrier("l32", "Level(3) #2"),
             new Carrier("l33", "Level(3) #3"),
             new Carrier("l34", "Level(3) #4"),
             new Carrier("l35", "Level(3) #5"),
             new Carrier("l36", "Level(3) #6"),
             new Carrier("tl", "TeliaSonera #1"),
             new Carrier("tl2", "TeliaSonera #2"),
             new Carrier("tl3", "TeliaSonera #3"),
             new Carrier("tl4", "TeliaSonera #4"),
             new Carrier("tg", "Tata Com. #1") };

    /**
     * A null key never matches a list id, so it yields a new Carrier with null id and name, stored
     * under the map's null key.
     */
    public static Carrier getInstance(String key) {
        Carrier ret = INSTANCE_MAP.get(key);
        if (ret == null) {
            // try to find existing list instance
            for (Carrier c : LIST) {
                if (c.getId().equals(key)) {
                    ret = c;
                    break;
                }
            }
            if (ret == null) {
                ret = new Carrier(key, key);
            }
            INSTANCE_MAP.put(key, ret);
        }
        return ret;
    }

    public static Carrier[] getList() {
        return LIST;
    }

    private final String id;

    private final String name;

    public Carrier(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
