/*
 * Wraps one account's ContactApi for the chat module. Profile getters read the API once isReady
 * reports the account initialised, and give "~" or the account's own name otherwise. Editing,
 * removing or adding contacts and sending paid messages are wrapped in ApiQueueAction objects tied
 * to the account and handed to ApiQueue.addWait. The send variants use SendMessageAction, so a
 * failed send marks the message. The live connection comes from the API helper, and connect opens
 * it on a separate thread.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.api.model.FileInfo;
import com.talmevex.contact.Contact2;
import com.talmevex.contact.ContactApi;
import com.talmevex.contact.ContactApi.InitState;
import com.talmevex.contact.Message;
import com.talmevex.contacts.connection.ContactsConnection;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;

import org.appwork.utils.logging.Log;

/**
 * 
 * this class connects to the chatserver and loads all contacts and messages
 * 
 */
public class ChatConnector {
    /**
     * Built from the account's API in the constructor; every API call in this class goes through
     * it.
     */
    private final ContactApi api;
    private final AccountController account;

    /**
     * Taken from api.getHelper(), so connect and disconnect act on the API's own connection
     * object.
     */
    private final ContactsConnection connection;
    /**
     * Passed as both width and height to AvatarCache by getAvatarIcon, which gives cache keys like
     * "ID_63-63".
     */
    public static final int          ICON_SIZE = 63;

    public ChatConnector(AccountController account) {
        this.account = account;
        this.api = new ContactApi(account.getApi());
        connection = api.getHelper();
    }

    /**
     * connects
     * */
    public void connect() {
        // The connect call runs on its own thread, and any exception there is only logged. Nothing
        // happens when isReady is false.
        if (isReady()) {
            new Thread("RCAccountConnector") {
                @Override
                public void run() {
                    try {
                        connection.connect();
                    } catch (Exception e) {
                        Log.exception(e);
                    }

                }
            }.start();
        }
    }

    /**
     * Every message in the selection is flagged delivered first, then all of them are passed to
     * api.deleteMessages for the partner's contact. Request and warning errors are printed and not
     * rethrown, so the flags stay set.
     */
    public void sendMessages(ArrayList<Message> selection, ChatContact chatPartner) {
        for (Message pm : selection) {
            pm.setDelivered(true);
        }
        try {
            api.deleteMessages(chatPartner.getContact(), selection.toArray(new Message[] {}));
        } catch (ApiRequestException e) {
            e.printStackTrace();
        } catch (ApiWarningException e) {
            e.printStackTrace();
        }

    }

    public void disconnect() {
        connection.disconnect();

    }

    /**
     * Passes the timestamp straight to api.listMessages for the partner's contact; API errors
     * propagate to the caller.
     */
    public ArrayList<Message> loadMessages(ChatContact chatPartner, long timestamp) throws ApiException {
        return api.listMessages(chatPartner.getContact(), timestamp);

    }

    /**
     * edits a contact
     * 
     * @param contact
     * @throws ApiException
     */
    public void editContact(final ChatContact contact, final Integer category, final String comment, final String newname) throws ApiException {
        // The edit runs as a queued action bound to this account; category, comment and newname
        // are forwarded unchanged.
        ApiQueue.getInstance().addWait(new ApiQueueAction<Object, ApiException>(account) {

            @Override
            public Object run() throws ApiException {

                api.editContact(contact.getContact(), category, comment, newname);
                return null;
            }

        });
    }

    public AccountController getAccount() {
        return account;
    }

