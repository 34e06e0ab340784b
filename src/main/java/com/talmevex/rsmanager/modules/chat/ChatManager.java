/*
 * Coordinates chat for the selected messaging account: it holds the connectors built from
 * AccountController2, the active connector, that connector's sorted contact list and the selected
 * chat partner, and it turns UI requests into jobs on a ChatQueue. ContactsConnection callbacks
 * arrive through the ContactsListener methods, update ChatContact state and are republished as
 * ChatUpdateEvents on eventSender. Incoming messages first pass through listenerSender to
 * per-channel ChatListeners, which queue handleIncomingMessage. Startup happens in run, which
 * registers for account events and calls loadAccounts, which may call setActiveAccount and
 * connect. The active account id and each account's last chat partner are persisted through
 * JSonStorage.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.Contact2;
import com.talmevex.contact.Message;
import com.talmevex.contact.MsgChannel;
import com.talmevex.contacts.connection.ContactsConnection;
import com.talmevex.contacts.connection.ContactsListener;
import com.talmevex.api.failure.ApiResponseException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.controlling.accounts.AccountEvent;
import com.talmevex.rsmanager.controlling.accounts.AccountListener;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.MainWindow;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent.ChatUpdateType;
import com.talmevex.rsmanager.modules.contacts.ui.RapidContactGui;
import com.talmevex.rsmanager.modules.chat.panel.TypingNotifier;
import com.sun.istack.internal.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.storage.JSonStorage;
import org.appwork.utils.Regex;
import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.event.DefaultEventSender;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * This class represents the manager, responsible for all events concerning the
 * view for a RapidContacts account and it's communication with the
 * ContactsServer.
 * 
 */
public class ChatManager implements ContactsListener, AccountListener, Runnable, DefaultEventListener<ChatUpdateEvent<?>> {

    /**
     * This is the file {@link #chatPartner} will be saved to.
     */
    private static final String STORAGE_NAME = "RapidContacts";

    /**
     * Stores the last active chatPartner.
     */
    private static final String CHAT_PARTNER_KEY = "CHAT_PARTNER";

    /**
     * Singleton created at class initialisation, so the constructor's listener registration and
     * state-machine hook happen exactly once, the first time getInstance or any static member is
     * touched.
     */
    private static final ChatManager INSTANCE = new ChatManager();

    /**
     * Key in the shared storage under which setActiveAccount writes the active account id, or 0
     * when none is active; loadAccounts reads it back with 0 as default, so an id of 0 never
     * matches a stored selection unless an account really has id 0.
     */
    private static final String ACTIVE_ACCOUNT_KEY = "ACTIVE_ACCOUNT_ID";

    /**
     * Channel used by sendCommand, so commands travel separately from chat text, which uses
     * MsgChannel.DEFAULT or the channel passed to sendChatText.
     */
    public static final MsgChannel RSM_CHANNEL = MsgChannel.forId("RSM");

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * UI-facing event bus; the manager also listens on it itself (see the constructor), so every
     * NEW_CHATPARTNER it fires comes back through onEvent.
     */
    private final DefaultEventSender<ChatUpdateEvent<?>> eventSender;

    /**
     * All available accounts.
     */
    private ChatConnector[] accounts = new ChatConnector[0];

    /**
     * Null until loadAccounts or setActiveAccount picks an account, and reset to null by
     * onStatusChanged, onServerClosed, onLoggedOut and a failed connect; the send, edit and
     * category methods dereference it, so they need an account to be active when they or their
     * queued jobs run.
     */
    private ChatConnector activeAccount;

    /**
     * All contacts for the selected account.
     */
    private ArrayList<ChatContact> contacts = new ArrayList<ChatContact>();

    /**
     * The currently selected partner of a chat.
     */
    private ChatContact chatPartner;

    /**
     * Serialises all server work; addAsynch jobs return nothing to the caller, while the send
     * methods use addWait and cast its result to Boolean.
     */
    private final ChatQueue taskQueue;

    /**
     * Dispatches MessageEvents from onMessage and saveMessages to the ChatListeners added in
     * registerListeners, each of which reports the channel it handles through getAccountId.
     */
    private final ChatEventSender listenerSender;

    /**
     * Order matters: both senders must exist before registerListeners adds to listenerSender, and
     * eventSender must exist before the manager adds itself as its own listener.
     */
    private ChatManager() {
        this.eventSender = new DefaultEventSender<ChatUpdateEvent<?>>();
        this.listenerSender = new ChatEventSender();
        registerListeners();
        this.taskQueue = new ChatQueue();
        this.getEventSender().addListener(this);

        // Hands this Runnable to the application state machine for STATE_RFS_INIT_COMPLETE, so
        // run, and with it loadAccounts, is deferred until that state.
        AppController.getInstance().getStateMachine().executeOnceOnState(this, AppController.STATE_RFS_INIT_COMPLETE);
    }

