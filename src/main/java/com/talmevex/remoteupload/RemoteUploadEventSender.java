/*
 * Event sender that delivers each RemoteUploadEvent to a RemoteUploadListener by calling its
 * onRemoteUploadEvent method.
 */
package com.talmevex.remoteupload;

import org.appwork.utils.event.Eventsender;

public class RemoteUploadEventSender extends Eventsender<RemoteUploadListener, RemoteUploadEvent> {

    @Override
    protected void fireEvent(RemoteUploadListener listener, RemoteUploadEvent event) {
        listener.onRemoteUploadEvent(event);

    }

}
