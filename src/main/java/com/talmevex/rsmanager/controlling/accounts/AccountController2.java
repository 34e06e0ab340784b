/*
 * Keeps the process-wide list of AccountController objects, sorted by name ignoring case and
 * guarded by one lock, and saves it with JSonStorage to cfg/Accounts.ejs together with stored
 * entries that failed to restore. The list is loaded lazily by the first getAccounts call made off
 * the Swing event thread: that call restores the stored data, drops accounts that are not
 * synchronous and then fires ACCOUNT_ADDED events. login and register run on the AppQueue, build a
 * TalmeVexApi, and either add the new account or map the ApiException message to an error dialog
 * and a reopened AccountCreateDialog. Adding, removing and refreshing fire AccountEvents through
 * the shared sender, and adding and removing then rewrite the file; a controller event with ID 0
 * also triggers a save.
 */
package com.talmevex.rsmanager.controlling.accounts;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiAccessException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFileException;
import com.talmevex.exceptions.ApiValidationException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.AccountCreateDialog;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.ProgressDialog;

public class AccountController2 implements ControllerListener {

    /**
     * Every insert, removal and load re-sorts the list with this comparator, so getAccounts
     * returns names in case-insensitive order, e.g. "bob" before "Carl".
     */
    static final Comparator<AccountController> accountNameComparator = new Comparator<AccountController>() {

        @Override
        public int compare(AccountController o1, AccountController o2) {
            return o1.getAccountName().compareToIgnoreCase(o2.getAccountName());
        }
    };

    /**
     * Eager singleton: the constructor runs when the class is first used. AccountEvent's
     * constructors also call getInstance to set the event source.
     */
    private static final AccountController2 INSTANCE = new AccountController2();

    public static AccountController2 getInstance() {
        return AccountController2.INSTANCE;
    }

    /**
     * Stays null until restoreAccounts creates it during the first getAccounts call. addAccount,
     * the find methods and removeAccount iterate it without a null check and so rely on that call
     * having happened, while saveAccounts returns early as long as it is null.
     */
    private ArrayList<AccountController> accounts;

    /**
     * Sends every ACCOUNT_ADDED, ACCOUNT_REMOVED and ACCOUNT_UPDATED event; listeners reach it
     * through getEvents.
     */
    private final AccountEventSender events;

    /**
     * Raw stored entries whose createAccount threw ApiWarningException. saveAccounts writes them
     * back ahead of the live accounts, so they stay in the file. Entries that failed with
     * ApiAccessException or any other Throwable are not kept here.
     */
    private ArrayList<AccountData> invalidAccounts;

    /**
     * Single monitor for accounts and invalidAccounts. Java monitors are reentrant, so
     * removeAccountByApi can call removeAccount and saveAccounts while it already holds this lock.
     */
    private final Object lock = new Object();

    /**
     * Applies the stored SSL choice to TalmeVexApi as soon as the singleton exists.
     */
    private AccountController2() {
        this.events = new AccountEventSender();
        // Registration lets onControllerEvent receive AppController events, which is how an event
        // with ID 0 leads to a save.
        AppController.getInstance().getEventSender().addListener(this);
        TalmeVexApi.setSsl(isSslEnabled());
    }

    public void addAccount(AccountController account) {
        synchronized (this.lock) {
            // The log line is written before the duplicate check, so a repeated add still logs.
            Log.L.info(TranslationKeys.ACCOUNTCONTROLLER_ADDED.s() + TranslationKeys.ACCOUNTCONTROLLER_PREMIUM.s() + TranslationKeys.ACCOUNTCONTROLLER__ACCOUNT.s() + account.getAccountName());
            // contains relies on AccountController.equals. A duplicate returns here with no event
            // and no save.
            if (this.accounts.contains(account)) { return; }
            this.accounts.add(account);
            Collections.sort(this.accounts, accountNameComparator);
        }
        // Fired outside the synchronized block, so listeners run without holding the lock.
        this.events.fireEvent(new AccountEvent(AccountEvent.ACCOUNT_ADDED, account));
        // saveAccounts takes the lock again and rewrites the whole file.
        this.saveAccounts();
    }