    /**
     * The account's id; any API error gives 0.
     */
    public int getAccountId() {
        try {
            return account.getApi().getAccountId();
        } catch (ApiWarningException e) {
            e.printStackTrace();
        } catch (ApiRequestException e) {
            e.printStackTrace();
        } catch (ApiFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * returns the age of this account
     * 
     * @return
     */
    public String getAccountAgeYears() {
        // Gives the current calendar year minus api.getLevel() as a string. A level of 0 or less
        // gives "~" before isReady is consulted, so only a positive level can trigger its init
        // fetch.
        if (this.api.getLevel() > 0 && isReady()) {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(new Date().getTime());
            return (cal.get(Calendar.YEAR) - this.api.getLevel()) + "";

        } else {
            return "~";
        }
    }

    /**
     * returns the avatar of this user
     * 
     * @return
     */
    public Icon getAvatarIcon() {

        // Passes this ContactApi itself as the ContactInfo, so the account's own avatar goes
        // through the same cache as contacts.
        return AvatarCache.getInstance().getIcon(this.api, ICON_SIZE, ICON_SIZE);
    }

    public ContactsConnection getConnection() {
        return connection;
    }

    /**
     * returns the country name of this user
     * 
     * @return
     */
    public String getCountry() {
        if (isReady() && api.getCity() != null) {

            // The value of api.getCity() is used as the country part of a Locale, and
            // getDisplayCountry names that country in the JVM's default locale. A null value gives
            // "~".
            return new Locale("en", api.getCity()).getDisplayCountry();
        } else {

            return "~";
        }
    }

    /**
     * returns the gender of this user
     * 
     * @return
     */
    public String getGenderLabel() {
        if (isReady()) {
            // Only MALE and FEMALE have translated labels; any other gender gives "~".
            switch (api.getGender()) {

            case MALE:
                return TranslationKeys.CONTACT_MALE.translate();

            case FEMALE:
                return TranslationKeys.CONTACT_FEMALE.translate();
            default:
                return "~";

            }

        } else {
            return "~";
        }
    }

    /**
     * returns the display name of this user
     * 
     * @return
     */
    public String getDisplayName() {
        // A ready account shows its status message; before that the controller's display name is
        // used, which toString also returns.
        if (isReady()) {
            return api.getStatusMessage();
        } else {
            return account.getDisplayName();
        }

    }

    public ContactApi getApi() {
        return api;
    }

    /**
     * returns true if this account is ready for contact communication
     * 
     * @return
     */
    public boolean isReady() {
        // On UNDEFINED the init state is fetched inside a queued action, and addWait's result is
        // returned. That result is true only for INIT_OK, and false for any other state or after a
        // logged request or warning error. A known INIT_OK gives true without a call, and every
        // other known state gives false.
        if (api.getInitState() == InitState.UNDEFINED) {
            System.out.println("hh");
            return ApiQueue.getInstance().addWait(new ApiQueueAction<Boolean, RuntimeException>(account) {

                @Override
                protected Boolean run() {
                    try {
                        if (api.fetchInitState() == InitState.INIT_OK) {
                            return true;
                        }
                        return false;
                    } catch (ApiRequestException e) {
                        Log.exception(e);
                    } catch (ApiWarningException e) {
                        Log.exception(e);
                    }
                    return false;
                }
            });
        } else if (api.getInitState() == InitState.INIT_OK) {
            return true;
        }

        return false;

    }

    /**
     * removes the contact
     * 
     * @param contact
     * @throws ApiException
     */
    public void removeContact(final ChatContact contact) throws ApiException {
        ApiQueue.getInstance().addWait(new ApiQueueAction<Object, ApiException>(account) {

            /**
             * Forward exceptions in here
             * 
             * @see com.talmevex.filesystem.ApiQueueAction#handleException(java.lang.Throwable)
             */
            @Override
            public boolean handleException(Throwable e) {
                // The base handling still runs, but false is returned whatever it gives.
                super.handleException(e);
                return false;
            }

            @Override
            public Object run() throws ApiException {

                api.deleteContact(contact.getContact());
                return null;
            }

        });

    }

    public ChatContact[] searchContacts(String query) {
        ArrayList<ChatContact> ret = new ArrayList<ChatContact>();

        try {
            // Results are deduplicated by nickname, and the first contact seen for each nickname
            // is kept. A kept contact with a null nickname never matches, so it never causes a
            // later one to be skipped.
            for (Contact2 contact : api.searchContacts(query, true, true)) {

                boolean found = false;
                for (ChatContact c1 : ret) {
                    if (c1.getNickname() != null && c1.getNickname().equals(contact.getNickname())) {
                        found = true;
                        break;
                    }
                }

                if (found == false) {
                    ret.add(new ChatContact(contact));
                }

            }
        } catch (ApiRequestException b1) {
        } catch (ApiWarningException e) {
            e.printStackTrace();
        }
        // Request errors are ignored and warnings printed. Either way the array built so far is
        // returned, which is empty if the search call itself failed.
        return ret.toArray(new ChatContact[] {});
    }

    /**
     * @param pm
     * @param paycfee
     * @param maxDiputes
     * @throws ApiException
     */
    public void sendPaidMessage(final Message pm, final int paycfee, final int maxDiputes) throws ApiException {
        // Like the variants below, this wraps the send in a SendMessageAction, so a failure sets
        // the message's error flag. paycfee and maxDiputes reach the API unchanged.
        ApiQueue.getInstance().addWait(new SendMessageAction(pm, account) {

            @Override
            public Object run() throws ApiException {

                api.sendMessage(pm, paycfee, maxDiputes);
                return null;
            }
        });
    }

    /**
     * @param pm
     * @param paycfee
     * @param maxDiputes
     * @throws ApiException
     */
    public void sendPaidMessageWithFile(final Message pm, final int paycfee, final int maxDiputes, final FileInfo file) throws ApiException {
        // The recipient is given by the FileInfo, and the send goes through
        // api.sendMessageToFileId.
        ApiQueue.getInstance().addWait(new SendMessageAction(pm, account) {
            @Override
            public Object run() throws ApiException {

                api.sendMessageToFileId(pm, paycfee, maxDiputes, file);
                return null;
            }
        });

    }

    /**
     * @param pm
     * @param paycfee
     * @param maxDiputes
     * @throws ApiException
     */
    public void sendPaidMessageToAccountId(final Message pm, final int paycfee, final int maxDiputes, final Integer accountID) throws ApiException {
        ApiQueue.getInstance().addWait(new SendMessageAction(pm, account) {

            @Override
            public Object run() throws ApiException {

                api.sendMessageToAccountId(pm, paycfee, maxDiputes, accountID);

                return null;
            }
        });
    }

    /**
     * @param pm
     * @param paycfee
     * @param maxDiputes
     * @throws ApiException
     */
    public void sendPaidMessageToAccountName(final Message pm, final int paycfee, final int maxDiputes, final String accountName) throws ApiException {
        ApiQueue.getInstance().addWait(new SendMessageAction(pm, account) {

            @Override
            public Object run() throws ApiException {
                api.sendMessageToAccountName(pm, paycfee, maxDiputes, accountName);

                return null;
            }
        });
    }

    /**
     * @param pm
     * @param paycfee
     * @param maxDiputes
     * @throws ApiException
     */
    public void sendPaidMessageToPublicId(final Message pm, final int paycfee, final int maxDiputes, final String pubID) throws ApiException {
        ApiQueue.getInstance().addWait(new SendMessageAction(pm, account) {

            @Override
            public Object run() throws ApiException {

                api.sendMessageToPubId(pm, paycfee, maxDiputes, pubID);

                return null;
            }
        });
    }

    /**
     * @param name
     * @param inviteCode
     * @throws ApiException
     */
    public void addContact(final String name, final String inviteCode) throws ApiException {
        ApiQueue.getInstance().addWait(new ApiQueueAction<Object, ApiException>(account) {

            @Override
            public Object run() throws ApiException {
                // createAccount runs before downloadMyProfile, so the profile is fetched again
                // after the change. If createAccount throws, no download happens.
                api.createAccount(name, inviteCode);
                api.downloadMyProfile();
                return null;
            }

        });

    }

    @Override
    public String toString() {

        // Uses getDisplayName, so the result depends on isReady and may queue an init fetch.
        return getDisplayName();
    }

}
