/*
 * An entry in a link list, identified by the pair of its root list ID and its integer id. equals
 * compares only that pair, and hashCode hashes a cached uniqueID string built from it. setId and
 * setRootLinkListID both rebuild that string, which keeps the two methods consistent. The
 * remaining fields are plain data outside identity.
 */
package com.talmevex.api.linklist;

public class LinkListEntry {
    private long addTime;
    private String description;
    protected int id = -1;
    protected String name;
    private int parentID;
    private String rootLinkListID = null;
    private long size;
    private String uniqueID;

    public LinkListEntry(int id) {
        // Leaves the root ID, name and description null, so uniqueID reads like "7_null".
        this(null, id, null, null);
    }

    public LinkListEntry(String listID, int id, String name, String description) {
        // setId runs before the root ID is set and builds uniqueID from a null root.
        // setRootLinkListID then rebuilds it, and the last constructor line repeats the same
        // result.
        setId(id);
        setName(name);
        setRootLinkListID(listID);
        setDescription(description);
        uniqueID = id + "_" + listID;
    }

    /**
     * The implementation of the equals method to make compare of this class
     * easy
     */
    @Override
    public boolean equals(Object b) {
        if (b == null) { return false; }
        // Because of instanceof, a LinkList can equal a plain LinkListEntry with the same root ID
        // and id.
        if (b instanceof LinkListEntry) {
            // Two null roots match; a null root and a non-null root do not.
            if (getRootLinkListID() == null) {
                if (((LinkListEntry) b).getRootLinkListID() != null) { return false; }
            } else if (!getRootLinkListID().equals(((LinkListEntry) b).getRootLinkListID())) { return false; }
            if (getId() != ((LinkListEntry) b).getId()) { return false; }
            return true;
        }
        return false;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentID() {
        return parentID;
    }

    public String getRootLinkListID() {
        return rootLinkListID;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        // Equal entries share id and root, so they build the same string. Changing either while
        // the entry is a hash map key or in a hash set leaves it under its old hash.
        return uniqueID.hashCode();
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
        uniqueID = id + "_" + rootLinkListID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public void setRootLinkListID(String rootLinkListID) {
        this.rootLinkListID = rootLinkListID;
        uniqueID = id + "_" + rootLinkListID;
    }

    public void setSize(long size) {
        this.size = size;
    }

}
