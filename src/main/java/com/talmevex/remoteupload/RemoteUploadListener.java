package com.talmevex.remoteupload;

import java.util.EventListener;

/**
 * The Observer interface for the observer pattern of RemoteUpload class.
 */
public interface RemoteUploadListener extends EventListener {

    /**
     * The method that will be invoked for delivering notifications to this listener.
     * 
     * @param event
     */
    public void onRemoteUploadEvent(RemoteUploadEvent event);

}
