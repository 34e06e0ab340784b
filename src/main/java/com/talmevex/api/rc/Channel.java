/*
 * Keeps one shared Channel object per channel id in a map, so callers can compare channels by
 * identity. The default message channel and the system channel are registered up front under ""
 * and "sys". Any other id gets a new channel whose id and name are both that id.
 */
package com.talmevex.api.rc;

import java.util.HashMap;

/**
 * RCChannel.
 */

public class Channel {
    /**
     * Keyed by channel id; getInstance locks on this map itself around every lookup and insert.
     */
    private static final HashMap<String, Channel> MAP = new HashMap<String, Channel>();
    public static final Channel                   MSG_CHANNEL    = new Channel("", "DefaultMsgChannel");
    public static final Channel                   SYSTEM_CHANNEL = new Channel("sys", "SystemChannel");
    static {
        // Registering the constants makes getInstance("") and getInstance("sys") return these
        // exact objects, which isMsgChannel and isSystemChannel rely on.
        Channel.MAP.put("", Channel.MSG_CHANNEL);
        Channel.MAP.put("sys", Channel.SYSTEM_CHANNEL);
    }

    public static Channel getInstance() {
        return Channel.getInstance("");
    }

    public static Channel getInstance(final String channelID) {
        return Channel.getInstance(channelID, channelID);
    }

    /**
     * Returns the cached channel for the given id, creating it on first use.
     */
    private static Channel getInstance(final String channelID, final String channelName) {
        synchronized (Channel.MAP) {
            Channel ret = Channel.MAP.get(channelID);
            if (ret == null) {
                // Both fields get channelName; from the public overload it equals channelID, so
                // getInstance("news") yields id and name "news".
                ret = new Channel(channelName, channelName);
                Channel.MAP.put(channelID, ret);
            }
            return ret;
        }
    }

    private final String name;
    private final String channelID;

    private Channel(final String channelID, final String channelName) {
        this.name = channelName;
        this.channelID = channelID;
    }

    public String getChannelID() {
        return this.channelID;
    }

    public boolean isMsgChannel() {
        // An identity check is enough because the map hands out a single object per id.
        if (Channel.MSG_CHANNEL == this) { return true; }
        return false;
    }

    public boolean isSystemChannel() {
        if (Channel.SYSTEM_CHANNEL == this) { return true; }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Cached channels print as their id alone; the constants print as name(id), e.g.
        // "SystemChannel(sys)" and "DefaultMsgChannel()".
        if (this.channelID.equals(this.name)) { return this.channelID; }
        return this.name + "(" + this.channelID + ")";
    }
}
