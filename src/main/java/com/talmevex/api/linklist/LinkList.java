/*
 * Extends a link list entry with view statistics, an owner nickname and a password, all set
 * through setters after construction. Equality and hashing stay those of LinkListEntry, so these
 * extra fields never affect equals or hashCode.
 */
package com.talmevex.api.linklist;

/**
 * A linklist from TalmeVex
 * 
 */
public class LinkList extends LinkListEntry {
    private long lastView;
    private String nickname;
    private String password;
    private long viewCount;

    /**
     * linkFolderID becomes the entry's id, and linkListID becomes its root list ID.
     */
    public LinkList(String linkListID, int linkFolderID, String name, String description) {
        super(linkListID, linkFolderID, name, description);

    }

    /**
     * Only delegates. Two lists with the same root ID and id are equal even if their views,
     * nickname or password differ.
     */
    @Override
    public boolean equals(Object b) {
        return super.equals(b);
    }

    public long getLastView() {
        return lastView;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the password of the Folder
     * 
     * @return
     */
    public String getPassword() {
        return password;
    }

    public long getViewCount() {
        return viewCount;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setLastView(long lastView) {
        this.lastView = lastView;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;

    }

    @Override
    public String toString() {
        // Reads name through the protected field and labels getId as SubID and getRootLinkListID
        // as rootID.
        return "Linklist{name=" + this.name + ", description=" + this.getDescription() + ", password=" + this.password + ", rootID=" + this.getRootLinkListID() + ", parent=" + this.getParentID() + ", SubID=" + this.getId() + "}";
    }

}
