package com.talmevex.api.rc.bot;

import com.talmevex.contacts.connection.ContactsConnection;

import com.talmevex.api.rc.Message;
import com.talmevex.api.rc.RCContact;

import java.util.EventListener;

/**
 * RCBotEventSender dispatches to these callbacks by integer event id, 0 to 8.
 */
public interface RCBotListener extends EventListener {
    public void onRCConnected(ContactsConnection rcBot);

    /**
     * called if contact is no more available.
     * 
     * @param rcBot
     * @param rcContact
     */
    public void onRCContactLost(final ContactsConnection rcBot, RCContact rcContact);

    /**
     * The timeout is passed on from the sender's Integer parameter.
     */
    public void onRCDisconnected(ContactsConnection rcBot, int timeout);

    public void onRCDupeKick(ContactsConnection rcBot);

    public void onRCJoin(ContactsConnection rcBot, RCContact contactImpl);

    public void onRCLeave(ContactsConnection rcBot, RCContact contactImpl);

    public void onRCLogout(ContactsConnection rcBot);

    public void onRCPrivateMessage(ContactsConnection rcBot, Message msg);

    /**
     * called id requested contactlist is received.
     * 
     * @param rcBot
     * @param contacts
     */
    public void onRCUserList(ContactsConnection rcBot, RCContact[] contacts);
}
