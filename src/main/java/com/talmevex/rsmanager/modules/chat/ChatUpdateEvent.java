package com.talmevex.rsmanager.modules.chat;

import org.appwork.utils.event.SimpleEvent;

/**
 * 
 * This event is fired if we have update informations. this represents all events but receiving new messages ( see MessageEvents)
 *
 * @param <P>
 */
public class ChatUpdateEvent<P> extends SimpleEvent<ChatManager, P, ChatUpdateEvent.ChatUpdateType> {

    public static enum ChatUpdateType {
        ACCOUNTS_UPDATED, ACTIVE_ACCOUNT_CHANGED, CONTACT_LIST_UPDATE, NEW_CHATPARTNER, MESSAGES_REFRESH, NEW_MESSAGES, SINGLE_CONTACT_UPDATED
    }

    /**
     * The source is always the ChatManager singleton, so creating an event calls
     * ChatManager.getInstance().
     */
    public ChatUpdateEvent(ChatUpdateType type) {
        super(ChatManager.getInstance(), type);

    }

    public ChatUpdateEvent(ChatUpdateType type, P parameter) {
        super(ChatManager.getInstance(), type, parameter);

    }
}
