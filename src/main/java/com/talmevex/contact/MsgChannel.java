package com.talmevex.contact;

import java.util.HashMap;

public class MsgChannel {
	/**
	 * Keyed by id, case-sensitive. Declared before DEFAULT and SYSTEM so the map exists when the
	 * static block registers them.
	 */
	private static final HashMap<String, MsgChannel> channels = new HashMap<String, MsgChannel>();
	public static final MsgChannel DEFAULT = new MsgChannel("",
			"DefaultMsgChannel");
	public static final MsgChannel SYSTEM = new MsgChannel("sys",
			"SystemChannel");
	private final String channelName;
	private final String channelId;

	static {
		// Registering the constants makes forId("") and forId("sys") return these same instances,
		// which isDefault and isSystem compare by identity.
		channels.put("", DEFAULT);
		channels.put("sys", SYSTEM);
	}

	/**
	 * @return the default message channel. Which should be used for most
	 *         systems
	 */
	public static MsgChannel getDefault() {
		return forId("");
	}

	/**
	 * @return The message channel with the given id. channelID should be lower
	 *         case or upper case, as writing a message to 'xyz' or 'Xyz' could
	 *         be different. If the channel does not exist yet it is created
	 */
	public static MsgChannel forId(String channelID) {
		return getOrCreate(channelID, channelID);
	}

	private static MsgChannel getOrCreate(String channelID, String channelName) {
		// Lookup and insert share one lock so concurrent callers for a new id get one instance.
		synchronized (MsgChannel.channels) {
			MsgChannel ret = MsgChannel.channels.get(channelID);
			if (ret == null) {
				ret = new MsgChannel(channelName,channelName);
				MsgChannel.channels.put(channelID, ret);
			}
			return ret;
		}
	}
	private MsgChannel(String channelID, String channelName) {
		this.channelName = channelName;
		this.channelId = channelID;
	}
	public String getId() {
		return this.channelId;
	}
	public boolean isDefault(){
		if(MsgChannel.DEFAULT==this){
			return true;
		}else{
			return false;
		}
	}
	public boolean isSystem(){
		if(MsgChannel.SYSTEM==this){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public String toString() {
		// Prints the bare id when id and name match, else name(id); DEFAULT prints
		// "DefaultMsgChannel()".
		return this.channelId.equals(this.channelName) ? this.channelId
				: this.channelName + "(" + this.channelId + ")";
	}
}
