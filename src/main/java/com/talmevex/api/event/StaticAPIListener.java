/*
 * Callback that receives each APIEvent the sender delivers.
 */
package com.talmevex.api.event;

import java.util.EventListener;

public interface StaticAPIListener extends EventListener {
    public void onAPIEvent(APIEvent ret);
}
