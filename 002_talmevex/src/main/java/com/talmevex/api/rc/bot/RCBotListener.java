package com.talmevex.api.rc.bot;

import com.talmevex.api.rc.Message;
import com.talmevex.api.rc.RCContact;

import java.util.EventListener;

/**
 * RCBotEventSender dispatches to these callbacks by integer event id, 0 to 8.
 */
public interface RCBotListener extends EventListener {
    public void onRCConnected(RCBot rcBot);

    /**
     * called if contact is no more available.
     * 
     * @param rcBot
     * @param rcContact
     */
    public void onRCContactLost(final RCBot rcBot, RCContact rcContact);

    /**
     * The timeout is passed on from the sender's Integer parameter.
     */
    public void onRCDisconnected(RCBot rcBot, int timeout);

    public void onRCDupeKick(RCBot rcBot);

    public void onRCJoin(RCBot rcBot, RCContact contactImpl);

    public void onRCLeave(RCBot rcBot, RCContact contactImpl);

    public void onRCLogout(RCBot rcBot);

    public void onRCPrivateMessage(RCBot rcBot, Message msg);

    /**
     * called id requested contactlist is received.
     * 
     * @param rcBot
     * @param contacts
     */
    public void onRCUserList(RCBot rcBot, RCContact[] contacts);
}
