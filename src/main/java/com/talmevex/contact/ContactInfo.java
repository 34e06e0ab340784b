package com.talmevex.contact;

/**
 * Base profile data for a contact. Numeric fields default to -1 and references to null to mean
 * "not set"; the has* checks depend on these defaults.
 */
public abstract class ContactInfo 
{
	public static enum Gender 
	{
		/** undefined gender */
		UNDEFINED, 
		/** male gender */
		MALE, 
		/** female gender */
		FEMALE
	};
	
	/** timestamp of contact's account creation date */
	protected long created;
	/** contact's public status */
	protected String statusMessage = null;
	/** timestamp of contact's last online time */
	protected long lastOnline;
	/** contact's public nickname */
	protected String nickname = null;
	/** contact's profile data: age */
	protected int age = -1;
	/** contact's profile data: height */
	protected int height = -1;
	/** contact's profile data: weight */
	protected int weight = -1;
	/** contact's rank */
	protected int rank = -1;
	/** contact's avatar ID */
	protected String avatarID = null;
	/** contact's level */
	protected int level = -1;
	/** contact's profile data: gender */
	protected Gender gender = Gender.UNDEFINED;
	/** contact's profile data: city */
	protected String city = null;
	/** contact's profile data: country */
	protected String country;
	
	public long getCreated() {
		return created;
	}
	public String getAvatarID() {
		return avatarID;
	}
	public int getRank() {
		return rank;
	}
	public int getWeight() {
		return weight;
	}
	public int getAge() {
		return age;
	}
	public int getHeight() {
		return height;
	}
	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}
	public Gender getGender() {
		return gender;
	}
	public long getLastOnline() {
		return lastOnline;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public String getNickname() {
		return nickname;
	}
	public int getLevel() {
		return level;
	}
	/**
	 * A creation time of zero or less counts as absent.
	 */
	public boolean hasCreated() {
		return (created > 0);
	}
	/**
	 * Age zero is valid; only a negative value, such as the default -1, means unknown.
	 */
	public boolean hasAge() {
		return (age >= 0);
	}
	public boolean hasLastOnline() {
		return (lastOnline > 0);
	}
	public boolean hasStatusMessage() {
		return (statusMessage != null);
	}
	public boolean hasNickname() {
		return (nickname != null);
	}
	public void setAvatarID(String avatarID) {
		this.avatarID = avatarID;
	}

}
