/*
 * Maps region keys to ServerRegion objects that carry display names. forKey checks the REGISTRY
 * cache first, then the fixed REGIONS list, and otherwise makes a region whose name is the key
 * itself. It caches the result, so later calls with the same key return the same instance. values
 * returns the internal REGIONS array itself, not a copy.
 */
package com.talmevex.api.model;

import java.util.HashMap;

/**
 * Server Regions
 */
public class ServerRegion {

    private static final HashMap<String, ServerRegion> REGISTRY = new HashMap<String, ServerRegion>();
    private static final ServerRegion[] REGIONS = new ServerRegion[] { new ServerRegion("", "Random"),
            new ServerRegion("cg", "Cogent #1"), new ServerRegion("cg2", "Cogent #2"),
            new ServerRegion("dt", "Deutsche Telekom"), new ServerRegion("l3", "Level(3) #1"),
            new ServerRegion("l32", "Level(3) #2"), new ServerRegion("l33", "Level(3) #3"),
            new ServerRegion("l34", "Level(3) #4"), new ServerRegion("l35", "Level(3) #5"),
            new ServerRegion("l36", "Level(3) #6"), new ServerRegion("tl", "TeliaSonera #1"),
            new ServerRegion("tl2", "TeliaSonera #2"), new ServerRegion("tl3", "TeliaSonera #3"),
            new ServerRegion("tl4", "TeliaSonera #4"), new ServerRegion("tg", "Tata Com. #1") };

    /**
     * For example, forKey("dt") returns the listed "Deutsche Telekom" instance, and forKey("xx")
     * creates and caches ServerRegion("xx","xx"). A null key matches no listed id, so it creates a
     * region with null id and name, which HashMap accepts under a null key.
     */
    public static ServerRegion forKey(final String key) {
        ServerRegion ret = REGISTRY.get(key);
        if (ret == null) {
            for (final ServerRegion r : REGIONS) {
                if (r.getId().equals(key)) {
                    ret = r;
                    break;
                }
            }
            if (ret == null) {
                ret = new ServerRegion(key, key);
            }
            REGISTRY.put(key, ret);
            return ret;
        } else {
            return ret;
        }
    }

    public static ServerRegion[] values() {
        return REGIONS;
    }

    private final String id;
    private final String name;

    public ServerRegion(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Display name of the region
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the display name rather than the id, so "cg2" prints as "Cogent #2".
     */
    @Override
    public String toString() {
        return this.name;
    }
}