    /**
     * Null or empty names are ignored before anything is queued; the queued job asks the API for a
     * free category slot and writes the name there, so with slot 3 free the new array has name at
     * index 3 and every other slot unchanged.
     */
    public void createCategory(final String name) {
        if (name == null || name.length() == 0) return;
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    int nextFree = ChatManager.this.getActiveAccount().getApi().findFreeCategory();
                    // findFreeCategory returning -1 means no free slot; the job then ends quietly
                    // with no server call and no event.
                    if (nextFree != -1) {
                        // Working on a clone leaves the array returned by getCategories untouched;
                        // only the modified copy is passed to setCategories.
                        String[] cats = ChatManager.this.getActiveAccount().getApi().getCategories().clone();
                        cats[nextFree] = name;
                        ChatManager.this.getActiveAccount().getApi().setCategories(cats);
                        // CONTACT_LIST_UPDATE is fired only after setCategories returned without
                        // an ApiException.
                        ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));
                    }
                } catch (ApiException e) {
                    // Any ApiException from the lookup or the update is shown as an error dialog,
                    // and no update event is fired.
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
                return null;
            }

        });
    }

    /**
     * Registers three listeners on listenerSender: one for the default channel, one for the system
     * channel and a TypingNotifier. The first two both queue handleIncomingMessage for new
     * messages but differ in how they treat saved history.
     */
    private void registerListeners() {

        /*
         * adding a listener that will be notified on new incoming messages from
         * someone
         */
        this.listenerSender.addListener(new ChatListener() {

            @Override
            public MsgChannel getAccountId() {
                return MsgChannel.DEFAULT;
            }

            @Override
            public void onNewMessage(ChatContact contact, Message msg) {
                handleIncomingMessage(contact, msg);
            }

            @Override
            public void onSavedMessage(ChatContact contact, Message msg) {
                // Saved messages replayed by saveMessages land here one by one with false;
                // saveMessages itself makes the final insertMessage(null, true) call after all of
                // them.
                contact.insertMessage(msg, false);
            }

        });
        /*
         * adding a special listener that will be notified on new incoming
         * messages on the system channel
         */
        this.listenerSender.addListener(new ChatListener() {

            @Override
            public MsgChannel getAccountId() {
                return MsgChannel.SYSTEM;
            }

            @Override
            public void onNewMessage(ChatContact contact, Message msg) {
                handleIncomingMessage(contact, msg);
            }

            @Override
            public void onSavedMessage(ChatContact contact, Message msg) {
            }

        });

        this.listenerSender.addListener(new TypingNotifier());

    }

    /**
     * Sends a message directly to a accountID. If the user is not in the
     * contacts, the action may result in a fee for the sender.
     * 
     * @return returns true if the message is successfully send
     */
    public boolean sendMessageToAccount(final int accountId, final String msgText) {

        // The AddContactAction subclass only decides how the message is delivered; the fee to pay
        // and the allowed disputes come from AddContactAction, and the Boolean result of addWait
        // is returned. The empty onAlreadyInContacts means nothing extra happens when the target
        // is already a contact.
        return (Boolean) this.taskQueue.addWait(new AddContactAction(msgText) {

            @Override
            public void onAlreadyInContacts() {

            }

            @Override
            public void sendMessage(Message msg, int feeToPay, int allowedDiputes) throws ApiException {
                ChatManager.this.activeAccount.sendPaidMessageToAccountId(msg, feeToPay, allowedDiputes, accountId);
            }
        });
    }

    /**
     * Sends a message directly to a Nickname. If the user is not in the
     * contacts, the action may result in a fee for the sender.
     */
    public boolean sendMessageToAlias(final String alias, final String msgText) {

        // Same flow as sendMessageToAccount, but the target is looked up by account name through
        // sendPaidMessageToAccountName.
        return (Boolean) this.taskQueue.addWait(new AddContactAction(msgText) {

            @Override
            public void onAlreadyInContacts() {

            }

            @Override
            public void sendMessage(Message msg, int feeToPay, int allowedDiputes) throws ApiException {
                ChatManager.this.activeAccount.sendPaidMessageToAccountName(msg, feeToPay, allowedDiputes, alias);
            }
        });
    }

    /**
     * Sends a message to a certain contact.
     */
    public boolean sendMessageToContact(ChatContact contact, final String msgText) {

        // Returns false without queuing anything when the contact has a Contact2 and isOnline
        // reports true.
        if (contact.getContact() != null && contact.getContact().isOnline()) return false;
        // The message is built on the calling thread with the DEFAULT channel, the contact's
        // Contact2 as receiver and the active API as sender, so activeAccount must already be set
        // here.
        final Message msg = new Message();
        msg.setChannel(MsgChannel.DEFAULT);
        msg.setReceiver(contact.getContact());
        msg.setSender(this.activeAccount.getApi());
        msg.setText(msgText);

        return (Boolean) this.taskQueue.addWait(new AddContactAction(msgText) {

            // Overriding getMessage makes the action use this prebuilt message with its receiver
            // already set, instead of whatever AddContactAction would build from msgText.
            @Override
            protected Message getMessage() {
                return msg;
            }

            @Override
            public void onAlreadyInContacts() {

            }

            @Override
            public void sendMessage(Message msg, int feeToPay, int allowedDiputes) throws ApiException {
                ChatManager.this.activeAccount.sendPaidMessage(msg, feeToPay, allowedDiputes);
            }
        });
    }

    public boolean sendFileToContact(final FileInfo apiFile, final String msgText) {
        // Delivers the message through sendPaidMessageWithFile with the given FileInfo attached;
        // apart from that the flow matches the other AddContactAction senders.
        return (Boolean) this.taskQueue.addWait(new AddContactAction(msgText) {

            @Override
            public void onAlreadyInContacts() {

            }

            @Override
            public void sendMessage(Message msg, int feeToPay, int allowedDiputes) throws ApiException {
                ChatManager.this.activeAccount.sendPaidMessageWithFile(msg, feeToPay, allowedDiputes, apiFile);
            }
        });
    }

    /**
     * Sends a message to a certain PublicUserID.
     */
    public boolean sendMessageToUser(final String id, final String msgText) {
        // Delivers to a public user id through sendPaidMessageToPublicId.
        return (Boolean) this.taskQueue.addWait(new AddContactAction(msgText) {

            @Override
            public void onAlreadyInContacts() {
            }

            @Override
            public void sendMessage(Message msg, int feeToPay, int allowedDiputes) throws ApiException {
                ChatManager.this.activeAccount.sendPaidMessageToPublicId(msg, feeToPay, allowedDiputes, id);
            }
        });
    }

    /**
     * Runs on the queue, so incoming messages are applied in arrival order relative to other chat
     * jobs. It records the message on the contact, updates history length, and either pushes the
     * message to the open chat or marks the contact unread.
     */
    private void handleIncomingMessage(final ChatContact user, final Message msg) {
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                boolean fireContactChanged = false;
                // Receiving a message clears the contact's flagged state; the change is remembered
                // so that a SINGLE_CONTACT_UPDATED event goes out at the end.
                if (user.getContact().isFlagged()) {
                    fireContactChanged = true;
                    user.getContact().setFlagged(false);
                }
                try {
                    user.addMessage(msg);
                    // History length follows the newest received message's sent time, the same
                    // field saveMessages sets to a timestamp.
                    user.setHistoryLength(msg.getSentTime());
                    // Identity comparison: only when the sender's ChatContact is the very object
                    // selected as chatPartner does the open view receive a one-element
                    // NEW_MESSAGES list.
                    if (user == ChatManager.this.chatPartner) {
                        ArrayList<Message> list = new ArrayList<Message>();
                        list.add(msg);
                        ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.NEW_MESSAGES, list));
                    } else {
                        // The unread flag is set only on the transition from read to unread, so a
                        // burst of messages to a background contact causes one contact update, not
                        // one per message.
                        if (!user.hasUnread()) {
                            fireContactChanged = true;
                            user.setHasUnread(true);

                        }
                    }
                    // Both the window flash and the tab switch happen for every incoming message,
                    // whether or not it belongs to the open chat.
                    MainWindow.getInstance().getWindowFlasher().start();
                    MainTabbedPane.getInstance().selectModuleByClass(RapidContactGui.class, false);

                } catch (Exception e) {
                    // Failures while adding the message or touching the UI are only logged; the
                    // job still reaches the contact-changed check below.
                    Log.exception(e);
                }
                // Fired after the try block, so a flag or unread change made before an exception
                // is still reported.
                if (fireContactChanged) {
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, user));
                }
                return null;
            }
        });
    }

    /**
     * Sends a notification to the contact. notifications can't be send more
     * than once per hour.
     */
    public void notifyContact(final ChatContact contact) {
        // Nothing is queued when the contact has no Contact2 or is not online.
        if (contact.getContact() == null || !contact.getContact().isOnline()) return;
        this.taskQueue.addAsynch(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                boolean sent = false;
                try {
                    // The user confirms first; declining leaves sent false, so neither alertUser
                    // runs nor is lastNotifyTime updated.
                    int ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.CONTACTSTREE_MENU_NOTIFY.translate(), TranslationKeys.CONTACTSTREE_MENU_NOTIFY_MSG.translate(contact.getUsername()));
                    if (Dialog.isOK(ret)) {
                        sent = true;
                        ChatManager.this.activeAccount.getApi().alertUser(contact.getContact());
                    }

                } catch (ApiRequestException e) {
                    // The server's "already alerted within the hour" refusal is matched by its
                    // exact text and silently ignored; any other request failure only prints a
                    // stack trace.
                    if (!"You have alerted this contact less than one hour ago already.".equals(e.getMessage())) {
                        e.printStackTrace();
                    }
                } catch (ApiWarningException e) {
                    e.printStackTrace();
                } finally {
                    // sent becomes true before alertUser is called, so lastNotifyTime is set once
                    // the user confirmed, even when the alert call then throws.
                    if (sent) contact.setLastNotifyTime(System.currentTimeMillis());
                }
                return null;
            }
        });
    }

    /**
     * contact will be disputed
     */
    public void disputeContact(final ChatContact c1) {
        // Nothing is queued for a null ChatContact or one without a Contact2.
        if (c1 == null || c1.getContact() == null) return;
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    String name = null;
                    // The name shown in the confirmation comes from the status message first, then
                    // the comment, and otherwise a translated "unknown" text.
                    if (c1.getContact().hasStatusMessage()) {
                        name = c1.getContact().getStatusMessage();
                    } else if (c1.getContact().getComment() != null) {
                        name = c1.getContact().getComment();
                    } else {
                        name = TranslationKeys.BASICS_UNKNOWN.translate();
                    }
                    int ret = Dialog.getInstance().showConfirmDialog(0, TranslationKeys.CONTACTSTREE_MENU_DISPUTE.translate(), TranslationKeys.CONTACTSTREE_MENU_DISPUTE_MSG.translate(name));
                    if (Dialog.isOK(ret)) {
                        ChatManager.this.getActiveAccount().getApi().cfeeDispute(c1.getContact());
                    }

                } catch (ApiException e) {
                    // A server reply saying no undisputed contact fee transaction is left marks
                    // the contact as disputed locally instead of showing an error.
                    if (e.getMessage().startsWith("There is no undisputed contact fee transaction left")) {
                        c1.setDisputed(true);
                    } else {
                        Dialog.getInstance().showErrorDialog(e.getMessage());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Tries to delete a Message from {@link #chatPartner}
     * 
     * @param sendTime
     *            the timestamp of the message
     */
    public void deleteMessage(long sendTime) {
        // Picks the first message of the current chat partner whose sent time equals sendTime
        // exactly; with no match the selection stays empty but the job is still queued.
        final ArrayList<Message> selection = new ArrayList<Message>();
        for (Message pm : this.chatPartner.getMessagesCopy()) {
            if (pm.getSentTime() == sendTime) {
                selection.add(pm);
                break;
            }
        }
        this.taskQueue.addAsynch(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                // The selection and chatPartner are read when the job runs, not when deleteMessage
                // was called, so selecting another partner in between makes the job use the new
                // one.
                ChatManager.this.activeAccount.sendMessages(selection, ChatManager.this.chatPartner);
                ChatManager.this.chatPartner.removeMessages(selection);
                ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.MESSAGES_REFRESH));
                return null;
            }
        });
    }

    /**
     * deletes a list of messages with backend
     */
    public void deleteMessages(final ArrayList<Message> selection) {
        // Same sequence as deleteMessage for a caller-supplied list: the connector's sendMessages
        // with the current partner, local removal, then MESSAGES_REFRESH.
        this.taskQueue.addAsynch(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                ChatManager.this.activeAccount.sendMessages(selection, ChatManager.this.chatPartner);
                ChatManager.this.chatPartner.removeMessages(selection);
                ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.MESSAGES_REFRESH));
                return null;
            }
        });
    }

    /**
     * Downloads details to a specified ChatContact and fires a refresh event
     */
    public void fetchContactDetails(final ChatContact chatPartner2) {
        // Skips contacts without a Contact2 and those that already have a nickname, since there is
        // nothing to download.
        if (chatPartner2.getContact() == null || chatPartner2.getContact().hasNickname()) return;
        this.taskQueue.add(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    // Checked again inside the job because an earlier queued job may have filled
                    // the nickname meanwhile; then only the update event is fired.
                    if (chatPartner2.getContact().hasNickname()) {
                        ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, chatPartner2));
                        return null;
                    }
                    ChatManager.this.activeAccount.getApi().downloadContactDetails(chatPartner2.getContact());
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, chatPartner2));
                } catch (ApiResponseException e) {
                    // ignored
                } catch (ApiRequestException e) {
                    e.printStackTrace();
                } catch (ApiWarningException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Sets the history length to timestamp right away, before the load runs, and keeps the
     * previous value so a failed load can restore it.
     */
    public void saveMessages(final ChatContact chatPartner, final long timestamp) {
        final long old = chatPartner.getHistoryLength();
        chatPartner.setHistoryLength(timestamp);
        this.taskQueue.add(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    // Order of steps: load from the server, clear the local messages, replay the
                    // loaded ones as SAVED_MESSAGE through listenerSender, close with
                    // insertMessage(null, true), then refresh the view. Clearing before the replay
                    // keeps messages from being duplicated.
                    ArrayList<Message> ret = ChatManager.this.activeAccount.loadMessages(chatPartner, timestamp);
                    chatPartner.clearMessages();
                    ChatManager.this.listenerSender.fireEvent(new MessageEvent(ChatManager.this, MessageEvent.MessageEventType.SAVED_MESSAGE, chatPartner, ret));
                    chatPartner.insertMessage(null, true);
                    chatPartner.setHistoryLength(timestamp);
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.MESSAGES_REFRESH));
                } catch (Exception e) {
                    Log.exception(e);
                    // Any failure, including one thrown by a listener during the replay, logs the
                    // exception and rolls the history length back to its earlier value.
                    chatPartner.setHistoryLength(old);
                }
                return null;
            }
        });
    }

    /* Getter and Setter */

    public ChatConnector[] getAccounts() {
        // Returns the internal array itself; loadAccounts replaces the whole array instead of
        // editing it.
        return this.accounts;
    }

    public ChatConnector getActiveAccount() {
        return this.activeAccount;
    }

    /**
     * Maps a server avatar id to the matching entry of the current contact list; onMessage,
     * onContactInfo and the online/offline callbacks rely on it, and the first match wins.
     */
    @Nullable
    private ChatContact findContactById(String fromID) {
        // Compares the avatar ID with the given id. Returns null when no contact matches.
        for (ChatContact c1 : this.contacts) {
            if (c1.getContact().getAvatarID().equals(fromID)) return c1;
        }
        return null;
    }

    /**
     * Exact, case-sensitive username match; a null argument matches nothing, so a missing stored
     * partner name yields null.
     */
    private ChatContact findContactByName(String string) {
        for (ChatContact rc : this.contacts) {
            if (rc.getUsername().equals(string)) return rc;
        }
        return null;
    }

    /**
     * Returns null when no partner is selected; otherwise a copy of the partner's messages.
     */
    public ArrayList<Message> getChatMessages() {
        if (this.chatPartner == null) return null;
        return this.chatPartner.getMessagesCopy();
    }

    /**
     * Lazily restores a selection: first the partner stored for the active account, then the first
     * contact in the list, which onContactList keeps sorted by username. Each restore goes through
     * setChatPartner, so it also persists and fires NEW_CHATPARTNER.
     */
    public ChatContact getChatPartner() {
        if (this.chatPartner == null) {
            if (this.activeAccount != null) {
                // The last partner is stored per account, e.g. account id 42 reads key CHAT_PARTNER
                // from storage "RapidContacts_42", as a username matched by findContactByName.
                ChatContact newc = findContactByName((String) JSonStorage.getStorage(STORAGE_NAME + "_" + this.activeAccount.getAccountId()).get(CHAT_PARTNER_KEY, null));
                if (newc != null) {
                    setChatPartner(newc);
                }
            }
            // With an empty contact list and no stored match, the method returns null and
            // chatPartner stays null.
            if (this.chatPartner == null && this.contacts.size() > 0) {

                setChatPartner(this.contacts.get(0));
            }
            if (this.chatPartner == null && this.contacts.size() > 0) {
                setChatPartner(this.contacts.get(0));
            }
        }
        return this.chatPartner;
    }

    /**
     * Returns the live list; clearContacts swaps in a new list object, so a reference held by a
     * caller goes stale after a disconnect or a new login.
     */
    public ArrayList<ChatContact> getContacts() {
        return this.contacts;
    }

    public DefaultEventSender<ChatUpdateEvent<?>> getEventSender() {
        return this.eventSender;
    }

    /**
     * Moves a contact into an existing category on the server and refreshes the list.
     */
    public void setContactCategory(final ChatContact chatpartner, final int category) {
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    // A null slot means the category does not exist, and the job returns without
                    // editing; only ApiException is caught in this job.
                    if (ChatManager.this.getActiveAccount().getApi().getCategories()[category] == null) { return null; }
                    // Only the category argument is non-null here; sendContactMessage fills the
                    // third position and renameContact the fourth.
                    ChatManager.this.getActiveAccount().getApi().editContact(chatpartner.getContact(), category, null, null);

                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));
                } catch (ApiException e) {
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
                return null;
            }
        });
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        // Any account change rebuilds the connector array from AccountController2.
        loadAccounts();
    }

    @Override
    public void onEvent(ChatUpdateEvent<?> event) {
        // Only NEW_CHATPARTNER is acted on here, marking the newly selected partner read; every
        // other type passes through.
        switch (event.getType()) {
        case NEW_CHATPARTNER:
            ContactReadTracker.getInstance().markAsRead(this.chatPartner);
        }
    }

    @Override
    public void onLoginInfo(ContactsConnection bot) {
        // A login starts with an empty contact list, so the entries appended by onContactList do
        // not mix with those from a previous session.
        clearContacts();
    }

    @Override
    public void onContactInfo(ContactsConnection rcBot, Contact2 avatarString) {
        // Contact info for a known avatar flags that contact; the flag is cleared again when a
        // message arrives from it or a sent message goes through without error.
        ChatContact c1 = findContactById(avatarString.getAvatarID());
        if (c1 != null) {
            c1.getContact().setFlagged(true);
            this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, c1));
        }
    }

    @Override
    public void onStatusChanged(ContactsConnection bot, int reconnectinMS) {
        System.out.println("Disc");
        // Any status change clears the contacts and deactivates the account, which also
        // disconnects it through setActiveAccount.
        clearContacts();

        setActiveAccount((ChatConnector) null);
    }

    @Override
    public void onServerClosed(ContactsConnection rcBot) {
        System.out.println("dupe");
        // Reached when the server closes the session; the account is dropped before the contacts
        // are cleared.
        Dialog.getInstance().showErrorDialog("Disconnected, because your account logged in on another device");
        setActiveAccount((ChatConnector) null);
        clearContacts();
    }

    @Override
    public void onAvatarOnline(ContactsConnection bot, Contact2 receiverID) {
        ChatContact c1 = findContactById(receiverID.getAvatarID());
        if (c1 == null) return;
        // The favorite flag tracks presence: set when the avatar comes online, cleared below when
        // it goes offline.
        c1.setFavorite(true);
        this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, c1));
    }

    @Override
    public void onAvatarOffline(ContactsConnection bot, Contact2 receiverID) {
        ChatContact c1 = findContactById(receiverID.getAvatarID());
        if (c1 == null) return;
        c1.setFavorite(false);
        this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, c1));
    }

    @Override
    public void onLoggedOut(ContactsConnection rcBot) {
        System.out.println("logout");
        // Only the active account is dropped; contacts are left until the next clearContacts.
        setActiveAccount((ChatConnector) null);
    }

    @Override
    public void onMessage(ContactsConnection bot, Message msg) {
        // Messages from senders missing from the contact list are logged and discarded.
        ChatContact user = findContactById(msg.getSender().getAvatarID());
        if (user == null) {
            Log.L.warning("Message from unknown contact " + msg.getSender().getAvatarID());
            return;
        }
        // Replaces the sender with the list entry's Contact2, so later code such as the flag check
        // in handleIncomingMessage works on the instance held by the ChatContact.
        msg.setSender(user.getContact());
        this.listenerSender.fireEvent(new MessageEvent(this, MessageEvent.MessageEventType.NEW_MESSAGE, user, msg));
    }

    @Override
    public void onContactList(ContactsConnection bot, Contact2[] parameters) {
        // Appends to the current list instead of replacing it, so a repeated contact list without
        // an earlier clearContacts would duplicate entries.
        for (Contact2 info : parameters) {
            ChatContact contact = new ChatContact(info);
            // A contact is unread if it already was or its timestamp is newer than the
            // connection's session time; for example timestamp 1500 against session time 1000
            // marks it unread, 900 does not.
            contact.setHasUnread(contact.hasUnread() || (info.getTimestamp() > this.activeAccount.getConnection().getSessionTime()));
            this.contacts.add(contact);
        }
        // Case-sensitive natural order on usernames, so "Zed" sorts before "amy"; getChatPartner's
        // fallback takes the first entry of this order.
        Collections.sort(this.contacts, new Comparator<ChatContact>() {

            @Override
            public int compare(ChatContact o1, ChatContact o2) {
                return o1.getUsername().compareTo(o2.getUsername());
            }
        });
        this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));

        // Selects a partner once a list is available, if none is selected yet.
        if (this.chatPartner == null) getChatPartner();
    }

    public void clearCategory(final int category) {
        // Category 0 cannot be cleared, because it is where the contacts of a removed category are
        // moved.
        if (category == 0) return;
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    // Filters a copy so that the live contact list is not shortened.
                    ArrayList<ChatContact> contacts = new ArrayList<ChatContact>(getContacts());
                    if (contacts.size() == 0) return null;
                    // Iterates backwards so that remove(index) does not shift entries not yet
                    // visited. Only contacts whose getCategory equals the category remain.
                    for (int index = contacts.size() - 1; index >= 0; index--) {
                        if (contacts.get(index).getCategory() != category) {
                            contacts.remove(index);
                        }
                    }
                    String[] cats = ChatManager.this.getActiveAccount().getApi().getCategories().clone();
                    // Empties the slot in a copy of the categories; the server only sees it after
                    // every member has been moved.
                    cats[category] = null;
                    if (contacts.size() > 0) {
                        for (ChatContact con : contacts) {
                            // Each remaining contact is moved to category 0 first; if one edit
                            // throws, the loop stops and setCategories is never called, leaving
                            // the category in place.
                            ChatManager.this.getActiveAccount().getApi().editContact(con.getContact(), 0, null, null);
                        }
                    }
                    ChatManager.this.getActiveAccount().getApi().setCategories(cats);
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));

                } catch (ApiException e) {
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
                return null;
            }

        });
    }

    /**
     * Removes on the server first; the local list, the re-sort, the event and the partner reset
     * follow only if that call did not throw.
     */
    public void removeContact(final ChatContact obj) {
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    ChatManager.this.activeAccount.removeContact(obj);
                    ChatManager.this.contacts.remove(obj);
                    Collections.sort(ChatManager.this.contacts, new Comparator<ChatContact>() {

                        @Override
                        public int compare(ChatContact o1, ChatContact o2) {
                            return o1.getUsername().compareTo(o2.getUsername());
                        }
                    });
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));
                    // Clears the selection after the list event; a later getChatPartner call picks
                    // a new partner again.
                    ChatManager.this.setChatPartner(null);
                } catch (ApiException e) {
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
                return null;
            }
        });
    }

    public void renameCategory(final int category, final String name) {
        // Category 0 and null or empty names are refused, and only indices 1 to 100 are accepted.
        if (category == 0 || name == null || name.length() == 0) return;
        if (category < 0 || category > 100) return;
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                // As in createCategory, the name is written into a clone that is then sent as the
                // full category array.
                String[] cats = ChatManager.this.getActiveAccount().getApi().getCategories().clone();
                cats[category] = name;
                try {
                    ChatManager.this.getActiveAccount().getApi().setCategories(cats);
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));
                } catch (ApiException e) {
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
                return null;
            }
        });
    }

    public void renameContact(final ChatContact c1, final String name) {
        // Skips null contacts, null or empty names and a name equal to the current username, so no
        // server call is made for a no-op rename.
        if (c1 == null || name == null || name.length() == 0 || name.equals(c1.getUsername())) return;
        this.taskQueue.addAsynch(new ChatQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    ChatManager.this.getActiveAccount().getApi().editContact(c1.getContact(), null, null, name);
                    ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, c1));
                } catch (ApiException e) {
                    Dialog.getInstance().showErrorDialog(e.getMessage());
                }
                return null;
            }
        });
    }

    /**
     * Replaces the list object instead of clearing it and tells the UI that the list changed.
     */
    private void clearContacts() {
        this.contacts = new ArrayList<ChatContact>();
        this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.CONTACT_LIST_UPDATE));
    }

    @Override
    public void run() {
        AccountController2.getInstance().getEvents().addListener(this);
        loadAccounts();
    }

    public ChatContact[] findContacts(String string) {
        // Searching goes through the active connector, so it needs one to be active.
        return this.activeAccount.searchContacts(string);
    }

    public void sendCommand(final ChatContact contact, String command) {
        // Commands go only to online contacts and are dropped otherwise.
        if (contact == null || !contact.getContact().isOnline()) return;
        final Message pm = new Message(false);
        pm.setReceiver(contact.getContact());
        pm.setSender(this.activeAccount.getApi());
        // Sent on RSM_CHANNEL with no fee and no disputes; any failure is only logged, and the
        // message never enters the chat history.
        pm.setChannel(RSM_CHANNEL);
        pm.setText(command);

        this.taskQueue.addAsynch(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    ChatManager.this.activeAccount.sendPaidMessage(pm, 0, 0);
                } catch (Exception e) {
                    Log.exception(e);
                }
                return null;
            }
        });

    }

    /**
     * this method sends a chat message to the currently selected user. It test
     * if the user is new, pays the fee if neccessary.
     * 
     * @param text
     *            the chat message
     * @param channel
     *            the channel.
     */
    public void sendChatText(String text, MsgChannel channel) {
        // Null, empty and whitespace-only text are ignored; the receiver is the chatPartner at
        // call time, which must be set, like activeAccount.
        if (text == null || text.trim().length() == 0) return;
        final Message pm = new Message();
        pm.setReceiver(this.chatPartner.getContact());
        pm.setSender(this.activeAccount.getApi());
        pm.setChannel(channel);
        pm.setText(text);

        this.taskQueue.addAsynch(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                try {
                    int rapidsNeeded = 0;
                    try {
                        // first we try to send the message. if we are lucky,
                        // there is no fee.
                        ChatManager.this.activeAccount.sendPaidMessage(pm, rapidsNeeded, 0);
                    } catch (ApiRequestException e) {
                        if (e.getMessage() == null || !e.getMessage().startsWith("Contact fee of")) throw e;
                        // we got a fee. read the fee from the message.
                        String needed = new Regex(e.getMessage(), "Contact fee of (\\d+)").getMatch(0);
                        if (needed == null) throw e;
                        // A number too large for an int makes parseInt throw a
                        // NumberFormatException, which the outer catch shows as an error dialog.
                        rapidsNeeded = Integer.parseInt(needed);
                    }

                    int rapidsGot = ChatManager.getInstance().getActiveAccount().getAccount().getApi().getRapids();
                    // Both branches require pm.isErrorSend(); when the fee exceeds the current
                    // rapids balance, the text is replaced by a translated error naming the fee
                    // and no second send is tried.
                    if (pm.isErrorSend() && rapidsNeeded > rapidsGot) {
                        // we have to pay, but the user has not enough money
                        String error = TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_FEEISSUESEND.translate(rapidsNeeded);
                        pm.setText(TranslationKeys.RCCONTROLLER_SEND_ERROR.translate(pm.getText(), error));
                        pm.setErrorSend(true);
                    } else if (pm.isErrorSend() && rapidsNeeded > 0) {
                        // we have to pay, and the user has enough credits.
                        int ret = Dialog.getInstance().showConfirmDialog(0, TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_TITLE.translate(ChatManager.this.chatPartner.getContact().getStatusMessage()), TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_FEEPAY.translate(rapidsNeeded, ChatManager.this.chatPartner.getContact().getStatusMessage()));
                        // Declining the fee turns the message into an error text; confirming
                        // resends with the fee and clears the error flag.
                        if (!Dialog.isOK(ret)) {
                            // the user doesn't want to pay, so we have an error
                            // message
                            pm.setText(TranslationKeys.RCCONTROLLER_SEND_ERROR.translate(pm.getText(), TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_FEEISSUESEND2.translate(rapidsNeeded)));
                            pm.setErrorSend(true);
                        } else {
                            // the user wants to pay
                            ChatManager.this.activeAccount.sendPaidMessage(pm, rapidsNeeded, 0);
                            pm.setErrorSend(false);
                        }
                    }
                    // finally add the message to the view if no fee was needed
                    if (rapidsNeeded == 0) ChatManager.this.chatPartner.addMessage(pm);
                    ArrayList<Message> param = new ArrayList<Message>();
                    param.add(pm);

                    // mark the chat partner as friend
                    if (!pm.isErrorSend() && ChatManager.this.chatPartner.getContact().isFlagged()) {
                        ChatManager.this.chatPartner.getContact().setFlagged(false);
                        ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.SINGLE_CONTACT_UPDATED, ChatManager.this.chatPartner));
                    }
                } catch (Exception e) {
                    // An ApiRequestException reaching here, such as a rethrown first-send failure,
                    // is kept in the chat as a translated error message; any other exception only
                    // shows a dialog.
                    if (e instanceof ApiRequestException) {
                        pm.setText(TranslationKeys.RCCONTROLLER_SEND_ERROR.translate(pm.getText(), e.getMessage()));
                        ChatManager.this.chatPartner.addMessage(pm);
                    } else {
                        Dialog.getInstance().showErrorDialog(e.getMessage());
                    }
                }
                ArrayList<Message> param = new ArrayList<Message>();
                param.add(pm);
                // Fired for every outcome, so the view always receives pm, whether sent or turned
                // into an error text.
                ChatManager.this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.NEW_MESSAGES, param));
                return null;
            }
        });

    }

    /**
     * A non-null connector that is not ready is refused with a warning, and the previous account
     * stays active.
     */
    public void setActiveAccount(ChatConnector selectedItem) {

        ChatConnector old = this.activeAccount;

        if (selectedItem != null && !selectedItem.isReady()) {
            Log.L.warning("Could not initiate account");
            return;
        }

        this.activeAccount = selectedItem;
        try {
            // The choice is persisted before any connect attempt, with 0 standing for no active
            // account.
            JSonStorage.getStorage(STORAGE_NAME).put(ACTIVE_ACCOUNT_KEY, this.activeAccount == null ? 0 : this.activeAccount.getAccountId());
        } catch (Exception e) {
            Log.exception(e);
        }
        // Only a real change disconnects the old connector, detaches this manager from its events
        // and fires ACTIVE_ACCOUNT_CHANGED.
        if (old != this.activeAccount) {
            if (old != null) {
                old.disconnect();
                old.getConnection().getEventSender().removeListener(this);
            }
            this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.ACTIVE_ACCOUNT_CHANGED));
        }
        // This block runs even when the same connector is set again, which adds another set of
        // listeners and calls connect again.
        if (this.activeAccount != null) {
            // setChatPartner builds its storage key from activeAccount, which is why the new
            // account is assigned above before this call.
            setChatPartner(null);
            this.activeAccount.getConnection().getEventSender().addListener(this);
            // A one-shot watcher: the first DISCONNECTED or CONNECTED state removes it; a
            // disconnect also shows an error dialog and deactivates the account.
            this.activeAccount.getConnection().getStateMachine().addListener(new StateEventListener() {

                @Override
                public void onStateUpdate(StateEvent event) {

                }

                @Override
                public void onStateChange(StateEvent event) {
                    if (event.getNewState() == ContactsConnection.DISCONNECTED_STATE) {
                        ChatManager.this.activeAccount.getConnection().getStateMachine().removeListener(this);
                        Dialog.getInstance().showErrorDialog("Could not connect to RapidContacts.\r\nPlease try again later");
                        setActiveAccount((ChatConnector) null);
                    } else if (event.getNewState() == ContactsConnection.CONNECTED_STATE) {
                        ChatManager.this.activeAccount.getConnection().getStateMachine().removeListener(this);
                    }
                }

            });
            // connect is called after both listeners are attached, so state changes during the
            // connect reach them.
            this.activeAccount.connect();
        }
    }

    public void setChatPartner(ChatContact selected) {
        // Identity check: selecting the same object again does nothing, so no event fires and
        // nothing is persisted.
        if (this.chatPartner == selected) return;
        ChatContact old = this.chatPartner;
        boolean changed = false;
        synchronized (this) {

            this.chatPartner = selected;
            if (selected != null) {
                // Selecting a contact marks it read, matching the unread handling in
                // handleIncomingMessage.
                selected.setHasUnread(false);
            }
            System.out.println("Chat " + this.chatPartner);
            // For a non-null old partner, changed follows old.equals rather than identity; with no
            // previous partner any selection counts as a change.
            changed = old == null || !old.equals(this.chatPartner);
            // Contacts without a nickname get their details queued for download right away.
            if (this.chatPartner != null && !this.chatPartner.getContact().hasNickname()) {
                fetchContactDetails(this.chatPartner);
            }

        }
        // The partner's username, or an empty string for none, is stored under the active
        // account's id, e.g. "_42" appended to the storage name for account 42; this needs
        // activeAccount to be non-null.
        JSonStorage.getStorage(STORAGE_NAME + "_" + this.activeAccount.getAccountId()).put(CHAT_PARTNER_KEY, selected == null ? "" : selected.getUsername());
        if (changed) {

            // NEW_CHATPARTNER comes back to this manager's onEvent, which marks the partner read
            // in ContactReadTracker.
            this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.NEW_CHATPARTNER));
        }

    }

    public void sendContactMessage(ChatContact contact, String text) throws ApiRequestException, ApiWarningException {
        // Runs on the caller's thread rather than the queue, so its exceptions go to the caller;
        // the text goes into the third editContact argument.
        ChatManager.getInstance().getActiveAccount().getApi().editContact(contact.getContact(), null, text, null);
    }

    /**
     * loads accounts from the accountcontroller and sets the stored account as
     * active.
     */
    private void loadAccounts() {
        // Builds a fresh ChatConnector for each AccountController and, when nothing is active,
        // remembers the one whose account id matches the stored id.
        ArrayList<AccountController> accounts = AccountController2.getInstance().getAccounts();
        ChatConnector[] ret = new ChatConnector[accounts.size()];
        int activeID = JSonStorage.getStorage(STORAGE_NAME).get(ACTIVE_ACCOUNT_KEY, 0);
        ChatConnector newActiveAccount = null;
        for (int i = 0; i < accounts.size(); i++) {
            ret[i] = new ChatConnector(accounts.get(i));

            // A failure reading one account's id is logged, and the loop continues with the next
            // account.
            try {
                if (this.activeAccount == null) {
                    if (accounts.get(i).getApi().getAccountId() == activeID) {
                        newActiveAccount = ret[i];
                    }

                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
        this.accounts = ret;
        // ACCOUNTS_UPDATED goes out before the stored account is activated, so listeners see the
        // new array before ACTIVE_ACCOUNT_CHANGED.
        this.eventSender.fireEvent(new ChatUpdateEvent<Object>(ChatUpdateType.ACCOUNTS_UPDATED, null));
        if (newActiveAccount != null) setActiveAccount(newActiveAccount);

    }

}
