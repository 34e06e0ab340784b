/*
 * Wraps a remote contacts and messaging service for one logged-in account, and keeps that
 * account's own profile in the fields this class inherits. Every request goes through callApi,
 * which sends a named subroutine with query parameters and turns certain known server error texts
 * into more specific exceptions. Replies come back as text; most of them are split on "~" into
 * rows and copied into ContactInfo-style fields, with times turned from seconds into milliseconds.
 * downloadMyProfile, reached through fetchInitState, fills the profile and category list.
 * getCategories, findFreeCategory, getUsedCategories and the update methods expect that data to be
 * loaded first. updateAccountDetails and editContact send only the values that differ from the
 * local copy, and change the local copy only after the call succeeds.
 */
package com.talmevex.contact;

import com.talmevex.api.GridParser;
import com.talmevex.api.QueryParam;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.contacts.connection.ContactsConnection;
import com.talmevex.contacts.connection.exception.FeeDeniedException;
import com.talmevex.contacts.connection.exception.FeeRequiredException;
import com.talmevex.api.failure.ApiResponseException;
import com.talmevex.api.failure.ApiServerException;
import com.talmevex.api.failure.ApiSessionException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.api.model.FileInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.appwork.utils.Regex;
import org.appwork.utils.logging.Log;

/**
 * The account's own profile lives in the inherited ContactInfo fields. For the fee and find-me
 * settings, the code reuses those fields: age, height and weight hold the three contact fees,
 * country holds the find-me text, city holds the country, and level holds the full year of birth.
 */
public class ContactApi extends ContactInfo {

    /**
     * Subroutine names passed to callApi. Each public request method uses one of them.
     */
    private static final String CMD_ALERT_USER = "rc_alertuser";
    private static final String CMD_CFEE_DISPUTE = "rc_cfeedispute";
    private static final String CMD_CONTACT_USER = "rc_contactuser";
    private static final String CMD_DELETE_CONTACT = "rc_deletecontact";
    private static final String CMD_DELETE_MESSAGES = "rc_deletemessages";
    private static final String CMD_DOWNLOAD_CONTACT = "rc_downloadcontact";
    private static final String CMD_DOWNLOAD_MY_PROFILE = "rc_downloadmyprofile";
    private static final String CMD_EDIT_CONTACT = "rc_editcontact";
    private static final String CMD_LIST_MESSAGES = "rc_listmessages";
    private static final String CMD_SEARCH_CONTACTS = "rc_searchcontacts";
    private static final String CMD_SET_ACCOUNT_DETAILS = "rc_setaccountdetails";
    /**
     * Length of every category array. Index 0 is the built-in default category, and indexes 1 to
     * 99 can be set by the user.
     */
    public static final int MAX_CATEGORIES = 100;

    /**
     * Builds the category string used by updateAccountDetails. Each set slot becomes
     * "index,urlencoded-name", lines are joined by newlines, and one trailing newline is added.
     * Example: slot 1 "Friends" and slot 3 "Work space" give "1,Friends\n3,Work+space\n". If no
     * slot from 1 up is set, the result is just "\n".
     */
    public static String encodeCategories(String[] categories) throws ApiWarningException {
        // The array must have exactly MAX_CATEGORIES slots, so each index written out matches a
        // real server slot.
        if (categories == null || categories.length != MAX_CATEGORIES) {
            throw new IllegalArgumentException("categories must be stringarray with size 100");
        }
        final StringBuilder sb = new StringBuilder("");
        try {
            // Starts at 1, so slot 0, the built-in category that downloadMyProfile fills in, is
            // never sent.
            for (int index = 1; index < MAX_CATEGORIES; index++) {
                if (categories[index] != null) {
                    // we do not send empty fields!
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(index);
                    sb.append(",");
                    sb.append(URLEncoder.encode(categories[index], "UTF-8"));
                }
            }
            // The trailing newline is added even when the builder is empty.
            sb.append("\n");
        } catch (final UnsupportedEncodingException e) {
            // UTF-8 is always present in the JDK, so this wrapper exists only to satisfy the
            // checked exception.
            throw new ApiWarningException("Error while encoding categories", e);
        }
        return sb.toString();
    }

    /**
     * Builds an avatar image address from the width and the id split after its fourth character.
     * Example: id "abcd1234" at width 64 gives path ".../64/abcd/1234.jpg". An id shorter than
     * four characters throws StringIndexOutOfBoundsException.
     */
    public static String avatarUrl(String avatarID, int width) {
        return "http://images4.talmevex.com/rcavatars/" + width + "/" + avatarID.substring(0, 4) + "/" + avatarID.substring(4) + ".jpg";
    }

    private static final String KEY_ADD_TIME = "addtime";
    private static final String KEY_CATEGORIES = "categories";

    private static final String KEY_CATEGORY = "category";
    private static final String KEY_CFEE_FILE_ID = "cfeefileid";
    private static final String KEY_CFEE_NAME = "cfeename";
    private static final String KEY_CFEE_PUB_ID = "cfeepubid";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_COMMENT = "comment";

