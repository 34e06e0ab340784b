/*
 * Extends the user record with contact-list data: category, comment, public id, dispute count,
 * online state, authorization, and the last online, alert and receive times. It also supplies
 * setters for name, add time and join time, which the base class exposes only as getters. The
 * one-argument constructor seeds the avatar id, and toString shows just the name.
 */
package com.talmevex.api.rc;

/**
 * RCContact.
 *
 */
public class RCContact extends RCUser {
    private long    lastAlert;

    protected long  lastOnline;

    /**
     * Starts at zero, unlike the base class fees, which start at -1.
     */
    protected int   disputeCount = 0;
    /**
     * Boxed so a contact can have no category; getCategory then returns null.
     */
    private Integer category;
    private String  comment;
    private String  publicID;

    private long    lastReceive;

    protected String  publicProfile;

    protected boolean online;

    private boolean   authorized;

    public RCContact() {
        super();
    }

    public RCContact(final String id) {
        super();
        // The given id is stored as the avatar id; publicID stays null.
        this.avatarID = id;
    }

    public Integer getCategory() {
        return this.category;
    }

    public String getComment() {
        return this.comment;
    }

    public int getDisputeCount() {
        return this.disputeCount;
    }

    public long getLastAlert() {
        return this.lastAlert;
    }

    public long getLastOnline() {
        return this.lastOnline;
    }

    /**
     * get timestamp of the last messagereceived.
     * 
     * @return
     */
    public long getLastReceive() {
        return this.lastReceive;
    }

    public String getPublicID() {
        return this.publicID;
    }

    public String getPublicProfile() {
        return this.publicProfile;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setAddTime(final long long1) {
        // Sets the inherited field read by isAddTimeAvailable, which counts only values above 0.
        this.addTime = long1;
    }

    public void setAuthorized(final boolean authorized) {
        this.authorized = authorized;
    }

    public void setCategory(final Integer category) {
        this.category = category;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setDisputeCount(final int disputeCount) {
        this.disputeCount = disputeCount;
    }

    public void setJoinTime(final long long1) {
        // A value of 0 or below makes isJoinTimeAvailable report false.
        this.joinTime = long1;
    }

    public void setLastAlert(final long lastAlert) {
        this.lastAlert = lastAlert;
    }

    public void setLastOnline(final long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public void setLastReceive(final long timestamp) {
        this.lastReceive = timestamp;
    }

    public void setName(final String name) {
        // A non-null name makes isNameAvailable return true; passing null makes it false again.
        this.name = name;

    }

    public void setOnline(final boolean b) {
        this.online = b;
    }

    public void setPublicID(final String publicID) {
        this.publicID = publicID;
    }

    public void setPublicProfile(final String publicProfile) {
        this.publicProfile = publicProfile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns null when no name was set, and string concatenation such as Message.toString
        // then prints "null".
        return this.getName();
    }
}
