/*
 * Callback interface that receives each module event sent for remote uploads.
 */
package com.talmevex.rsmanager.modules.transfer;

import java.util.EventListener;

public interface RemoteUploadListener extends EventListener {

    public void onEvent(ModuleEvent event);

}