    private static final String KEY_CONTACT = "contact";
    private static final String KEY_COUNTRY = "country";

    private static final String KEY_CTYPE = "ctype";
    private static final String KEY_FINDME = "findme";
    private static final String KEY_GENDER = "gender";

    private static final String KEY_INV_CODE = "invcode";
    private static final String KEY_MAX_CFEE_DISPUTES = "maxcfeedisputes";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_NAME = "name";
    private static final String KEY_NEW = "new";
    private static final String KEY_NEW_NAME = "newname";
    private static final String KEY_NO_SAVE = "nosave";
    private static final String KEY_PAY_CFEE = "paycfee";
    private static final String KEY_PUB_PROFILE = "pubprofile";
    private static final String KEY_QUERY = "query";
    private static final String KEY_QUERY_FIND_MES = "queryfindmes";
    private static final String KEY_QUERY_USERNAMES = "queryusernames";
    private static final String KEY_START_TIME = "starttime";
    private static final String KEY_TIMESTAMPS = "timestamps";
    private static final String KEY_YOB = "yob";

    /**
     * The shared client that sends every request. It is set once in the constructor.
     */
    private final TalmeVexApi api;
    /**
     * Created lazily by getHelper and then reused.
     */
    private ContactsConnection helper;

    /**
     * UNDEFINED means the profile has not been asked for yet. NOT_INITIATED means the server said
     * the profile is not enabled. INIT_OK means a profile was downloaded or created.
     */
    public static enum InitState {
        INIT_OK,
        NOT_INITIATED,
        UNDEFINED,
    }

    /**
     * Null until downloadMyProfile finds a categories entry or updateAccountDetails sets it.
     * Methods that read it through getCategories need it to be non-null.
     */
    private String[] categories = null;
    private InitState initState = InitState.UNDEFINED;

    /**
     * The public profile text, URL-decoded. It is compared against new values in
     * updateAccountDetails.
     */
    private String pubProfile = null;

    public ContactApi(final TalmeVexApi api) {
        this.api = api;
    }

    /**
     * The contact is identified by its creation time in whole seconds. For example, 1300000000123
     * ms is sent as 1300000000.
     */
    public void alertUser(final Contact2 contact) throws ApiRequestException, ApiWarningException {
        callApi(CMD_ALERT_USER, QueryParam.fromValue(KEY_ADD_TIME, contact.getCreated() / 1000L));
    }

    /**
     * Single entry point for requests. On an ApiRequestException, the message text is checked in
     * order against known server texts. The first match is rethrown as a more specific exception,
     * and an unmatched exception is rethrown unchanged.
     */
    public String callApi(String subroutine, QueryParam... parameters) throws ApiRequestException, ApiWarningException {
        try {
            return api.callApiDefault(subroutine, parameters);
        } catch (ApiRequestException e) {
            // Exact, case-sensitive comparisons. If the server wording changes even slightly, the
            // message falls through to the generic rethrow.
            if ("This username is already in use.".equals(e.getMessage())) {
                throw new ApiServerException(e.getMessage());
            }
            if ("RapidContact profile already created.".equals(e.getMessage())) {
                throw new ApiSessionException(e.getMessage());
            }
            if ("You have not enabled your RapidContact profile yet.".equals(e.getMessage())) {
                throw new ApiResponseException(e.getMessage());
            }

            // String.matches requires the whole message to match. "Contact fee of 25 Rapids
            // required." becomes a FeeDeniedException carrying 25. A digit run too long for an int
            // makes parseInt throw NumberFormatException instead.
            if (e.getMessage() != null && e.getMessage().matches("Contact fee of \\d+ Rapids required\\.")) {
                // extract required fee and throw new exception.
                throw new FeeDeniedException(e.getMessage(), Integer.parseInt(new Regex(e.getMessage(), "fee of (\\d+) Rapids").getMatch(0)));
            }
            // For example, "Contact has 3 cfee disputes." becomes a FeeRequiredException carrying
            // 3.
            if (e.getMessage() != null && e.getMessage().matches("Contact has \\d+ cfee disputes\\.")) {
                // extract dispute count and throw new exception.

                throw new FeeRequiredException(e.getMessage(), Integer.parseInt(new Regex(e.getMessage(), "Contact has (\\d+) cfee disputes").getMatch(0)));

            }
            // Like the not-enabled text above, this maps to ApiResponseException. fetchInitState
            // treats that type as "profile not set up".
            if ("You do not have an active invite code.".equals(e.getMessage())) {
                throw new ApiResponseException(e.getMessage());
            }
            if ("This user has not enabled his/her RapidContact profile yet.".equals(e.getMessage())) {
                throw new ApiResponseException(e.getMessage());
            }
            // default. just pass up the exception
            throw e;
        }
    }

