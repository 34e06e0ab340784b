/*
 * Delivers module events to remote-upload listeners by passing each event straight to the
 * listener's onEvent method.
 */
package com.talmevex.rsmanager.modules.transfer;

import org.appwork.utils.event.Eventsender;

public class RemoteUploadEventSender extends Eventsender<RemoteUploadListener, ModuleEvent> {

    @Override
    protected void fireEvent(final RemoteUploadListener listener, final ModuleEvent event) {
        listener.onEvent(event);
    }

}
