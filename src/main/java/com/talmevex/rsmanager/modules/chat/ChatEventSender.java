/*
 * Delivers message events to each ChatListener, filtering by channel: only messages whose channel
 * equals the listener's getAccountId reach it.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.Message;

import java.util.ArrayList;

import org.appwork.utils.event.Eventsender;

public class ChatEventSender extends Eventsender<ChatListener, MessageEvent<?>> {

    @Override
    protected void fireEvent(ChatListener listener, MessageEvent<?> event) {
        if (event.getType() == MessageEvent.MessageEventType.NEW_MESSAGE) {
            MessageEvent<Message> evt = ((MessageEvent<Message>) event);
            if (listener.getAccountId() == evt.getParameter().getChannel()) {

                listener.onNewMessage(event.getContact(), evt.getParameter());
            }

        } else if (event.getType() == MessageEvent.MessageEventType.SAVED_MESSAGE) {
            // Saved-message events carry an ArrayList of messages, and each matching one gets its
            // own onSavedMessage call. NEW_MESSAGE events carry a single Message.
            for (Message msg : ((ArrayList<Message>) event.getParameter())) {
                if (msg.getChannel() == listener.getAccountId()) {
                    listener.onSavedMessage(event.getContact(), msg);
                }
            }

            return;

        }
    }

}