    /**
     * Picks how to identify the contact, then raises a fee dispute against it. The server reply is
     * ignored.
     */
    public void cfeeDispute(Contact2 ret) throws ApiRequestException, ApiWarningException {

        String contact = null;
        String type = null;
        if (ret != null) {
            // The creation time is preferred. When it is present, it is sent alone with ctype
            // "addtime".
            if (ret.hasCreated()) {
                contact = ret.getCreated() / 1000l + "";
                type = KEY_ADD_TIME;

            } else {
                // The fallback pair is the last-online time in seconds plus the nickname, or the
                // status message if there is no nickname. For example, "1299990000,nick" is sent
                // with ctype "rcaddtime,name".
                String name = null;
                if (ret.hasNickname()) {
                    name = ret.getNickname();
                } else if (ret.hasStatusMessage()) {
                    name = ret.getStatusMessage();
                }
                if (name != null && ret.hasLastOnline()) {
                    contact = (ret.getLastOnline() / 1000l) + "," + name;
                    type = "rcaddtime" + "," + KEY_NAME;

                }

            }
        }
        // A null contact, or one with neither a creation time nor a name plus last-online time, is
        // rejected before any request is sent.
        if (type == null) {
            throw new IllegalArgumentException("need a contact with at least a valid addtime or joinTime,name");
        }

        callApi(CMD_CFEE_DISPUTE, QueryParam.fromValue(KEY_CONTACT, contact), QueryParam.fromValue(KEY_CTYPE, type));
    }

    /**
     * Same identification as alertUser: creation time in seconds.
     */
    public void deleteContact(final Contact2 contact) throws ApiRequestException, ApiWarningException {
        callApi(CMD_DELETE_CONTACT, QueryParam.fromValue(KEY_ADD_TIME, contact.getCreated() / 1000L));

    }

