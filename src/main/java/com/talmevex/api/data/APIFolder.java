/*
 * Holds a folder's id, name and parent id. The shared constants stand for the root (id 0), an
 * "all" entry (id -1) and the trash (id 999).
 */
package com.talmevex.api.data;

public class APIFolder {

    public static final APIFolder ROOT = new APIFolder(0, "ROOT", -1);

    public static final APIFolder ALL = new APIFolder(-1, "all", -1);

    public static final APIFolder TRASH = new APIFolder(999, "TRASH", 0);

    private int id;

    private String name;

    private int parentid;

    public APIFolder() {

    }

    public APIFolder(int folderID) {
        this.id = folderID;
    }

    public APIFolder(int id, String name, int parentid) {
        this.id = id;
        this.parentid = parentid;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentid() {
        return parentid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    /**
     * Every negative id, not only ALL's, prints as "all"; others print as the bare number, e.g. 42
     * gives "42".
     */
    public String toString() {
        if (id < 0) { return "all"; }
        return id + "";
    }
}
