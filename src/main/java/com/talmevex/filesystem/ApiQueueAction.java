/*
 * Base for queued API operations tied to one account, whose shared handleException turns each
 * failure type into a reaction on the queues and the user interface. It first unwraps folder
 * exceptions to their cause and then chooses by type. Account failures are reported to the user,
 * file and access failures remove the account, remote and connection failures block ApiQueue until
 * the server recovers, and others empty the queue. Dialogs for frequent failures are throttled by
 * static timestamps shared by all actions.
 */
package com.talmevex.filesystem;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.Regex;
import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

import com.talmevex.exceptions.ApiAccessException;
import com.talmevex.exceptions.ApiAccountException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFileException;
import com.talmevex.exceptions.ApiRemoteException;
import com.talmevex.exceptions.ApiValidationException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

public abstract class ApiQueueAction<T, E extends Throwable> extends QueueAction<T, E> {

    /**
     * Time in milliseconds of the last unknown-host dialog. It is static so all actions share one
     * throttle, and the starting 0 lets the first dialog through.
     */
    private static long            lastUnknownHostMessage = 0;

    /**
     * Throttles validation dialogs to one per 25 seconds: an error at 0 s shows it, one at 10 s
     * only empties the queue, and one at 30 s shows it again.
     */
    private static long            lastValidationMessage  = 0;

    /**
     * Throttles dialogs for other warning failures to one per 15 seconds.
     */
    private static long            lastIoMessage          = 0;

    /**
     * The account this action works on; ApiQueue.block reads it to learn which account to poll.
     */
    private AccountController account                = null;


    public ApiQueueAction(AccountController account) {
        super();
        this.account = account;
    }

    public ApiQueueAction(AccountController account, Queue.QueuePriority prio) {
        super();
        this.account = account;
        this.setQueuePrio(prio);
    }

    protected AccountController getAccount() {
        return account;
    }

    @Override
    public boolean handleException(Throwable exception) {
        // Kept so that a folder exception with no cause is handed to the superclass unchanged.
        Throwable original = exception;
        // unwrap folder exceptions down to their cause
        while (exception != null && (exception instanceof RfsFolderException) && exception != exception.getCause()) {
            // The self-cause check stops the loop on an exception that names itself as its cause.
            exception = exception.getCause();
        }
        if (exception == null) {

            return super.handleException(original);
        }
        Throwable evt = exception;

        // The dialog quotes the account's name when the login is known, else the raw login. When
        // the message has the form matched below, only the text before ' blocked by RSAntiHack' is
        // shown.
        if (evt instanceof ApiAccountException) {
            ApiQueue.getInstance().killQueue();
            String login = ((ApiAccountException) evt).getAccountLogin();
            AccountController known = AccountController2.getInstance().findAccountById(login);
            String source = "'" + (known != null ? known.getAccountName() : login) + "'";
            String message = new Regex(evt.getMessage(), "(.*) blocked by RSAntiHack").getMatch(0);
            if (message == null) message = evt.getMessage();
            Dialog.getInstance().showMessageDialog(TranslationKeys.APIQUEUEITEM_OPERATION_COULD_NOT_COMPLETE_BECAUSE_OF_ANTIHACK_ACCOUNT2.s(source, message));
            // Saves that account's root folder if it has one and returns at once; otherwise the
            // explorer's current folder is saved, and any failure is only logged.
            try {
                AccountController acc = AccountController2.getInstance().findAccountById(login);
                if (acc != null) {
                    RootFolder folder = RootFolder.forAccount(acc);
                    if (folder != null) {
                        folder.saveFolder();
                        return true;
                    }
                }
                ExplorerController.getInstance().saveFolder();
            } catch (Exception ex) {
                Log.exception(ex);
            }
            return true;

        }

        else if (evt instanceof InterruptedException) {
            // An interruption is only logged and reported as not handled.
            Log.exception(Level.WARNING, evt);
            return false;

        } else if (evt instanceof ApiValidationException) {
            try {
                ApiQueue.getInstance().killQueue();
                if (System.currentTimeMillis() - lastValidationMessage > 25000) {
                    lastValidationMessage = System.currentTimeMillis();
                    Log.L.severe("A APIValidationException occured:");
                    Log.L.severe(((ApiValidationException) evt).getReturnValue());

                    Dialog.getInstance().showConfirmDialog(2100, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), TranslationKeys.APIQUEUEACTION_ERROR_VALIDATION_ERROR.s(), ImageProvider.getImageIcon("error", 32, 32, true), null, null);
                }
                return true;
            } catch (IOException ex) {
                Log.exception(ex);

            }
        } else if (evt instanceof ApiRemoteException) {
            // Blocks ApiQueue on this action's account, so later items wait until the server
            // reports spare CPU.
            ApiQueue.getInstance().block(this);
            return false;
        } else if (evt instanceof ApiWarningException) {

            // The dialog depends on the cause: an unknown host has its own 25-second throttle,
            // while any other cause, or none, uses the 15-second one.
            if (evt.getCause() != null && evt.getCause() instanceof UnknownHostException) {
                if (System.currentTimeMillis() - lastUnknownHostMessage > 25000) {
                    try {
                        lastUnknownHostMessage = System.currentTimeMillis();
                        Dialog.getInstance().showConfirmDialog(2100, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), TranslationKeys.APIQUEUEACTION_ERROR_APIUNKNOWN_HOST.s(), ImageProvider.getImageIcon("error", 32, 32, true), null, null);
                    } catch (IOException ex) {
                        Log.exception(ex);

                    }
                }
            } else if (System.currentTimeMillis() - lastIoMessage > 15000) {
                try {
                    lastIoMessage = System.currentTimeMillis();
                    Dialog.getInstance().showConfirmDialog(2100, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), TranslationKeys.APIQUEUEACTION_ERROR_APIIO.s(), ImageProvider.getImageIcon("error", 32, 32, true), null, null);
                } catch (IOException ex) {
                    Log.exception(ex);

                }
            }
            // Connection and socket causes block the queue for polling; any other warning just
            // empties it.
            if ((evt.getCause() != null && evt.getCause() instanceof ConnectException)) {
                ApiQueue.getInstance().block(this);
                return false;
            } else if ((evt.getCause() != null && evt.getCause() instanceof SocketException)) {
                ApiQueue.getInstance().block(this);
                return false;
            } else {
                ApiQueue.getInstance().killQueue();
                return true;
            }

        } else if (evt instanceof ApiFileException) {
            // Removes the account after telling the user, then empties both ApiQueue and RfsQueue.
            Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTCONTROLLER_ACCOUNT_INVALID_AND_REMOVED.s(account.getAccountName()));
            AccountController2.getInstance().removeAccount(account);

            ApiQueue.getInstance().killQueue();
            RfsQueue.getInstance().killQueue();
            return true;
        } else if (evt instanceof ApiAccessException) {
            // Same as above, but only ApiQueue is emptied.
            Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTCONTROLLER_ACCOUNT_LOCKED_AND_REMOVED.s(account.getAccountName()));
            AccountController2.getInstance().removeAccount(account);

            ApiQueue.getInstance().killQueue();

            return true;
        } else if (evt instanceof ApiException) {
            // Checked after the narrower types above, so only failures none of them matched reach
            // here. The dialog runs on its own thread so that this handler returns at once.
            ApiQueue.getInstance().killQueue();
            new Thread() {
                @Override
                public void run() {
                    Dialog.getInstance().showErrorDialog(evt.getLocalizedMessage());

                }
            }.start();
            return true;
        }

        // Any other type is left to the superclass.
        return super.handleException(evt);

    }

}
