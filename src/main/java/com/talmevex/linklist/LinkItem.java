/*
 * Describes one entry of a link list by an id within a root list id, plus descriptive data such as
 * name, size, add time, parent id and position. Identity rests only on id and rootLinkListID. The
 * constructor and both identity setters rebuild a cached key of the form "id_rootLinkListID",
 * which hashCode hashes, while equals compares the same two fields directly.
 */
package com.talmevex.linklist;

public class LinkItem {
    private long addTime;
    private String description;
    /**
     * ID of this link, -1 if not set
     * 
     * 
     */
    protected int id = -1;

    /**
     * Name of this item
     */
    protected String name;
    private int parentID;
    private String rootLinkListID = null;
    private long size;
    /**
     * Cached "id_rootLinkListID" string, for example "5_a" for id 5 in list "a" and "5_null" when
     * no list is set; setId and setRootLinkListID must refresh it, or hashCode would drift from
     * equals.
     */
    private String key;
    private int position;

    /**
     * Creates a new instance with only an id
     */
    public LinkItem(final int id) {
        // Delegates with a null list id, name and description, so the key becomes the id followed
        // by "_null".
        this(null, id, null, null);

    }

    public LinkItem(final String listID, final int id, final String name, final String description) {
        this.setId(id);
        this.setName(name);
        this.setRootLinkListID(listID);
        this.setDescription(description);
        this.key = id + "_" + listID;
    }

    /**
     * Two items are equal if their rootLinkListIDs and ids are equal
     */

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) { return false; }
        // Because this is an instanceof test, a LinkList can equal a plain LinkItem that has the
        // same id and list id.
        if (obj instanceof LinkItem) {
            // A null list id matches only another null list id; two nulls fall through to the id
            // comparison.
            if (this.getRootLinkListID() == null && ((LinkItem) obj).getRootLinkListID() != null) { return false; }
            if (this.getRootLinkListID() != null && !this.getRootLinkListID().equals(((LinkItem) obj).getRootLinkListID())) { return false; }

            if (this.getId() != ((LinkItem) obj).getId()) { return false; }

            return true;
        } else {
            return false;
        }

    }

    public long getAddTime() {
        return addTime;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return ID of this item
     */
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

    /**
     * items with same rootLinkListID+ID have the same hashCode
     */
    @Override
    public int hashCode() {

        // Equal items build equal keys, so they hash alike; for example id 7 in list "x" hashes
        // the string "7_x".
        return key.hashCode();

    }

    public void setAddTime(final long addTime) {
        this.addTime = addTime;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setId(final int id) {
        this.id = id;
        this.key = id + "_" + this.rootLinkListID;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentID(final int parentID) {
        this.parentID = parentID;
    }

    public void setRootLinkListID(final String rootLinkListID) {
        this.rootLinkListID = rootLinkListID;
        this.key = this.id + "_" + this.rootLinkListID;

    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

}
