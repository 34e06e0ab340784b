/*
 * Extends LinkItem with a nickname, a password, a last-view time and a view count, all plain
 * mutable fields. Identity is unchanged: equals and hashCode defer to LinkItem, so only id and
 * rootLinkListID count, and the added fields never affect comparison or hashing.
 */
package com.talmevex.linklist;

public class LinkList extends LinkItem {

    private String nickname;
    private String password;
    private long   lastView;
    private long   viewCount;

    public LinkList(final String listID, final int id, final String name, final String description) {
        super(listID, id, name, description);
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj);

    }

    public long getLastView() {
        return lastView;
    }

    public String getNickname() {
        return nickname;
    }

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

    public void setLastView(final long lastView) {
        this.lastView = lastView;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setViewCount(final long viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public String toString() {
        // Reports the parent id and id under the labels parent and SubID, and null fields print as
        // "null".
        return "Linklist{name=" + this.name + ", description=" + this.getDescription() + ", password=" + this.getPassword() + ", rootID=" + this.getRootLinkListID() + ", parent=" + this.getParentID() + ", SubID=" + this.getId() + "}";
    }

}
