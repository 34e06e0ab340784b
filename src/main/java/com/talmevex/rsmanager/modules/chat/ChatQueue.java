package com.talmevex.rsmanager.modules.chat;

import org.appwork.utils.event.queue.Queue;

/**
 * 
 * Queue for calling things ASYNCHRON during the chat communication
 * 
 */
public class ChatQueue extends Queue {

    /**
     * The queue is identified by the name "RCQueue".
     */
    public ChatQueue() {
        super("RCQueue");
    }

}
