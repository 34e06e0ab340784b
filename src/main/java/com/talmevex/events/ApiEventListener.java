package com.talmevex.events;

import java.util.EventListener;

/**
 * Implementations receive every ApiEvent dispatched through ApiEventSender's fireEvent.
 */
public interface ApiEventListener extends EventListener {
    /**
     * Called for each event fired by the ApiEventSender.
     * 
     * @param event
     */
    public void onEvent(ApiEvent event);

}
