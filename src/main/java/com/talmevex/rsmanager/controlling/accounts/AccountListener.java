/*
 * Callback that receives added, removed and updated account events from AccountEventSender.
 */
package com.talmevex.rsmanager.controlling.accounts;

import java.util.EventListener;

public interface AccountListener extends EventListener {
    public void onAccountEvent(AccountEvent event);

}
