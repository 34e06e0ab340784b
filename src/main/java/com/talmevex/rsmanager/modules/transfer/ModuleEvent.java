package com.talmevex.rsmanager.modules.transfer;

import org.appwork.utils.event.DefaultIntEvent;

/**
 * Event of the transfer module. Ids: 0 state change, 1 state update, 100 added, 120 started/changed,
 * 140 stopped, 200 removed, 1000-1003 speed and parallel-transfer limits changed.
 */
public class ModuleEvent extends DefaultIntEvent {

    public ModuleEvent(final Object caller, final int eventID, final Object parameter) {
        super(caller, eventID, parameter);
    }

}