    /**
     * Runs on the AppQueue, not the caller's thread. An ApiException is routed by its exact
     * message text, so these strings must match the messages thrown by TalmeVexApi word for
     * word.
     */
    public void login(final String user, final String password) {
        // addAsynch only queues the action, so login returns at once. The outcome is reported only
        // through dialogs and an ACCOUNT_ADDED event.
        AppQueue.getInstance().addAsynch(new QueueAction<Object, Exception>() {

            /*
             * (non-Javadoc)
             * @see org.appwork.utils.event.queue.QueueAction#handleException(java.lang.Throwable)
             */
            @Override
            public boolean handleException(final Throwable e) {
                // Only exceptions not caught inside run reach this handler, and they are only
                // logged.
                Log.exception(e);
                return false;
            }

            /*
             * (non-Javadoc)
             * @see org.appwork.utils.event.queue.QueueAction#run()
             */
            @Override
            protected Object run() throws Exception {

                // The api is built before the password check so that the wrong-password branch can
                // reuse it for forgotPassword.
                TalmeVexApi api = new TalmeVexApi(user, password);
                try {
                    // A blank or whitespace-only password becomes the same ApiException text that
                    // the handler below maps to ACCOUNTNEW_PASSWORD_INVALID.
                    if (password.trim().length() == 0) throw new ApiException("Password not given.");
                    AccountController temp = new AccountController(api);
                    // An ApiException thrown while building or adding the controller falls through
                    // to the message comparison below.
                    addAccount(temp);

                } catch (final ApiException ex) {

                    // The branches compare the exact message text, so any change to the wording in
                    // TalmeVexApi sends a case to the generic final branch.
                    if (ex.getMessage().equals("Login failed. Password incorrect.")) {
                        int ret = Dialog.getInstance().showConfirmDialog(0, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), TranslationKeys.ACCOUNTNEW_PASSWORD_WRONG.s(), ImageProvider.getImageIcon("error", 32, 32, true), TranslationKeys.ACCOUNTCONTROLLER_ADDACCOUNT_WRONG_PASSWORD_SEND.s(), null);

                        if (Dialog.isOK(ret)) {
                            // A null result from the input dialog means no address was entered,
                            // and no reset request is sent.
                            String email = Dialog.getInstance().showInputDialog(TranslationKeys.ACCOUNTCONTROLLER_ADDACCOUNT_WRONG_PASSWORD_SEND_MESSAGE.s());
                            if (email != null) {
                                api.setPassword(null);
                                try {
                                    api.forgotPassword(email);
                                } catch (Exception e) {
                                    Log.exception(Level.WARNING, e);
                                    // An exception with an empty message is shown as an invalid
                                    // e-mail; any other message is shown as it is.
                                    if ("".equals(e.getMessage())) {
                                        Dialog.getInstance().showErrorDialog(TranslationKeys.ERRORMESSAGE_EMAIL_INVALID.s());
                                    } else {
                                        Dialog.getInstance().showErrorDialog(e.getMessage());
                                    }
                                }
                            }
                        }
                        // Reached whatever the user chose in the confirm dialog, so the create
                        // dialog always reopens with the username filled in.
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Login failed. Login data invalid.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNT_LOGINS_INVALID.s());
                    } else if (ex.getMessage().equals("Login failed. Account not validated.")) {
                        try {
                            // A failed resend is only logged, so the explanation dialog below
                            // still appears.
                            api.resendAuthCode();
                        } catch (Exception e2) {
                            Log.exception(e2);
                        }
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_USERNAME_NOT_VALIDATED_LONG.s());

                        // Both fields are filled in so the user can retry right after validating
                        // the account.
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        acc.setPassword(password);

                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Password not given.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_PASSWORD_INVALID.s());
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);

                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Weak password detected.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_WEAK_PASSWORD.s());
                    } else {
                        // Any other message is inserted into the generic ACCOUNTNEW_ERROR2 text.
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_ERROR2.s(ex.getMessage()));
                    }

                } catch (ApiValidationException ee) {
                    Log.exception(Level.WARNING, ee);
                    Dialog.getInstance().showConfirmDialog(0, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), ee.getMessage());
                }
                // The return value carries nothing; results reach the user only through dialogs
                // and events.
                return null;

            }
        });
    }

    /**
     * Queues account creation on the AppQueue. After createPremiumAccount succeeds, it waits in a
     * progress dialog until the account details load, and only then adds the account.
     */
    public void register(final String user, final String password, final String email) {

        AppQueue.getInstance().addAsynch(new QueueAction<Object, Exception>() {

            @Override
            public boolean handleException(final Throwable e) {
                Log.exception(e);
                return false;
            }

            /*
             * (non-Javadoc)
             * @see org.appwork.utils.event.queue.QueueAction#run()
             */
            @Override
            protected Object run() throws Exception {
                TalmeVexApi api = new TalmeVexApi(user, password);

                try {
                    // A blank password is routed to the "Password not given." branch below, as in
                    // login.
                    if (password.trim().length() == 0) throw new ApiException("Password not given.");
                    api.createPremiumAccount(email);

                    // Only an OK return mask from the progress dialog adds the account. Otherwise
                    // the create dialog reopens with the username and password filled in.
                    if (this.waitForValidation(api)) {

                        AccountController temp = new AccountController(api);
                        getInstance().addAccount(temp);
                    } else {
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        acc.setPassword(password);

                        Dialog.getInstance().showDialog(acc);
                    }

                } catch (final ApiException ex) {

                    // Each branch fills in only the fields the message does not blame. For
                    // example, "Username already in use." keeps only the email, and "Given e-mail
                    // is invalid." keeps the username and password. Apart from this first branch,
                    // each one reopens the dialog with setCreateMode(true).
                    if (ex.getMessage().equals("Login failed. Account not validated.")) {
                        try {
                            api.resendAuthCode();
                        } catch (Exception e2) {
                            Log.exception(e2);
                        }
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_USERNAME_NOT_VALIDATED_LONG.s());
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        acc.setPassword(password);

                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Username already in use.")) {

                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_USERNAME_IN_USE2.s(user));
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setEmail(email);
                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Given e-mail is invalid.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_EMAIL_INVALID.s());

                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        acc.setPassword(password);
                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Password not given.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_PASSWORD_INVALID.s());

                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        acc.setEmail(email);
                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);

                    } else if (ex.getMessage().equals("Username contains invalid characters.")) {

                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_USERNAME_INVALID.s());

                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setPassword(password);
                        acc.setEmail(email);
                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);
                    } else if (ex.getMessage().equals("Username not given.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_USERNAME_NOT_GIVEN.s());

                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setPassword(password);
                        acc.setEmail(email);
                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);

                    } else if (ex.getMessage().equals("Weak password detected.")) {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_WEAK_PASSWORD.s());
                        AccountCreateDialog acc = new AccountCreateDialog();
                        acc.setUsername(user);
                        acc.setEmail(email);
                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);

                    } else {
                        // For an unknown message the create dialog reopens empty, in create mode.
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_ERROR2.s(ex.getMessage()));

                        AccountCreateDialog acc = new AccountCreateDialog();

                        acc.setCreateMode(true);
                        Dialog.getInstance().showDialog(acc);
                    }

                }
                return null;
            }

            // Returns true only when Dialog.isOK accepts the return mask of the progress dialog
            // once showDialog returns.
            private boolean waitForValidation(final TalmeVexApi api) {

                ProgressDialog dialog = new ProgressDialog(new ProgressDialog.ProgressGetter() {

                    // Holds -1 until the polling loop ends, then 100.
                    private int progress = -1;

                    public int getProgress() {
                        return this.progress;
                    }

                    public String getString() {
                        return "";
                    }

                    // polls the account details until they can be loaded
                    public void run() throws Exception {
                        while (true) {
                            // Each attempt waits 20 seconds first, so even an account that is
                            // already validated takes at least 20 seconds.
                            Thread.sleep(20000);
                            try {
                                api.refreshAccountDetails(true, true, true);
                            } catch (ApiFileException fileEx) {
                                // ApiFileException counts as "not yet available" and starts
                                // another round.
                                continue;
                            } catch (Throwable ex) {
                                // Any other failure is logged but still ends polling with progress
                                // 100, the same as a success.
                                Log.exception(ex);
                            }
                            this.progress = 100;
                            break;
                        }
                    }
                }, 264, TranslationKeys.ACCOUNTNEW_VALIDATE_TITLE.s(), TranslationKeys.ACCOUNTNEW_VALIDATE_MESSAGE.s(email), null) {

                    private static final long serialVersionUID = -3070222832916627841L;

                    @Override
                    public boolean closeAllowed() {
                        return true;
                    }
                };
                Dialog.getInstance().showDialog((AbstractDialog) dialog);
                int ret = dialog.getReturnmask();
                return Dialog.isOK(ret);
            }

        });

    }

    /**
     * Linear scan using TalmeVexApi.equals; returns null when nothing matches.
     */
    protected AccountController findAccountByApi(TalmeVexApi api) {
        synchronized (this.lock) {
            for (AccountController ac : this.accounts) {
                if (ac.getApi().equals(api)) { return ac; }
            }
            return null;
        }
    }

    /**
     * Exact, case-sensitive match, unlike the case-insensitive sort order; returns null when
     * nothing matches.
     */
    public AccountController findAccountByName(String name) {
        synchronized (this.lock) {
            for (AccountController ac : this.accounts) {
                if (ac.getAccountName().equals(name)) { return ac; }
            }
            return null;
        }
    }

    public AccountController findAccountById(String id) {
        synchronized (this.lock) {
            for (AccountController acc : this.accounts) {
                try {
                    // Matches either the account id turned into a string or the username. For
                    // example, an id of 42 becomes "42", which matches the argument "42".
                    if ((acc.getApi().getAccountId() + "").equals(id) || (acc.getApi().getUsername() != null && acc.getApi().getUsername().equals(id))) { return acc; }
                } catch (Exception e) {
                    // An exception from one account is logged, and the scan moves on to the next
                    // account.
                    Log.exception(e);
                }
            }
            return null;
        }
    }

    /**
     * Returns a copy, so callers can iterate it while other threads add or remove accounts.
     */
    public ArrayList<AccountController> getAccounts() {
        ArrayList<AccountController> ret = new ArrayList<AccountController>();
        boolean loaded = false;
        synchronized (this.lock) {
            if (this.accounts == null) {
                // Loading restores accounts through the API and can open dialogs, so the first
                // call has to come from outside the Swing event thread.
                if (SwingUtilities.isEventDispatchThread()) { throw new RuntimeException("Accounts Init in EDT!!"); }
                this.initAccounts();
                loaded = true;
            }
            ret.addAll(this.accounts);
        }
        // Listeners receive one ACCOUNT_ADDED per account that survived the load, in sorted order,
        // after the lock is released, like the events of addAccount.
        if (loaded) {
            for (AccountController acc : ret) {
                this.events.fireEvent(new AccountEvent(AccountEvent.ACCOUNT_ADDED, acc));
            }
        }
        return ret;
    }

    public AccountEventSender getEvents() {
        return this.events;
    }

    /**
     * Runs under the lock from getAccounts. Accounts that are not synchronous get a warning, have
     * their transfers stopped and are dropped. They are not in invalidAccounts, so the next save
     * leaves them out of the file.
     * getAccounts fires their ACCOUNT_ADDED events once the lock is left.
     */
    private void initAccounts() {
        this.restoreAccounts();
        Log.L.finer("Init accounts in " + Thread.currentThread());
        // Loops over a copy because non-synchronous accounts are removed from this.accounts inside
        // the loop, and removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (AccountController acc : new ArrayList<AccountController>(this.accounts)) {
            if (!acc.isSynchronous()) {
                Dialog.getInstance().showMessageDialog(32, TranslationKeys.INVALID_ACCOUNT_WARNING_TITLE.s(), TranslationKeys.INVALID_ACCOUNT_WARNING.s(acc.getAccountName()));
                try {
                    // A failure while stopping transfers is logged, and the account is still
                    // removed.
                    TransferController.getInstance().stopAccount(acc.getApi());
                } catch (Throwable e1) {
                    Log.exception(e1);
                }

                Log.L.info(TranslationKeys.ACCOUNTCONTROLLER_REMOVED.s() + TranslationKeys.ACCOUNTCONTROLLER_PREMIUM.s() + TranslationKeys.ACCOUNTCONTROLLER__ACCOUNT.s() + acc.getAccountName());
                this.accounts.remove(acc);

            }
        }
        // Sorting after the filter gives the order in which getAccounts fires its events.
        Collections.sort(this.accounts, accountNameComparator);
    }

    public boolean isSslEnabled() {

        // Reads USE_SSL from the DOWNLOAD storage, with false when the key is not set.
        return (Boolean) JSonStorage.getStorage("DOWNLOAD").get("USE_SSL", false);
    }

    private void restoreAccounts() {
        // Creates each list only if it is still null.
        if (this.accounts == null) this.accounts = new ArrayList<AccountController>();
        if (this.invalidAccounts == null) this.invalidAccounts = new ArrayList<AccountData>();

        // Restores an AccountData array from cfg/Accounts.ejs, with an empty array as the default.
        AccountData[] data = JSonStorage.restoreFrom("cfg/Accounts.ejs", null, new AccountData[0]);
        for (AccountData ad : data) {
            try {
                // Each entry is restored on its own, so one failure does not stop the others.
                this.accounts.add(ad.createAccount());
            } catch (ApiWarningException e) {

                // Both ApiWarningException branches keep the raw data in invalidAccounts. An
                // unknown host shows a general host error, and any other cause shows a network
                // message naming the user.
                if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
                    this.invalidAccounts.add(ad);
                    Log.exception(Level.WARNING, e);
                    try {
                        Dialog.getInstance().showConfirmDialog(2100, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), TranslationKeys.APIQUEUEACTION_ERROR_APIUNKNOWN_HOST.s(), ImageProvider.getImageIcon("error", 32, 32, true), null, null);
                    } catch (IOException e1) {
                        Log.exception(e1);
                    }
                } else {
                    this.invalidAccounts.add(ad);
                    Log.exception(Level.WARNING, e);
                    Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT_NETWORK_CONNECTION.s(ad.getUsername()));
                }
            } catch (ApiAccessException e) {
                Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT2.s(ad.getUsername(), TranslationKeys.ACCOUNTCONTROLLER_ACCOUNT_LOCKED.s()));
            } catch (Throwable e) {
                Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTCONTROLLER_ERROR_COULD_NOT_RESTORE_ACCOUNT2.s(ad.getUsername(), e.getLocalizedMessage()));
            }

        }

    }

    @Override
    public void onControllerEvent(ControllerEvent event) {
        // Only the controller event with ID 0 is acted on, by saving the accounts.
        if (event.getEventID() == 0) {
            this.saveAccounts();
        }
    }

    public void removeAccount(AccountController account) {
        synchronized (this.lock) {
            // An account that is not in the list returns here with no event and no save.
            if (!this.accounts.contains(account)) { return; }
            try {
                // Transfers for the account are stopped while the lock is held, before it leaves
                // the list; a failure is only logged.
                TransferController.getInstance().stopAccount(account.getApi());
            } catch (Throwable e1) {
                Log.exception(e1);
            }
            Log.L.info(TranslationKeys.ACCOUNTCONTROLLER_REMOVED.s() + TranslationKeys.ACCOUNTCONTROLLER_PREMIUM.s() + TranslationKeys.ACCOUNTCONTROLLER__ACCOUNT.s() + account.getAccountName());
            this.accounts.remove(account);
            Collections.sort(this.accounts, accountNameComparator);
        }
        // Listeners get ACCOUNT_REMOVED after the account has already left the list.
        this.events.fireEvent(new AccountEvent(AccountEvent.ACCOUNT_REMOVED, account));
        this.saveAccounts();
    }

    public void removeAccountByApi(TalmeVexApi api) {
        synchronized (this.lock) {
            // Removes the first account whose api is equal; removeAccount saves the file itself.
            for (AccountController ac : this.accounts) {
                if (ac.getApi().equals(api)) {
                    this.removeAccount(ac);
                    return;
                }
            }
            // Reached only when no account matches, and the file is still rewritten.
            this.saveAccounts();
        }
    }

    /**
     * Writes invalidAccounts first and then each live account converted with fromAccount. For
     * example, one invalid entry and two accounts give three entries, with the invalid one first.
     */
    public void saveAccounts() {
        synchronized (this.lock) {
            // Before the first load nothing is written, so an early save cannot replace the stored
            // file with an empty list.
            if (this.accounts == null || this.invalidAccounts == null) { return; }
            // The clone keeps invalidAccounts itself from gaining the live accounts' entries.
            ArrayList<AccountData> list = (ArrayList<AccountData>) this.invalidAccounts.clone();
            for (int i = 0; i < this.accounts.size(); i++) {
                list.add(AccountData.fromAccount(this.accounts.get(i)));
            }
            JSonStorage.storeTo("cfg/Accounts.ejs", list.toArray(new AccountData[] {}));
        }
    }

    public void setSslEnabled(final boolean selected) {
        // Stores the choice and applies it to TalmeVexApi at once.
        JSonStorage.getStorage("DOWNLOAD").put("USE_SSL", selected);
        TalmeVexApi.setSsl(selected);
    }

    public void refreshAllAccountsDefault() {
        // true forces a refresh of every account, skipping the one-minute age check.
        this.refreshAllAccounts(true);
    }

    public void refreshAccount(AccountController account) {
        this.refreshAccountInThread(account, true);
    }

    public void refreshAccountInThread(final AccountController account, final boolean forceUpdate) {
        // Each call starts its own thread, so refreshes of several accounts run in parallel.
        new Thread(TranslationKeys.ACCOUNTCONTROLLER_ACCOUNT_SYNCH_THREAD.s()) {

            @Override
            public void run() {
                try {
                    AccountController2.this.synchronizeAccountNow(account, forceUpdate);
                } catch (RfsFolderException e) {
                    // Login failures recognized by their message text are logged as one-line
                    // warnings; any other RfsFolderException is logged with its stack trace.
                    if (!e.getMessage().contains("Login data invalid") && !e.getMessage().contains("Password incorrect")) {
                        Log.exception(e);
                    } else {
                        Log.L.warning(e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void refreshAccountList(ArrayList<AccountController> accountList) {
        this.refreshAccountListNow(accountList, true);
    }

    /**
     * Starts one thread per account and returns without waiting for any of them.
     */
    public void refreshAccountListNow(ArrayList<AccountController> accountList, boolean forceUpdate) {
        for (AccountController account : accountList) {
            this.refreshAccountInThread(account, forceUpdate);
        }
    }

    public void refreshAllAccounts(boolean forceUpdate) {
        // The lock is held only while the threads are started; the refreshes themselves run later
        // on those threads.
        synchronized (this.lock) {
            this.refreshAccountListNow(this.accounts, forceUpdate);
        }
    }

    public void synchronizeAccount(AccountController account) throws RfsFolderException {

        this.synchronizeAccountNow(account, true);

    }

    public void synchronizeAccountNow(AccountController account, boolean forceUpdate) throws RfsFolderException {

        // Refreshes when forced or when the last update is more than 60,000 ms old. For example,
        // with no force and a last update 30 seconds ago, refresh is skipped.
        if (forceUpdate || account.getLastUpdate() + 1 * 60 * 1000 < System.currentTimeMillis()) {
            account.refresh();
        }
        // Fired even when the refresh was skipped, so listeners get ACCOUNT_UPDATED on every call.
        this.events.fireEvent(new AccountEvent(AccountEvent.ACCOUNT_UPDATED, account));

    }

}
