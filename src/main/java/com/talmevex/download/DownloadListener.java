/*
 * Callback through which listeners receive download events, including conflict prompts.
 */
package com.talmevex.download;

import java.util.EventListener;

public interface DownloadListener extends EventListener {

    public void onDownloadEvent(DownloadEvent event);

}
