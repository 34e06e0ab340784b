package com.talmevex.rsmanager.modules.chat;

import org.appwork.utils.event.queue.QueueAction;

/**
 * 
 * Action for calling things asynchonous using the {@link ChatQueue}
 * 
 * @param <E>
 * @param <T>
 */
public abstract class ChatQueueAction<E, T extends Throwable> extends QueueAction<E, T> {

}
