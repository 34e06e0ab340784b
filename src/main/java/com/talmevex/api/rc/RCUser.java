/*
 * Abstract base for chat participants, holding profile fields (names, avatar id, birth year,
 * gender, country, profile text) and four contact-request fees. Its fields are protected and
 * mostly read-only here, so subclasses such as RCContact fill them in directly or through their
 * own setters. The availability checks turn sentinel values into flags: null for the names, a
 * negative value for the name fee, and 0 or less for the add and join times.
 */
package com.talmevex.api.rc;

public abstract class RCUser {
    /**
     * New users start as UNDEFINED until a subclass assigns a gender.
     */
    public static enum Gender {
        UNDEFINED,
        MALE,
        FEMALE;
    }

    // the user name
    protected String           name        = null;

    // real user name, if has name
    protected String           realName    = null;

    // fee for contact request by name
    protected int              contactFeeName            = -1;
    // fee for contact request if public id is used
    protected int              contactFeePublicID        = -1;
    // fee for contact request if file id is used
    protected int              contactFeeFileID          = -1;
    // fee for contact request because of disputes
    protected int              contactFeeDisputes        = -1;
    // the relative file avatar id
    protected String           avatarID    = null;

    // year of birth
    protected int              yearOfBirth = -1;

    // gender
    protected Gender           gender      = Gender.UNDEFINED;
    /**
     * country and findmeProfile have no setter in this class, so they stay null unless a subclass
     * assigns them.
     */
    protected String           country     = null;
    protected String           findmeProfile;

    /**
     * Both times default to 0, which the availability checks treat as missing.
     */
    protected long addTime;
    protected long joinTime;

    /**
     * Default constructor.
     */
    public RCUser() {
        super();
    }

    public long getAddTime() {
        return this.addTime;
    }

    public String getAvatarID() {
        return this.avatarID;
    }

    public int getContactFeeDisputes() {
        return this.contactFeeDisputes;
    }

    public int getContactFeeFileID() {
        return this.contactFeeFileID;
    }

    public int getContactFeeName() {
        return this.contactFeeName;
    }

    public int getContactFeePublicID() {
        return this.contactFeePublicID;
    }

    public String getCountry() {
        return this.country;
    }

    public String getFindmeProfile() {
        return this.findmeProfile;
    }

    public Gender getGender() {
        return this.gender;
    }

    public long getJoinTime() {
        return this.joinTime;
    }

    public String getName() {
        return this.name;
    }

    public String getRealName() {
        return this.realName;
    }

    /**
     * Returns the -1 default when no birth year was set.
     */
    public int getYearOfBirth() {
        return this.yearOfBirth;
    }

    public boolean isAddTimeAvailable() {
        // Strictly positive only: both the default 0 and negative values report false.
        if (this.addTime > 0) { return true; }
        return false;
    }

    public boolean isContactFeeNameAvailable() {
        // A fee of 0 counts as available; only negative values, such as the -1 default, mean
        // unset.
        if (this.contactFeeName >= 0) { return true; }
        return false;
    }

    public boolean isJoinTimeAvailable() {
        if (this.joinTime > 0) { return true; }
        return false;
    }

    public boolean isNameAvailable() {
        if (this.name != null) { return true; }
        return false;
    }

    public boolean isRealNameAvailable() {
        if (this.realName != null) { return true; }
        return false;
    }

    public void setAvatarID(final String avatarID) {
        this.avatarID = avatarID;
    }
}
