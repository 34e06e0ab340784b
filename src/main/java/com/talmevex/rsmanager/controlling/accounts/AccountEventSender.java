/*
 * Hands AccountEvents fired by AccountController2 to AccountListener objects, calling
 * onAccountEvent on each listener the Eventsender base passes in.
 */
package com.talmevex.rsmanager.controlling.accounts;

import org.appwork.utils.event.Eventsender;

public class AccountEventSender extends Eventsender<AccountListener, AccountEvent> {

    /*
     * (non-Javadoc)
     * @see org.appwork.utils.event.Eventsender#fireEvent(org.appwork.utils.event.EventListener, org.appwork.utils.event.Event)
     */
    @Override
    protected void fireEvent(AccountListener listener, AccountEvent event) {
        listener.onAccountEvent(event);

    }
}
