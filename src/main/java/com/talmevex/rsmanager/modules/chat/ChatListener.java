/*
 * Receives chat messages from ChatEventSender, which passes on only those whose channel equals
 * this listener's getAccountId.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.Message;
import com.talmevex.contact.MsgChannel;

import java.util.EventListener;

public interface ChatListener extends EventListener {

    public MsgChannel getAccountId();

    public void onSavedMessage(ChatContact con, Message msg);

    public void onNewMessage(ChatContact con, Message msg);

}
