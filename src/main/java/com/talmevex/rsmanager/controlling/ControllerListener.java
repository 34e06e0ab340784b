package com.talmevex.rsmanager.controlling;

import java.util.EventListener;

/**
 * Listeners may throw ExitAbortedException from exit events to cancel the exit.
 */
public interface ControllerListener extends EventListener {

    /**
     * Event Fired, when a controller state has changed
     * 
     * @param event
     */
    public void onControllerEvent(final ControllerEvent event);
}
