package com.talmevex.contact;

/**
 * Contact entry built from server data. It adds list-specific fields to the profile data in
 * ContactInfo.
 */
public class Contact2 extends ContactInfo {
	/** whether this contact is flagged */
	private boolean flagged;
	/** category of this contact */
	private Integer category;
	/** comment for this contact */
	private String comment;
	/** number of disputes between you and this contact */
	protected int disputeCount = 0;
	/** timestamp of the last alert message sent to this contact */
	private long lastAlert;
	/** timestamp of when this contact has been added to your contact list */
	protected long joinTime;
	/** timestamp of this contact */
	private long timestamp;
	/** contact's public ID */
	private String publicID;
	/** contact's label */
	protected String label;
	/** contact's online status: true means online, false means offline */
	protected boolean online;

	public Contact2() {
		
	}
	/**
	 * Used for events that carry only an avatar ID, so all other fields keep their "not set"
	 * defaults.
	 */
	public Contact2(String avatarID) {
		this.avatarID = avatarID;
	}
	public Integer getCategory() {
		return category;
	}
	public String getComment() {
		return comment;
	}
	public int getDisputeCount() {
		return disputeCount;
	}
	public long getLastAlert() {
		return lastAlert;
	}
	public long getJoinTime() {
		return joinTime;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getPublicID() {
		return publicID;
	}
	public String getLabel() {
		return label;
	}
	public boolean isFlagged() {
		return flagged;
	}
	public boolean isOnline() {
		return online;
	}
	/**
	 * Takes milliseconds. The connection multiplies server seconds by 1000 before calling this,
	 * setTimestamp and setLastAlert.
	 */
	public void setCreated(long created) {
		this.created = created;
	}
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setDisputeCount(int disputeCount) {
		this.disputeCount = disputeCount;
	}
	public void setLastOnline(long lastOnline) {
		this.lastOnline = lastOnline;
	}
	public void setLastAlert(long lastAlert) {
		this.lastAlert = lastAlert;
	}
	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public void setPublicID(String publicID) {
		this.publicID = publicID;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * Returns the status message, which is null when none was set.
	 */
	@Override
	public String toString() {
		return getStatusMessage();
	}
}
