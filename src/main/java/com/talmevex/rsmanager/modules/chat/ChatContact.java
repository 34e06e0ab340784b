package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.Contact2;
import com.talmevex.contact.Message;
import com.talmevex.contact.ContactInfo.Gender;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.appwork.storage.JSonStorage;

/**
 * Wraps a Contact2 with a message list kept in sent-time order. Every access to the list
 * synchronizes on the list itself.
 */
public class ChatContact implements Comparable<Object> {

    private boolean hasUnread;
    private final Contact2 contact;
    private final ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * Stays Long.MAX_VALUE until setHistoryLength is called.
     */
    private long historyLength = Long.MAX_VALUE;
    private long lastNotifyTime = 0;
    private boolean disputed = false;

    public boolean isDisputed() {
        return disputed;
    }

    public void setDisputed(final boolean alreadyDisputed) {
        this.disputed = alreadyDisputed;

    }

    public long getLastNotifyTime() {
        return lastNotifyTime;
    }

    public void setLastNotifyTime(long lastNotify) {
        this.lastNotifyTime = lastNotify;
    }

    public ChatContact(final Contact2 contact) {
        this.contact = contact;
        if (contact != null) {
            // The unread flag is stored per contact under its added time. A null contact leaves it
            // false.
            this.hasUnread = JSonStorage.getStorage("RCContact_" + this.getContact().getCreated()).get("hasunread", false);
        }
    }

    /**
     * Inserts a message into the contact, replacing an equal one. Sorts if
     * requested.
     * 
     * @param msg
     * @param sort
     */
    public void insertMessage(final Message msg, final boolean sort) {
        synchronized (this.messages) {
            // Removing first replaces any message equal to msg. A null msg is only removed, never
            // added.
            this.messages.remove(msg);
            if (msg != null) {
                this.messages.add(msg);
            }
            if (sort) {
                this.sortMessages();
            }
        }
    }
    
    /**
     * Inserts a message into the contact. And sorts
     * 
     * @param msg
     */
    public void addMessage(final Message msg) {
        insertMessage(msg,true);
    }
/**
 * merges the given messages into the list, replacing equal ones, and sorts
 * @param downloadPrivateMessages
 */
    public void replaceMessages(ArrayList<Message> downloadPrivateMessages) {
        synchronized (this.messages) {
            // Incoming messages replace equal ones already in the list. Duplicates within the
            // argument itself are all kept.
            this.messages.removeAll(downloadPrivateMessages);
            this.messages.addAll(downloadPrivateMessages);
            this.sortMessages();
        }

    }

    @Override
    public int compareTo(final Object o) {
        // Any object that is not a ChatContact sorts before this one. Contacts are ordered by
        // username.
        if (!(o instanceof ChatContact)) { return -1; }
        return this.contact.getStatusMessage().compareTo(((ChatContact) o).contact.getStatusMessage());
    }

    /**
     * Returns the ContactPerson's age
     * 
     * @return
     */
    public String getAge() {

        if (this.contact.getLevel() <= 0) { return "~"; }
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(new Date().getTime());
        // Only the years are subtracted, so before the birthday in the current year the result is
        // one too high.
        return (cal.get(Calendar.YEAR) - this.contact.getLevel()) + "";

    }

    public String getNickname() {
        return this.contact.getNickname();
    }

    public Integer getCategory() {
        return this.contact.getCategory();
    }

    public String getFullName() {
        return this.contact.getComment();
    }

    public Contact2 getContact() {
        return this.contact;
    }

    public String getCountry() {
        if (this.contact.getCity() == null) { return "~"; }
        // The country code is used as a region. Its name comes out in the default display locale.
        final Locale loc = new Locale("en", this.contact.getCity());
        return loc.getDisplayCountry();

    }

    public Gender getGender() {
        return this.contact.getGender();
    }

    public String getGenderLabel() {
        switch (this.contact.getGender()) {
        case FEMALE:
            return TranslationKeys.CONTACT_FEMALE.translate();
        case MALE:
            return TranslationKeys.CONTACT_MALE.translate();
        default:
            return "~";
        }

    }

    /**
     * @return the historyLength
     */
    public long getHistoryLength() {
        return this.historyLength;
    }

    /**
     * Returns the lastMessage of contact or null (does not send the message)
     * 
     * @return
     */
    public Message getLastMessage() {
        synchronized (this.messages) {
            if (this.messages.size() == 0) { return null; }
            // This is the last message by position. It is the newest only if the last insert was
            // sorted.
            return this.messages.get(this.messages.size() - 1);

        }
    }

    public ArrayList<Message> getMessagesCopy() {

        synchronized (this.messages) {
            // The shallow copy is taken under the lock, so callers can iterate it without holding
            // the lock.
            return (ArrayList<Message>) this.messages.clone();
        }
    }

    public String getUsername() {
        return this.contact.getStatusMessage();
    }

    public String getDisplayName() {
        return this.contact.getNickname();
    }

    public boolean hasUnread() {
        return this.hasUnread;
    }

    public boolean isOnline() {
        return this.contact.isOnline();
    }

    public void removeMessages(final ArrayList<Message> selection) {
        synchronized (this.messages) {
            this.messages.removeAll(selection);
        }
    }

    public void clearMessages() {
        synchronized (this.messages) {
            this.messages.clear();
        }
    }

    public void setHasUnread(final boolean unread) {
        this.hasUnread = unread;
        // The flag is written to storage right away, which needs a non-null contact.
        JSonStorage.getStorage("RCContact_" + this.getContact().getCreated()).put("hasunread", unread);
    }

    public void setHistoryLength(final long historyLength) {
        System.out.println("set " + historyLength);
        this.historyLength = historyLength;

    }

    public void setFavorite(boolean favorite) {
        this.contact.setOnline(favorite);
    }

    @SuppressWarnings("deprecation")
    private void sortMessages() {
        Collections.sort(this.messages, new Comparator<Message>() {

            public int compare(final Message o1, final Message o2) {
                if (o1.getSentTime() == o2.getSentTime()) {
                    return 0;
                }
                else if (o1.getSentTime() > o2.getSentTime()) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        });
    }
    @Override
    public String toString() {
        return this.getUsername()+"/"+this.getDisplayName();
    }

}
