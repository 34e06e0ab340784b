/*
 * Base class for queued send actions: subclasses supply run, and this class flags the message as
 * unsent on any failure. Fee exceptions and a fixed list of server error texts return false at
 * once. Every other exception goes to the ApiQueueAction default handling, and its result is
 * returned.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.Message;
import com.talmevex.contacts.connection.exception.FeeDeniedException;
import com.talmevex.contacts.connection.exception.FeeRequiredException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.rsmanager.controlling.accounts.AccountController;

/**
 * 
 * A queueaction for message sending which sets error states properly
 * 
 */
public abstract class SendMessageAction extends ApiQueueAction<Object, ApiException> {
    private final Message pm;

    public SendMessageAction(Message pm, AccountController account) {
        super(account);
        this.pm = pm;
    }

    @Override
    public boolean handleException(Throwable e) {
        // The flag is set before any case is tested, so every failure, listed or not, marks the
        // message.
        pm.setErrorSend(true);

        if (e instanceof FeeDeniedException) {
            return false;
        } else if (e instanceof FeeRequiredException) {
            return false;
        } else if (e instanceof ApiRequestException && "We do not know anymore who had uploaded that file.".equals(e.getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "TalmeVex user not found.".equals(e.getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "Public ID invalid.".equals(e.getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "TalmeVex username invalid.".equals(e.getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "Message too long.".equals(e.getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "This user is already in your contact list.".equals(e.getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "Too many messages sent. Please try again later.".equals(((ApiRequestException) e).getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "Message required.".equals(((ApiRequestException) e).getMessage())) {
            return false;
        } else if (e instanceof ApiRequestException && "You are just trying to contact yourself.".equals(((ApiRequestException) e).getMessage())) {
            return false;
        }

        // Reached for any exception not listed above, including request errors with other texts.
        return super.handleException(e);
    }

}
