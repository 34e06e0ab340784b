/*
 * Wraps one TalmeVexApi session as a managed account. It answers display questions (icon, name,
 * traffic, premium state) from the API. It also keeps a small string map of per-account settings,
 * stored remotely as URL-encoded JSON under the custom data key "RSM_STORAGE". The constructor and
 * refresh() pull account details and reload that map, while the setters change one key, merge in
 * remote keys if the last load failed, and write the whole map back. The icons and lastUpdate are
 * static and shared by every instance.
 */
package com.talmevex.rsmanager.controlling.accounts;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.account.TrafficShareState;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFileException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.ApiQueue;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.BinaryLogic;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class AccountController {

    public static final String EMPTY                      = "";
    public static final String TRAFFIC_SHARE_KEY          = "AUTOTRAFFICSHARE2";
    /**
     * Key FOr User Full Name
     */
    public static final String FULL_NAME_KEY              = "FULLNAME";
    /**
     * Timestamp of last account update;
     */
    public static long         lastUpdate                 = 0;
    private static ImageIcon   premiumIcon;
    private static ImageIcon   premiumAhIcon;
    private static ImageIcon   premiumAhOpenIcon;
    private static ImageIcon   collectorIcon;
    private static ImageIcon   collectorAhIcon;
    private static ImageIcon   collectorAhOpenIcon;
    private static ImageIcon   premiumAsynchIcon;
    private static ImageIcon   collectorAsynchIcon;
    static {
        // Icons are assigned in order inside one try, so if one load throws, that icon and every
        // later one stay null and getIcon can hand back null.
        try {
            premiumIcon = ImageProvider.getImageIcon("account_premium", 20, 20, true);
            premiumAhIcon = ImageProvider.getImageIcon("account_premium_ah", 20, 20, true);
            premiumAhOpenIcon = ImageProvider.getImageIcon("account_premium_ah_open", 20, 20, true);
            collectorIcon = ImageProvider.getImageIcon("account_collector", 20, 20, true);
            collectorAhIcon = ImageProvider.getImageIcon("account_collector_ah", 20, 20, true);
            collectorAhOpenIcon = ImageProvider.getImageIcon("account_collector_ah_open", 20, 20, true);
            premiumAsynchIcon = ImageProvider.getImageIcon("account_premium_asynch", 20, 20, true);
            collectorAsynchIcon = ImageProvider.getImageIcon("account_collector_asynch", 20, 20, true);
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Picks the icon from up to three tests in order: premium (hasRapidPro) or collector, then
     * synchronous or asynchronous, then for synchronous accounts whether anti-hack is on and
     * whether a key is held. A null key gives the _ah icon and a key gives _ah_open. Example:
     * premium, synchronous, anti-hack on, key set gives premiumAhOpenIcon.
     */
    public static Icon getIcon(AccountController account) {
        try {
            // getLogin() returns the API's auth password, so an account without one gets no icon.
            if (account.getLogin() == null || account.getLogin().length() == 0) {
                return null;
            }
            if (account.getApi().hasRapidPro()) {
                if (account.isSynchronous()) {
                    if (account.getApi().isAntiHackEnabled()) {
                        if (account.getApi().getAntiHackKey() == null) {
                            return premiumAhIcon;
                        } else {
                            return premiumAhOpenIcon;
                        }
                    } else {
                        return premiumIcon;
                    }
                } else {
                    return premiumAsynchIcon;

                }
            } else {
                if (account.isSynchronous()) {
                    if (account.getApi().isAntiHackEnabled()) {
                        if (account.getApi().getAntiHackKey() == null) {
                            return collectorAhIcon;
                        } else {
                            return collectorAhOpenIcon;
                        }
                    } else {
                        return collectorIcon;
                    }
                } else {
                    return collectorAsynchIcon;
                }
            }
        } catch (Exception e) {
            // Any API failure falls back to the asynchronous collector icon instead of
            // propagating.
            Log.exception(e);
            return collectorAsynchIcon;
        }
    }

    /**
     * Bit tested against the API login state by isSynchronous().
     */
    public static final int SYNCHRONOUS_FLAG = 1;

    private static final long serialVersionUID = 8159669183657046219L;

    public static final String ACCOUNTS_STORAGE_KEY = "AccountController_accounts3";

    private final TalmeVexApi api;

    /**
     * Per-account settings, replaced wholesale by loadStorage() and written back whole by the
     * setters; keys include TRAFFIC_SHARE_KEY and FULL_NAME_KEY.
     */
    private HashMap<String, String> storage;
    /**
     * Set when loadStorage() could not read the remote data, so the next setter first merges
     * remote keys instead of overwriting them with a nearly empty map; cleared by mergeStorage().
     */
    private boolean needsRestore = false;

    /**
     * An empty auth password skips all network work and starts with an empty map; otherwise
     * account details are refreshed before the storage is read, and exceptions from those calls
     * propagate.
     */
    public AccountController(final TalmeVexApi acc) throws ApiWarningException, ApiRequestException, JsonParseException, JsonMappingException, IOException {
        this.api = acc;

        if (this.api.getAuthPassword().length() > 0) {
            this.api.refreshAccountDetails(true, true, true);
            this.loadStorage();
        } else {
            storage = new HashMap<String, String>();
        }

    }

    public void changePassword(final String newPassword) throws ApiWarningException, ApiFormatException, ApiRequestException {
        this.getApi().changePassword(newPassword);

    }

    @Override
    public boolean equals(final Object acc) {
        if (acc == null) {
            return false;
        }
        if (!(acc instanceof AccountController)) {
            return false;
        }
        AccountController other = ((AccountController) acc);
        if (other == this) {
            return true;
        }
        // Login and password are compared case-insensitively, but the last check still requires
        // both objects to wrap the very same TalmeVexApi instance.
        if (!other.getApi().getAuthLogin().equalsIgnoreCase(this.getApi().getAuthLogin())) {
            return false;
        }
        if (!other.getApi().getAuthPassword().equalsIgnoreCase(this.getApi().getAuthPassword())) {
            return false;
        }
        if (other.getApi() != this.getApi()) {
            return false;
        }
        return true;
    }

    public TalmeVexApi getApi() {
        return this.api;
    }

    public TrafficShareState getTrafficShare() {

        String ret = this.storage.get(TRAFFIC_SHARE_KEY);
        if (ret == null) {
            return TrafficShareState.DISABLED;
        }
        // The stored value is the state's numeric id as text; a missing key means DISABLED, and a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        return TrafficShareState.fromId(Integer.parseInt(ret));

    }

    /**
     * Returns the local info storage
     */
    public HashMap<String, String> getStorage() {
        return this.storage;
  
    }

    /**
     * Returns the User FULl name (if available) or the Account Nickname as
     * fallback
     */
    public String getDisplayName() {
        String ret = null;
        if (this.storage != null) {
            ret = this.storage.get(FULL_NAME_KEY);
        }
        // The emptiness test runs before trimming, so a name of only spaces comes back as an empty
        // string rather than falling back to the account name.
        if (ret == null || ret.length() == 0) {
            return getAccountName();
        }
        return ret.trim();
    }

    public long getLastUpdate() {
        // Returns the static timestamp set by any instance's refresh(), not one kept per account;
        // it is 0 until a refresh has run.
        return lastUpdate;
    }

    public String getLogin() {
        // Returns the API's auth password; getIcon() and AccountData.fromAccount() rely on this
        // value.
        return this.getApi().getAuthPassword();
    }

    public String getAccountName() {
        String ret;

        try {
            ret = this.getApi().getUsername();
            // A blank username falls back to the numeric account id; if either API call throws,
            // the auth login is used instead.
            if (ret == null || ret.trim().length() == 0) {
                ret = this.getApi().getAccountId() + "";
            }
        } catch (Throwable e) {
            ret = this.getApi().getAuthLogin();
        }
        return ret;
    }

    @Override
    public int hashCode() {

        // Built from the same login and password that equals() compares; since equals() also
        // requires the same API instance, equal accounts yield the same hash.
        return (this.getApi().getAuthLogin() + this.getApi().getAuthPassword()).hashCode();
    }

    public boolean hasTraffic() {
        boolean ret = false;
        try {
            // Any exception while reading traffic counts as no traffic.
            ret = this.api.getTrafficBytes() > 0;

        } catch (Exception e1) {

        }
        return ret;
    }

    public boolean isPremium() {
        boolean ret = false;
        try {
            // A failing API call is treated as not premium.
            ret = this.api.hasRapidPro();
        } catch (Exception e1) {

        }
        return ret;

    }

    public boolean isSynchronous() {
        // An account counts as synchronous when the login state contains none of the
        // SYNCHRONOUS_FLAG bits; refresh() and getIcon() branch on this.
        return BinaryLogic.containsNone(this.getApi().getLoginState(), SYNCHRONOUS_FLAG);
    }

    public void setTrafficShare(final TrafficShareState trafficshare) {
        // The previous value is kept so that a failed merge or write can put it back (null if the
        // key was absent); keys added by mergeStorage() stay in the map.
        String tmp = this.storage.get(TRAFFIC_SHARE_KEY);
        try {
            storage.put(TRAFFIC_SHARE_KEY, trafficshare.getId() + "");
            // Merging must precede the write, because writeCustomData stores the entire map and
            // would otherwise drop remote keys after a failed load.
            this.mergeStorage();
            this.getApi().writeCustomData("RSM_STORAGE", URLEncoder.encode(JSonStorage.toString(this.storage), "UTF-8"), true);
        } catch (Exception e) {
            storage.put(TRAFFIC_SHARE_KEY, tmp);
            Log.exception(e);
        }
    }

    /**
     * Sets the Users Full Name
     */
    public void setFullName(final String newAlias) {
      
        // Same save sequence as setTrafficShare(): update locally, merge, write the whole map, and
        // restore the old value on any failure.
        String tmp = this.storage.get(FULL_NAME_KEY);
        try {
            storage.put(FULL_NAME_KEY, newAlias);
            this.mergeStorage();
            this.getApi().writeCustomData("RSM_STORAGE", URLEncoder.encode(JSonStorage.toString(this.storage), "UTF-8"), true);
        } catch (Exception e) {
            storage.put(FULL_NAME_KEY, tmp);
            Log.exception(e);
        }
    }

    public void remove() throws ApiException, InterruptedException {
        AccountController2.getInstance().removeAccount(this);
    }

    /**
     * @throws RfsFolderException
     * 
     */
    public void refresh() throws RfsFolderException {

        // Asynchronous accounts are not refreshed at all.
        if (!this.isSynchronous()) { return; }
        try {

            // The refresh runs as an action on the shared ApiQueue; any Throwable from queuing or
            // running it is rethrown as RfsFolderException with the same message.
            ApiQueue.getInstance().addWait(new ApiQueueAction<Object, Exception>(this) {

                public Object run() throws Exception {
                    ((AccountController) getAccount()).getApi().refreshAccountDetails(true, true, true);
                    // Written to the static field, so every instance's getLastUpdate() reports
                    // this time.
                    lastUpdate = System.currentTimeMillis();
                    // Reloading replaces the map with the remote copy, discarding local edits not
                    // yet written and possibly setting needsRestore again.
                    AccountController.this.loadStorage();

                    return null;
                }

            });

        } catch (Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }

    }

    @SuppressWarnings("unchecked")
    private void mergeStorage() {
        // Runs at most once per failed load, because the finally block clears the flag whether the
        // read succeeds or not.
        if (needsRestore) {
            try {

                final String data = api.readCustomData("RSM_STORAGE");
                // A null read makes URLDecoder.decode throw NullPointerException, which is caught
                // below as no data stored yet.
                final String value = URLDecoder.decode(data, "UTF-8");

                final HashMap<String, String> config = JSonStorage.restoreFromString(value, new TypeReference<HashMap<String, String>>() {
                }, new HashMap<String, String>());
                // Only keys missing locally are copied, so local values win. Example: local
                // {FULLNAME: A} and remote {FULLNAME: B, AUTOTRAFFICSHARE2: 1} give {FULLNAME: A,
                // AUTOTRAFFICSHARE2: 1}.
                for (Map.Entry<String, String> next : config.entrySet()) {
                    if (!storage.containsKey(next.getKey())) {
                        storage.put(next.getKey(), next.getValue());
                    }
                }

            } catch (NullPointerException e) {
                // AccountProperty does not exist yet

            } catch (Exception e) {
                // Other read or parse errors are logged as warnings, and the merge is not retried
                // since the flag is still cleared.
                Log.exception(Level.WARNING, e);

            } finally {
                needsRestore = false;
            }

        }

    }

    @SuppressWarnings("unchecked")
    protected void loadStorage() throws ApiWarningException, ApiRequestException, JsonParseException, JsonMappingException, IOException {
        // load configuration

        try {
            // decode url format

            final String value = URLDecoder.decode(api.readCustomData("RSM_STORAGE"), "UTF-8");

            // Assigns a new map, so a reference obtained earlier from getStorage() keeps the old
            // contents.
            storage = JSonStorage.restoreFromString(value, new TypeReference<HashMap<String, String>>() {
            }, new HashMap<String, String>());

        } catch (NullPointerException e) {
            // AccountProperty does not exist yet
            needsRestore = true;
            // A null read or a file error leaves an empty map and flags the next save to merge
            // remote keys first; other exceptions propagate to the caller.
            storage = new HashMap<String, String>();
        } catch (ApiFileException e) {
            needsRestore = true;
            storage = new HashMap<String, String>();
        }

    }

}
