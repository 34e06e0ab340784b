/*
 * Delivers each download event by calling onDownloadEvent on a registered DownloadListener.
 */
package com.talmevex.download;

import org.appwork.utils.event.Eventsender;

public class DownloadEventSender extends Eventsender<DownloadListener, DownloadEvent> {

    @Override
    protected void fireEvent(DownloadListener listener, DownloadEvent event) {
        listener.onDownloadEvent(event);
    }

}
