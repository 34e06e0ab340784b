/*
 * Holds one chat message: sender, receiver, text, channel, send time and the read, hidden and
 * error flags, each set through a plain setter. Equality and hash code rest on the send time
 * alone, so messages kept in hash sets or maps collapse into one when their times match. The save
 * flag is chosen at construction and defaults to true.
 */
package com.talmevex.api.rc;

public class Message {

    private long sentTime;
    private boolean errorSend    = false;

    private RCUser sender;

    private RCUser receiver;
    private boolean  read        = false;
    private String   text;
    /**
     * Starts on the shared default message channel, so isMsgChannel() on it is true until
     * setChannel replaces it.
     */
    private Channel  channel     = Channel.getInstance();

    private boolean  hidden;
    private boolean  saveMsg     = false;

    /**
     * Default constructor with saveFlag
     * 
     * @param saveFlag
     */
    public Message(final boolean saveFlag) {
        // saveMsg has no setter, so the constructor is the only place it is chosen.
        this.saveMsg = saveFlag;
    }

    /**
     * Default constructor
     */
    public Message() {
        this(true);
    }

    public boolean isSaveFlagSet() {
        return this.saveMsg;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof Message)) { return false; }
        // Only sentTime is compared: two messages with equal times are equal even if text or
        // sender differ, and all messages whose time was never set (0) equal each other.
        if (((Message) obj).getSentTime() == this.getSentTime()) { return true; }
        return false;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public RCUser getReceiver() {
        return this.receiver;
    }

    public RCUser getSender() {
        return this.sender;
    }

    public long getSentTime() {
        return this.sentTime;
    }

    public String getText() {
        return this.text;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Agrees with equals by hashing sentTime alone; Long.hashCode XORs the high and low 32
        // bits.
        return new Long(this.sentTime).hashCode();
    }

    public boolean isErrorSend() {
        return this.errorSend;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setChannel(final Channel channel) {
        this.channel = channel;
    }

    public void setErrorSend(final boolean b) {
        this.errorSend = b;
    }

    public void setHidden(final boolean b) {
        this.hidden = b;
    }

    public void setRead(final boolean b) {
        this.read = b;
    }

    public void setReceiver(final RCUser receiver) {
        this.receiver = receiver;
    }

    public void setSender(final RCUser sender) {
        this.sender = sender;
    }

    public void setSentTime(final long sentTime) {
        this.sentTime = sentTime;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unset sender, receiver or text print as "null", so a fresh message shows "null>null :
        // null".
        return this.sender + ">" + this.receiver + " : " + this.text;
    }

}
