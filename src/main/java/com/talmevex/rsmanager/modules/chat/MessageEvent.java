package com.talmevex.rsmanager.modules.chat;

import org.appwork.utils.event.SimpleEvent;

/**
 * 
 * This represents an event which triggers if messages are saved or received
 *
 * @param <P>
 */
public class MessageEvent<P> extends SimpleEvent<ChatManager, P, MessageEvent.MessageEventType> {

    /**
     * NEW_MESSAGE events carry one Message, and SAVED_MESSAGE events carry an ArrayList<Message>.
     * ChatEventSender casts to exactly these.
     */
    public static enum MessageEventType {
        SAVED_MESSAGE, NEW_MESSAGE
    }

    private ChatContact contact = null;

    public MessageEvent(ChatManager caller, MessageEventType type, ChatContact contact, P parameters) {
        super(caller, type, parameters);
        this.contact = contact;
    }

    public ChatContact getContact() {

        return contact;
    }

}
