/*
 * Sends a typing marker to a chat contact at most once every 10 seconds. As a ChatListener on
 * ChatManager's RSM channel, it shows ChatPanel's typing notice when that marker arrives from the
 * current chat partner.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import com.talmevex.contact.MsgChannel;
import com.talmevex.contact.Contact2;
import com.talmevex.contact.Message;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatListener;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class TypingNotifier implements ChatListener {
    private static final String TYPING_MARKER = "ISTYPING";
    /**
     * Shared by all contacts, so a marker sent to one contact holds back markers to every other
     * contact for 10 seconds; the start value of 0 lets the first call through.
     */
    private static long lastTypingSent = 0;

    public static void notifyTyping(ChatContact contact) {
        if (contact == null) return;
        // send the typing marker at most every 10 seconds
        if (System.currentTimeMillis() - lastTypingSent > 10000) {
            // The test is strictly greater: a call exactly 10000 ms after the last send is
            // skipped, one at 10001 ms sends.
            lastTypingSent = System.currentTimeMillis();
            ChatManager.getInstance().sendCommand(contact, TYPING_MARKER);
        }

    }

    @Override
    public MsgChannel getAccountId() {
        return ChatManager.RSM_CHANNEL;
    }

    @Override
    public void onNewMessage(ChatContact contact, Message msg) {
        if (TYPING_MARKER.equals(msg.getText())) {
            Contact2 sender = (Contact2) msg.getSender();
            // Sender and partner are compared by avatar ID; markers from anyone else are dropped,
            // and other message texts are not handled here.
            if (sender.getAvatarID().equals(ChatManager.getInstance().getChatPartner().getContact().getAvatarID())) ChatPanel.getInstance().showTypingNotice();
        }
    }

    @Override
    public void onSavedMessage(ChatContact contact, Message msg) {
    }

}