    /**
     * Returns the integer the server replies with. The request sends the contact's creation time
     * and the comma-separated send times of the messages.
     */
    public int deleteMessages(Contact2 contact, Message... messages) throws ApiRequestException, ApiWarningException {
        final StringBuilder sb = new StringBuilder();
        for (final Message pm : messages) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Times are cut to whole seconds, for example "1300000000,1300000060". With no
            // messages, an empty timestamps value is sent.
            sb.append(pm.getSentTime() / 1000L);

        }
        // If the reply is not a plain integer, parseInt throws NumberFormatException.
        return Integer.parseInt(callApi(CMD_DELETE_MESSAGES, QueryParam.fromValue(KEY_ADD_TIME, contact.getCreated() / 1000L), QueryParam.fromValue(KEY_TIMESTAMPS, sb.toString())));
    }

    /**
     * Loads the account's own profile into this object's inherited fields and into categories and
     * pubProfile. Each "~" row is a key/value pair. Keys that are not recognised are logged and
     * skipped.
     */
    public void downloadMyProfile() throws ApiRequestException, ApiWarningException {
        // Only a successful request gets past this line. If callApi throws, initState stays as it
        // was, so fetchInitState can try again later.
        final String[][] grid = GridParser.parse(callApi(CMD_DOWNLOAD_MY_PROFILE), "~");
        // Set before the rows are parsed. A row that fails to parse after this still leaves the
        // state at INIT_OK.
        initState = InitState.INIT_OK;
        for (final String[] entry : grid) {
            if (KEY_NAME.equals(entry[0])) {
                statusMessage = entry[1];
            } else if (KEY_ADD_TIME.equals(entry[0])) {
                // The server sends seconds, and this stores milliseconds.
                created = Long.parseLong(entry[1]) * 1000l;
            } else if (KEY_FINDME.equals(entry[0])) {
                // The find-me text goes into the inherited country field, and the country row goes
                // into city further down. updateAccountDetails compares against the same fields.
                country = api.urlDecode(entry[1]);

            } else if (KEY_PUB_PROFILE.equals(entry[0])) {
                pubProfile = api.urlDecode(entry[1]);
            } else if (KEY_CATEGORIES.equals(entry[0])) {
                // A fresh array replaces any earlier one, so categories missing from the reply
                // disappear locally.
                categories = new String[MAX_CATEGORIES];
                // Slot 0 is always filled with the default name, so getUsedCategories always
                // includes 0 once categories are loaded.
                categories[0] = "New Contacts";
                // A blank value leaves only the default slot filled.
                if (entry[1].trim().length() > 0) {
                    try {
                        // The value is split on the literal text "%0A", the URL-encoded newline,
                        // and only the first row of the parsed grid is read.
                        final String[][] parser = GridParser.parse(entry[1], "%0A");
                        for (final String cat : parser[0]) {
                            // Each piece is "index,encoded-name". For example, "3,Work+space" puts
                            // "Work space" into slot 3.
                            final String[][] catInfos = new Regex(cat, "(\\d+),(.+)").getMatches();

                            // If an index is outside 0 to 99, or a piece does not match, an
                            // exception is thrown. The catch below handles it, and the slots
                            // filled so far are kept.
                            categories[Integer.parseInt(catInfos[0][0])] = URLDecoder.decode(catInfos[0][1], "UTF-8");

                        }
                    } catch (Throwable e) {

                        // Parse failures are only logged, so the profile load still finishes.
                        TalmeVexApi.getLogger().warning("cannot parse categories: " + entry[0] + "=" + entry[1]);
                    }
                }
            } else if (KEY_CFEE_NAME.equals(entry[0])) {
                // The three contact fees, each 0 to 1000 according to the checks in
                // updateAccountDetails, are stored in age, height and weight.
                age = Integer.parseInt(entry[1]);
            } else if (KEY_CFEE_PUB_ID.equals(entry[0])) {
                height = Integer.parseInt(entry[1]);
            } else if (KEY_CFEE_FILE_ID.equals(entry[0])) {
                weight = Integer.parseInt(entry[1]);
            } else if ("cfeedisputes".equals(entry[0])) {
                rank = Integer.parseInt(entry[1]);
            } else if ("avatarstring".equals(entry[0])) {
                avatarID = entry[1];
            } else if (KEY_YOB.equals(entry[0])) {
                // The year arrives as years since 1900, with 0 meaning unset. For example, 85 is
                // stored as 1985, and 0 stays 0.
                level = Integer.parseInt(entry[1]) == 0 ? 0 : Integer.parseInt(entry[1]) + 1900;
            } else if (KEY_GENDER.equals(entry[0])) {
                // The number is used as an index into Gender.values(). A value with no matching
                // constant throws ArrayIndexOutOfBoundsException.
                gender = Gender.values()[Integer.parseInt(entry[1])];
            } else if (KEY_COUNTRY.equals(entry[0])) {
                city = entry[1];

            } else {
                // Unknown keys are tolerated, so new server fields do not break the load.
                TalmeVexApi.getLogger().warning("Unknown Field: " + entry[0] + "=" + entry[1]);
            }

        }

    }

    /**
     * Identifies the contact the same way cfeeDispute does, downloads its details, and writes them
     * into the same object, which is then returned. A null argument or one with no usable
     * identification throws IllegalArgumentException.
     */
    public Contact2 downloadContactDetails(Contact2 ret) throws ApiRequestException, ApiWarningException {
        String contact = null;
        String type = null;
        if (ret != null) {
            if (ret.hasCreated()) {
                contact = ret.getCreated() / 1000l + "";
                type = KEY_ADD_TIME;

            } else {
                String name = null;
                if (ret.hasNickname()) {
                    name = ret.getNickname();
                } else if (ret.hasStatusMessage()) {
                    name = ret.getStatusMessage();
                }
                if (name != null && ret.hasLastOnline()) {
                    contact = (ret.getLastOnline() / 1000l) + "," + name;
                    type = "rcaddtime" + "," + KEY_NAME;

                }

            }
        }
        if (type == null) {
            throw new IllegalArgumentException("need a contact with at least a valid addtime or joinTime,name");
        }
        // The literal "ctype" is the same text as KEY_CTYPE.
        final String[][] grid = GridParser.parse(callApi(CMD_DOWNLOAD_CONTACT, QueryParam.fromValue(KEY_CONTACT, contact), QueryParam.fromValue("ctype", type)), "~");
        for (final String[] entry : grid) {
            if (KEY_NAME.equals(entry[0])) {
                ret.nickname = entry[1];
            } else if ("rcaddtime".equals(entry[0])) {
                // In this reply, "rcaddtime" is the last-online time and "wentoffline" below is
                // the join time. Both are sent as seconds and stored as milliseconds.
                ret.lastOnline = Integer.parseInt(entry[1]) * 1000l;
            } else if (KEY_FINDME.equals(entry[0])) {
                ret.country = api.urlDecode(entry[1]);

            } else if (KEY_PUB_PROFILE.equals(entry[0])) {
                // The public profile goes into the contact's label field.
                ret.label = api.urlDecode(entry[1]);
            } else if (KEY_CFEE_NAME.equals(entry[0])) {
                ret.age = Integer.parseInt(entry[1]);
            } else if (KEY_CFEE_PUB_ID.equals(entry[0])) {
                ret.height = Integer.parseInt(entry[1]);
            } else if (KEY_CFEE_FILE_ID.equals(entry[0])) {
                ret.weight = Integer.parseInt(entry[1]);
            } else if ("cfeedisputes".equals(entry[0])) {
                ret.rank = Integer.parseInt(entry[1]);
            } else if ("avatarstring".equals(entry[0])) {
                ret.avatarID = entry[1];
            } else if (KEY_YOB.equals(entry[0])) {
                // Same year rule as in downloadMyProfile: 0 stays 0, and any other value gets 1900
                // added.
                ret.level = Integer.parseInt(entry[1]) == 0 ? 0 : Integer.parseInt(entry[1]) + 1900;
            } else if (KEY_GENDER.equals(entry[0])) {
                ret.gender = Gender.values()[Integer.parseInt(entry[1])];
            } else if (KEY_COUNTRY.equals(entry[0])) {
                ret.city = entry[1];

            } else if ("wentoffline".equals(entry[0])) {
                ret.joinTime = Integer.parseInt(entry[1]) * 1000l;
            } else {
                Log.L.warning("Unknown field in RapidContactsAPI.downlaodContactDetails: " + entry[0]);

            }

        }
        // Returns the same instance that was passed in, now changed.
        return ret;
    }

    /**
     * Lists the messages exchanged with a contact from starttime onward, given in milliseconds and
     * sent as seconds. The newest server line ends up last in the list's reverse order because
     * each message is inserted at index 0. The server's "No messages found." error becomes an
     * empty list.
     */
    public ArrayList<Message> listMessages(ContactInfo rcContact, long starttime) throws ApiRequestException, ApiWarningException {

        final ArrayList<Message> ret = new ArrayList<Message>();
        try {
            // Regex.getLines splits the reply into lines, and each line is one message.
            final String[] data = Regex.getLines(callApi(CMD_LIST_MESSAGES, QueryParam.fromValue(KEY_ADD_TIME, rcContact.getCreated() / 1000l), QueryParam.fromValue(KEY_START_TIME, starttime / 1000l)));

            for (final String d : data) {
                // each line: sent time ~ direction flag ~ channel ~ text
                final Message msg = new Message();
                // A line needs at least three "~" separators. Because the text comes after the
                // third one, it can contain further "~" characters.
                int first = d.indexOf("~");
                int second = d.indexOf("~", first + 1);
                int third = d.indexOf("~", second + 1);

                // Example line "1300000000~1~2~hi%20there": send time 1300000000000 ms, channel id
                // "2", text "hi there".
                msg.setSentTime(Integer.parseInt(d.substring(0, first)) * 1000l);
                msg.setChannel(MsgChannel.forId(d.substring(second + 1, third)));
                msg.setText(api.urlDecode(d.substring(third + 1)));

                // Only the single character after the first "~" is checked. "1" means this account
                // sent the message to the contact, and anything else means the contact sent it.
                if ("1".equals(d.substring(first + 1, first + 2))) {
                    msg.setReceiver(rcContact);
                    msg.setSender(this);
                } else {
                    msg.setSender(rcContact);
                    msg.setReceiver(this);
                }

                // Inserting at the front reverses the server's line order.
                ret.add(0, msg);
            }
        } catch (final ApiRequestException e) {

            // Every other request error still goes up to the caller.
            if ("No messages found.".equals(e.getMessage())) {
                return ret;
            }
            throw e;

        }

        return ret;
    }

    /**
     * Changes a contact's name, comment or category. Only the non-null arguments are sent, and the
     * name is sent only if it differs from the contact's current status message. The local contact
     * is updated after the call, or without any call when nothing needs sending.
     */
    public void editContact(Contact2 rcContact, Integer category, String comment, String name) throws ApiRequestException, ApiWarningException {
        final ArrayList<QueryParam> params = new ArrayList<QueryParam>();

        // A name equal to the current one is not sent, but it is still written back locally
        // further down.
        if (name != null && !name.equals(rcContact.getStatusMessage())) {
            params.add(QueryParam.fromValue(KEY_NEW_NAME, name));

        }
        if (comment != null) {
            params.add(QueryParam.fromValue(KEY_COMMENT, comment));
        }
        if (category != null) {
            // Checked before any request, so an out-of-range category, outside 0 to 99, changes
            // nothing on the server or locally.
            if (category < 0 || category >= MAX_CATEGORIES) { throw new IllegalArgumentException("category invalid. valid range 0-" + (MAX_CATEGORIES - 1)); }
            params.add(QueryParam.fromValue(KEY_CATEGORY, category));
        }

        // The creation-time identifier is added only when at least one change is sent, so a call
        // with no changes makes no request.
        if (params.size() > 0) {
            params.add(QueryParam.fromValue(KEY_ADD_TIME, rcContact.getCreated() / 1000l));
            callApi(CMD_EDIT_CONTACT, params.toArray(new QueryParam[] {}));
        }

        // These lines are reached only if callApi did not throw, so a failed request leaves the
        // contact unchanged.
        if (category != null) {
            rcContact.setCategory(category);
        }
        if (comment != null) {
            rcContact.setComment(comment);
        }
        if (name != null) {
            rcContact.setStatusMessage(name);
        }

    }

    /**
     * Returns the first empty slot from index 2 up, or -1 when slots 2 to 99 are all used.
     * Categories must already be loaded.
     */
    public int findFreeCategory() {
        for (int index = 2; index < MAX_CATEGORIES; index++) {
            if (getCategories()[index] == null) {
                return index;
            }
        }
        return -1;

    }

    public TalmeVexApi getApi() {
        return api;
    }

    /**
     * Synchronized so concurrent callers share one ContactsConnection instead of each creating its
     * own.
     */
    public synchronized ContactsConnection getHelper() {
        if (helper != null) { return helper; }
        helper = new ContactsConnection(this);
        return helper;
    }

    /**
     * Returns the internal array itself, not a copy. It is null until loaded.
     */
    public String[] getCategories() {
        return categories;
    }

    /**
     * Downloads the profile only while the state is UNDEFINED. After that, the cached state is
     * returned without another request.
     */
    public InitState fetchInitState() throws ApiRequestException, ApiWarningException {
        if (initState == InitState.UNDEFINED) {

            try {
                downloadMyProfile();
            } catch (final ApiResponseException e) {
                // The not-enabled server message reaches here as ApiResponseException. Any other
                // error propagates and leaves the state UNDEFINED.
                initState = InitState.NOT_INITIATED;
            }
        }
        return initState;
    }

    public InitState getInitState() {
        return initState;
    }

    public String getPubProfile() {
        return pubProfile;
    }

    /**
     * Returns the indexes of all non-null category slots in ascending order. Categories must
     * already be loaded.
     */
    public ArrayList<Integer> getUsedCategories() {
        final ArrayList<Integer> ret = new ArrayList<Integer>();
        for (int index = 0; index < MAX_CATEGORIES; index++) {
            if (getCategories()[index] != null) {
                ret.add(index);
            }
        }
        return ret;
    }

    /**
     * Creates the account profile with new=1 and the trimmed nickname and invite code. Null
     * arguments throw NullPointerException before any request is sent.
     */
    public void createAccount(String nickName, String inviteCode) throws ApiWarningException, ApiRequestException {
        callApi(CMD_SET_ACCOUNT_DETAILS, QueryParam.fromValue(KEY_NEW, 1), QueryParam.fromValue(KEY_NAME, nickName.trim()), QueryParam.fromValue(KEY_INV_CODE, inviteCode.trim()));
        // Set only after the server accepts the request. A known error such as a taken username is
        // thrown first.
        initState = InitState.INIT_OK;
    }

    /**
     * Runs a contact search. The two flags are sent as "1" or "0" to choose whether usernames,
     * find-me text, or both are searched. Each "~" row becomes a new Contact2.
     */
    public Contact2[] searchContacts(String query, boolean queryusernames, boolean queryfindme) throws ApiRequestException, ApiWarningException {
        final String[][] data = GridParser.parse(callApi(CMD_SEARCH_CONTACTS, QueryParam.fromValue(KEY_QUERY, query), QueryParam.fromValue(KEY_QUERY_FIND_MES, queryfindme ? "1" : "0"), QueryParam.fromValue(KEY_QUERY_USERNAMES, queryusernames ? "1" : "0")), "~");
        final Contact2[] list = new Contact2[data.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Contact2();
            // Row columns: 0 nickname, 1 last online in seconds, 2 encoded find-me text, 3 to 5
            // the three contact fees, 6 dispute count, 7 avatar id, 8 year offset, 9 gender index,
            // 10 country. A short row throws ArrayIndexOutOfBoundsException.
            list[i].setLastOnline(Long.parseLong(data[i][1]) * 1000l);
            list[i].nickname = data[i][0];
            list[i].country = api.urlDecode(data[i][2]);
            list[i].age = Integer.parseInt(data[i][3]);
            list[i].height = Integer.parseInt(data[i][4]);
            list[i].weight = Integer.parseInt(data[i][5]);
            list[i].disputeCount = Integer.parseInt(data[i][6]);
            list[i].setAvatarID(data[i][7]);
            // There is no zero check here, unlike the profile parsers, so 0 becomes 1900.
            list[i].level = Integer.parseInt(data[i][8]) + 1900;
            list[i].gender = Gender.values()[Integer.parseInt(data[i][9])];
            list[i].city = data[i][10];
        }

        return list;

    }

    /**
     * Searches only the find-me text.
     */
    public Contact2[] searchFindMe(String query) throws ApiRequestException, ApiWarningException {

        return searchContacts(query, false, true);

    }

    /**
     * Searches only usernames.
     */
    public Contact2[] searchUsernames(String query) throws ApiRequestException, ApiWarningException {
        return searchContacts(query, true, false);
    }

    /**
     * Sends the message with its identification pair, the fee the caller agrees to pay, and the
     * maximum number of disputes it accepts. The reply is the send time in seconds, and it is
     * stored on the message, which is then returned.
     */
    private Message sendContactMessage(Message pm, int paycfee, int maxDisputes, String contact, String type) throws ApiRequestException, ApiWarningException {
        // The no-save value is the inverse of the message's save flag: saving sends "0", not
        // saving sends "1".
        final String result = callApi(CMD_CONTACT_USER, QueryParam.fromValue(KEY_MAX_CFEE_DISPUTES, maxDisputes), QueryParam.fromValue(KEY_CONTACT, contact), QueryParam.fromValue(KEY_CHANNEL, pm.getChannel().getId()), QueryParam.fromValue(KEY_MESSAGE, pm.getText()), QueryParam.fromValue(KEY_CTYPE, type), QueryParam.fromValue(KEY_PAY_CFEE, paycfee + ""), QueryParam.fromValue(KEY_NO_SAVE, pm.isSaveFlag() ? "0" : "1"));
        // The reply is trimmed before parsing. A reply that is not a number throws
        // NumberFormatException.
        pm.setSentTime(Long.parseLong(result.trim()) * 1000l);
        return pm;
    }

    /**
     * Identifies the receiver the same way as cfeeDispute. If neither the creation time nor a name
     * with last-online time is present, contact and type stay null and are passed on as they are.
     */
    public Message sendMessage(Message pm, int paycfee, int maxDiputes) throws ApiRequestException, ApiWarningException {
        String contact = null;
        String type = null;
        ContactInfo ret = pm.getReceiver();
        // Only a missing receiver is rejected here.
        if (ret == null) {
            throw new IllegalArgumentException("Message requires receiver information");
        }
        if (ret.hasCreated()) {
            contact = ret.getCreated() / 1000l + "";
            type = KEY_ADD_TIME;

        } else {
            String name = null;
            if (ret.hasNickname()) {
                name = ret.getNickname();
            } else if (ret.hasStatusMessage()) {
                name = ret.getStatusMessage();
            }
            if (name != null && ret.hasLastOnline()) {
                contact = (ret.getLastOnline() / 1000l) + "," + name;
                type = "rcaddtime" + "," + KEY_NAME;

            }

        }
        // The fee and dispute limits are passed through unchanged.
        return sendContactMessage(pm, paycfee, maxDiputes, contact, type);
    }

    /**
     * The ctype values "accountid", "rsname", "fileid" and "pubid" tell the server how to read the
     * contact value given with them.
     */
    public Message sendMessageToAccountId(Message pm, int paycfee, int maxDiputes, int accountID) throws ApiRequestException, ApiWarningException {
        return sendContactMessage(pm, paycfee, maxDiputes, accountID + "", "accountid");
    }

    public Message sendMessageToAccountName(Message pm, int paycfee, int maxDiputes, String accountName) throws ApiRequestException, ApiWarningException {
        return sendContactMessage(pm, paycfee, maxDiputes, accountName, "rsname");

    }

    /**
     * The file's id is sent as a decimal string.
     */
    public Message sendMessageToFileId(Message pm, int paycfee, int maxDiputes, FileInfo file) throws ApiRequestException, ApiWarningException {
        return sendContactMessage(pm, paycfee, maxDiputes, file.getFileId() + "", "fileid");

    }

    public Message sendMessageToPubId(Message pm, int paycfee, int maxDiputes, String pubID) throws ApiRequestException, ApiWarningException {
        return sendContactMessage(pm, paycfee, maxDiputes, pubID, "pubid");

    }

    /**
     * Sends, in one request, each non-null argument that differs from the local profile, after
     * checking its limits. Local fields are updated only after the request succeeds. Any limit
     * violation throws before a request is made, so nothing changes. Comparisons call equals on
     * statusMessage, city and the country field, so those must be non-null when the matching
     * argument is given.
     */
    public void updateAccountDetails(String name, Integer cfeename, Integer cfeepubid, Integer cfeefileid, String findme, String pubprofile, String[] categories, Integer yob, Gender gender, String country) throws ApiRequestException, ApiWarningException {
        final ArrayList<QueryParam> params = new ArrayList<QueryParam>();
        boolean changeName = false;
        boolean changeYob = false;

        boolean changePubProfile = false;
        boolean changeGender = false;
        boolean changeCountry = false;
        boolean changeFindme = false;
        boolean changeCFeeName = false;
        boolean changeCFeePubID = false;
        boolean changeCFeeFileID = false;
        boolean changeCategories = false;

        // Each change flag records what was sent, so only those fields are copied back after the
        // call.
        if (name != null && !statusMessage.equals(name)) {
            params.add(QueryParam.fromValue(KEY_NAME, name));
            changeName = true;
        }
        // level holds the full year, so this compares years directly.
        if (yob != null && level != yob) {
            // Sent as years since 1900. For example, 1985 is sent as 85, and 0 or less is sent as
            // 0.
            params.add(QueryParam.fromValue(KEY_YOB, yob <= 0 ? 0 : yob - 1900));
            changeYob = true;
        }
        if (pubprofile != null && !pubprofile.equals(pubProfile)) {
            // Profile texts longer than 30000 characters are rejected.
            if (pubprofile.length() > 30000) { throw new IllegalArgumentException("Your public profile. People can't search for this, but when they have found you, they can always access it. Limited to 30.000 characters."); }
            params.add(QueryParam.fromValue(KEY_PUB_PROFILE, pubprofile));
            changePubProfile = true;
        }
        if (gender != null && !gender.equals(this.gender)) {
            params.add(QueryParam.fromValue(KEY_GENDER, gender.ordinal()));
            changeGender = true;
        }
        // The country is compared with city, because the profile parser stores country there.
        if (country != null && !city.equals(country)) {
            params.add(QueryParam.fromValue(KEY_COUNTRY, country));
            changeCountry = true;
        }
        // The find-me text is compared with the country field, matching where downloadMyProfile
        // stores it. It is limited to 250 characters.
        if (findme != null && !this.country.equals(findme)) {
            if (findme.length() > 250) { throw new IllegalArgumentException("This is the key to get in touch with other people. If this is empty, no one will ever find you. People can search for words you enter here. Limited to 250 characters."); }
            params.add(QueryParam.fromValue(KEY_FINDME, findme));
            changeFindme = true;
        }
        // Each of the three fees must be 0 to 1000, and each is compared with the field it was
        // loaded into: age, height or weight.
        if (cfeename != null && age != cfeename) {
            if (cfeename < 0 || cfeename > 1000) { throw new IllegalArgumentException("cfeename=0-1000 Rapids to contact you by using your RapidContact username."); }
            params.add(QueryParam.fromValue(KEY_CFEE_NAME, cfeename));

            changeCFeeName = true;
        }
        if (cfeepubid != null && height != cfeepubid) {
            if (cfeepubid < 0 || cfeepubid > 1000) { throw new IllegalArgumentException("0-1000 Rapids to contact you by using your TalmeVex public ID."); }
            params.add(QueryParam.fromValue(KEY_CFEE_PUB_ID, cfeepubid));

            changeCFeePubID = true;
        }
        if (cfeefileid != null && weight != cfeefileid) {
            if (cfeefileid < 0 || cfeefileid > 1000) { throw new IllegalArgumentException("cfeefileid=0-1000 Rapids to contact you by using the file ID if any file you have uploaded to TalmeVex."); }
            params.add(QueryParam.fromValue(KEY_CFEE_FILE_ID, cfeefileid));
            changeCFeeFileID = true;
        }
        // Array equals is reference identity, so any different array object is sent even if its
        // contents are the same. The encoded string must be at most 1000 characters.
        if (categories != null && !this.categories.equals(categories)) {
            final String catString = encodeCategories(categories);
            if (catString.length() > 1000) { throw new IllegalArgumentException("Your categories for your contacts. Limited to 1000 bytes."); }
            params.add(QueryParam.fromValue(KEY_CATEGORIES, catString));

            changeCategories = true;
        }
        // No request is made when nothing differs.
        if (params.size() > 0) {
            callApi(CMD_SET_ACCOUNT_DETAILS, params.toArray(new QueryParam[] {}));
            // The local copy is updated only after callApi returns. The year is stored as given,
            // not as the offset that was sent.
            if (changeName) {
                statusMessage = name;

            }
            if (changeYob) {
                level = yob;

            }
            if (changePubProfile) {
                pubProfile = pubprofile;

            }
            if (changeGender) {
                this.gender = gender;

            }
            if (changeCountry) {
                city = country;

            }
            if (changeFindme) {
                this.country = findme;
            }
            if (changeCFeeName) {
                age = cfeename;
            }
            if (changeCFeePubID) {
                height = cfeepubid;
            }
            if (changeCFeeFileID) {
                weight = cfeefileid;
            }
            if (changeCategories) {
                this.categories = categories;
            }

        }

    }

    /**
     * Each setter below passes one value and nulls for the rest, so exactly that field is checked
     * and, if it differs, sent.
     */
    public void setCategories(String[] categories) throws ApiRequestException, ApiWarningException {

        updateAccountDetails(null, null, null, null, null, null, categories, null, null, null);

    }

    /**
     * The int is boxed, so it is always compared and checked against the 0 to 1000 range.
     */
    public void setCfeeFileId(int cfeefileid) throws ApiRequestException, ApiWarningException {
        updateAccountDetails(null, null, null, cfeefileid, null, null, null, null, null, null);

    }

    public void setCfeeName(int cfeename) throws ApiRequestException, ApiWarningException {
        updateAccountDetails(null, cfeename, null, null, null, null, null, null, null, null);

    }

    public void setCfeePubId(int cfeepubid) throws ApiRequestException, ApiWarningException {

        updateAccountDetails(null, null, cfeepubid, null, null, null, null, null, null, null);

    }

    public void setCountry(String country) throws ApiRequestException, ApiWarningException {
        updateAccountDetails(null, null, null, null, null, null, null, null, null, country);

    }

    public void setFindMe(String findme) throws ApiRequestException, ApiWarningException {
        updateAccountDetails(null, null, null, null, findme, null, null, null, null, null);

    }

    public void setGender(Gender gender) throws ApiRequestException, ApiWarningException {
        updateAccountDetails(null, null, null, null, null, null, null, null, gender, null);

    }

    public void setName(String name) throws ApiRequestException, ApiWarningException {

        updateAccountDetails(name, null, null, null, null, null, null, null, null, null);

    }

    public void setPubProfile(String pubprofile) throws ApiRequestException, ApiWarningException {

        updateAccountDetails(null, null, null, null, null, pubprofile, null, null, null, null);

    }

    /**
     * The full year is given, and updateAccountDetails subtracts 1900 when sending it.
     */
    public void setYob(int yob) throws ApiRequestException, ApiWarningException {

        updateAccountDetails(null, null, null, null, null, null, null, yob, null, null);

    }

    /**
     * Shows the status message, which holds the account name.
     */
    @Override
    public String toString() {
        return getStatusMessage();
    }

}
