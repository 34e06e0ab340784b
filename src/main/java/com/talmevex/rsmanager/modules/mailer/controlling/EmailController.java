/*
 * Keeps one shared controller for outgoing mail: a send queue of mails in flight and a list of
 * saved mails, both guarded by one read-write lock and handed out only as copies. sendMail records
 * the receivers, builds a MailArchive, starts sending it and enqueues it. enqueue registers this
 * object on the mail's state machine, so onStateChange can move a finished mail into the saved
 * list, fire EVENT_SENT and drop it from the queue two seconds later. Saved mails are loaded on a
 * background thread once the application reaches STATE_RFS_INIT_COMPLETE, and written back when a
 * controller event with ID 0 arrives.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.controlling.ExitAbortedException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.AttachmentBatch;
import com.talmevex.rsmanager.modules.mailer.AttachmentException;
import com.talmevex.rsmanager.modules.mailer.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.storage.JSonStorage;
import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicEventSender;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class EmailController implements ControllerListener, StateEventListener {

    /**
     * Returns the first account, in the order the account list gives, whose isSynchronous() is
     * true, or null if there is none.
     */
    public static AccountController findActiveAccount() {
        for (AccountController acc : AccountController2.getInstance().getAccounts()) {
            if (acc.isSynchronous()) { return acc; }
        }
        return null;
    }

    /**
     * Created when the class is initialised, so the first use of EmailController also runs the
     * constructor's registration with AppController.
     */
    private static final EmailController         INSTANCE       = new EmailController();
    /**
     * IDs carried by the BasicEvents from getEventSender; EVENT_SAVED fires on add, on remove and
     * after loading, and after loading its mail is null.
     */
    public static final int                      EVENT_QUEUED   = 0;
    public static final int                      EVENT_SENT     = 1;
    public static final int                      EVENT_SAVED    = 2;
    public static final int                      EVENT_EMPTIED  = 3;

    public static EmailController getInstance() {
        return INSTANCE;
    }

    private final OutlookContacts                contactSource;
    /**
     * This single lock guards both sendQueue and savedMails, and every public getter returns a
     * copy so callers never iterate the live lists.
     */
    private final ReentrantReadWriteLock         lock           = new ReentrantReadWriteLock();
    private final ReadLock                       readLock       = lock.readLock();
    private final WriteLock                      writeLock      = lock.writeLock();
    private final BasicEventSender<MailArchive>   eventSender;
    private final ArrayList<MailArchive>           sendQueue;
    private final ArrayList<MailArchive>           savedMails;

    private EmailController() {
        contactSource = OutlookContacts.getInstance();
        sendQueue = new ArrayList<MailArchive>();
        savedMails = new ArrayList<MailArchive>();
        // Loading is deferred until the application reaches STATE_RFS_INIT_COMPLETE and then runs
        // once.
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

            public void run() {
                loadSavedMails();
            }

        }, AppController.STATE_RFS_INIT_COMPLETE);
        eventSender = new BasicEventSender<MailArchive>();
        AppController.getInstance().getEventSender().addListener(this);
    }

    /**
     * Prepares the mail and adds it to the send queue.
     * 
     * @param mailentry
     *            mail to send
     */
    private void enqueue(final MailArchive mailentry) {
        try {
            writeLock.lock();
            // A mail already in the queue is ignored; the return leaves before fireEvent, so no
            // second EVENT_QUEUED is sent.
            if (this.sendQueue.contains(mailentry)) { return; }
            sendQueue.add(mailentry);
            mailentry.prepare();
            // This registration is what routes the mail's DONE and FAILED transitions to
            // onStateChange; removeFromQueue undoes it.
            mailentry.getStateMachine().addListener(this);
        } finally {
            writeLock.unlock();
        }
        // Fired after the write lock is released, so listeners run without holding it.
        this.getEventSender().fireEvent(new BasicEvent<MailArchive>(this, EVENT_QUEUED, mailentry, null));

    }

    public void addSavedMail(final MailArchive mailentry) {
        try {
            writeLock.lock();
            // Duplicates are detected with equals through contains and are skipped without an
            // event.
            if (this.savedMails.contains(mailentry)) { return; }
            this.savedMails.add(mailentry);
        } finally {
            writeLock.unlock();
        }
        this.getEventSender().fireEvent(new BasicEvent<MailArchive>(this, EVENT_SAVED, mailentry, null));
    }

    /**
     * Called for controller event 3. Throws ExitAbortedException if mails are still queued and the
     * user does not pick the exit option; the read lock is held while the dialog is open, so
     * writers wait until it closes.
     */
    private void confirmExit() {
        try {
            readLock.lock();
            if (this.sendQueue.size() > 0) {
                if (!Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.DIALOG_WARNING.translate(), TranslationKeys.EMAILCONTROLLER_EXIT_WARNING.translate(), null, TranslationKeys.EMAILCONTROLLER_EXIT.translate(), TranslationKeys.EMAILCONTROLLER_DONOTEXIT.translate()))) { throw new ExitAbortedException(); }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * TalmeVex accounts always come first, followed by Outlook sender accounts when Outlook is
     * available.
     */
    public ArrayList<DisplayItem> getSenderAccounts() {
        // One TalmeVexSenderAccount is created for each account the account controller lists.
        ArrayList<DisplayItem> ret = new ArrayList<DisplayItem>();
        for (AccountController acc : AccountController2.getInstance().getAccounts()) {
            ret.add(new TalmeVexSenderAccount(acc));
        }
        // Outlook accounts, if Outlook is available
        if (this.contactSource.isAvailable()) {
            ret.addAll(this.contactSource.getSenderAccounts());
        }

        return ret;
    }

    public ArrayList<MailArchive> getSavedMails() {
        try {
            readLock.lock();
            // Callers get a snapshot, so later adds and removes do not show up in a list already
            // returned.
            return new ArrayList<MailArchive>(savedMails);
        } finally {
            readLock.unlock();
        }

    }

    /**
     * Starts with the Outlook contacts, then adds each address stored in cfg/Receiver.ejs. Each
     * stored address first removes the first element that Contact.equals treats as equal, so a
     * matching Outlook contact is replaced and the entry moves to the end.
     */
    private ArrayList<Contact> loadContacts() {

        ArrayList<Contact> ret = new ArrayList<Contact>();

        if (this.contactSource.isAvailable()) {

            ArrayList<Contact> ocs = this.contactSource.getContacts();
            if (ocs != null) {
                ret.addAll(ocs);
            }
        }
        ArrayList<String> list = JSonStorage.restoreFrom("cfg/Receiver.ejs", null, new ArrayList<String>());

        for (String r : list) {

            Contact l;
            ret.remove(l = new Contact(r));
            ret.add(l);
        }

        return ret;
    }

    /**
     * Groups contacts by distribution list name, keeping the order in which each name first
     * appears; contacts without a list are skipped. Example: A("team"), B(null), C("team"),
     * D("ops") gives [team{A, C}, ops{D}].
     */
    public ArrayList<DistributionList> buildDistributionLists(ArrayList<Contact> contacts) {
        HashMap<String, DistributionList> tmp = new HashMap<String, DistributionList>();
        ArrayList<DistributionList> ret = new ArrayList<DistributionList>();
        DistributionList l;
        for (Contact contact : contacts) {
            if (contact.getDistributionList() == null) {
                continue;
            }
            l = tmp.get(contact.getDistributionList());
            if (l == null) {
                l = new DistributionList(contact.getDistributionList());
                tmp.put(contact.getDistributionList(), l);
                ret.add(l);
            }
            l.addMember(contact);
        }
        return ret;
    }

    public BasicEventSender<MailArchive> getEventSender() {
        return this.eventSender;

    }

    public ArrayList<MailArchive> getSendQueue() {
        try {
            readLock.lock();
            return new ArrayList<MailArchive>(sendQueue);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads cfg/SendFolder.ejs on a thread named Emailloader. Entries whose toMailArchive returns
     * null are dropped, and the others are appended without a duplicate check to any mails already
     * added.
     */
    private void loadSavedMails() {

        new Thread("Emailloader") {

            @Override
            public void run() {
                EmailData[] data = JSonStorage.restoreFrom("cfg/SendFolder.ejs", null, new EmailData[] {});

                try {
                    writeLock.lock();
                    MailArchive mail;
                    for (EmailData ed : data) {
                        if ((mail = ed.toMailArchive()) != null) {
                            savedMails.add(mail);
                        }
                    }
                } finally {
                    writeLock.unlock();
                }
                // Inside the anonymous Thread, this is the thread, so this event's source is not
                // the controller as it is for the other events.
                getEventSender().fireEvent(new BasicEvent<MailArchive>(this, EVENT_SAVED, null, null));

            }

        }.start();

    }

    @Override
    public void onControllerEvent(ControllerEvent event) {
        // Event 3 runs the exit check, and its ExitAbortedException propagates out of this
        // listener; event 0 persists the saved mails.
        if (event.getEventID() == 3) {
            this.confirmExit();
        }
        if (event.getEventID() == 0) {
            this.saveSavedMails();
        }

    }

    /**
     * Reacts only to state machines owned by a MailArchive. DONE is handled on a new thread so the
     * sleep does not block the caller; FAILED shows the mail's error message on the calling
     * thread.
     */
    public void onStateChange(final StateEvent event) {
        if (event.getStateMachine().getOwner() instanceof MailArchive) {
            if (event.getNewState() == MailArchive.DONE_STATE) {

                new Thread() {
                    @Override
                    public void run() {

                        addSavedMail((MailArchive) event.getStateMachine().getOwner());
                        getEventSender().fireEvent(new BasicEvent<MailArchive>(this, EVENT_SENT, (MailArchive) event.getStateMachine().getOwner(), null));
                        try {
                            // For these two seconds the mail is in both the saved list and the
                            // send queue. If the sleep is interrupted, the exception is logged and
                            // the removal still happens.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            Log.exception(e);
                        }
                        removeFromQueue((MailArchive) event.getStateMachine().getOwner());

                    }
                }.start();
            }
            if (event.getNewState() == MailArchive.FAILED_STATE) {

                MailArchive mail = (MailArchive) event.getStateMachine().getOwner();
                String failedmsg = mail.getErrorMessage();
                Dialog.getInstance().showMessageDialog(failedmsg);

            }
        }

    }

    public void onStateUpdate(StateEvent event) {
    }

    /**
     * The return inside try still unlocks through finally. EVENT_EMPTIED fires only when this call
     * actually removed a mail and left the queue empty; the size is read after the lock is
     * released.
     */
    public void removeFromQueue(MailArchive mailentry) {
        try {
            writeLock.lock();
            if (!this.sendQueue.contains(mailentry)) { return; }
            sendQueue.remove(mailentry);
            mailentry.getStateMachine().removeListener(this);
        } finally {
            writeLock.unlock();
        }
        if (this.sendQueue.size() == 0) {
            this.getEventSender().fireEvent(new BasicEvent<MailArchive>(this, EVENT_EMPTIED, mailentry, null));
        }

    }

    /**
     * Removal fires EVENT_SAVED as well, so listeners treat it as a general change to the saved
     * list.
     */
    public void removeSavedMail(MailArchive mailentry) {

        try {
            writeLock.lock();
            if (!this.savedMails.contains(mailentry)) { return; }
            this.savedMails.remove(mailentry);
            mailentry.getStateMachine().removeListener(this);
        } finally {
            writeLock.unlock();
        }
        this.getEventSender().fireEvent(new BasicEvent<MailArchive>(this, EVENT_SAVED, mailentry, null));

    }

    /**
     * The saved list is turned into EmailData under the read lock, and the file is written after
     * the lock is released.
     */
    private void saveSavedMails() {

        ArrayList<EmailData> ret = new ArrayList<EmailData>();
        try {
            readLock.lock();
            if (savedMails == null) { return; }
            for (MailArchive archive : savedMails) {
                ret.add(EmailData.of(archive));
            }
        } finally {
            readLock.unlock();
        }
        JSonStorage.storeTo("cfg/SendFolder.ejs", ret);

    }

    /**
     * Makes it posible to search for contacts / distribution lists
     * 
     * @param text
     *            Textstring of the search
     * @param recipients
     *            List of currently added receivers to exclude them from the search
     * @return the matching receivers, or null if nothing matches
     */
    public ArrayList<MailReceiver> searchRecipients(String text, ArrayList<MailReceiver> recipients) {
        // Contacts and lists are rebuilt from the sources on every call. recipients must not be
        // null, because it is iterated directly.
        ArrayList<Contact> contacts = this.loadContacts();
        ArrayList<DistributionList> dLists = this.buildDistributionLists((ArrayList<Contact>) contacts);
        boolean excluded = false;
        if (text == null) {
            text = "";
        }
        // A null or blank text becomes "", and since every string starts with and contains "",
        // each contact and list that is not excluded then matches.
        text = text.trim().toLowerCase();
        ArrayList<MailReceiver> emails = new ArrayList<MailReceiver>();
        for (Contact c : contacts) {
            excluded = false;
            for (MailReceiver mail : recipients) {
                // A contact is excluded when a current receiver's trimmed address equals its
                // address, ignoring case.
                if (mail.getEmail().trim().equalsIgnoreCase(c.getEmail())) {
                    excluded = true;
                    break;
                }
            }
            if (excluded) {
                continue;
            }
            // An address matches only as a prefix, while first and last names match anywhere.
            // Example: with text "an", "anna@x" matches by address and the first name "Johann"
            // matches by name, but the address "jan@x" alone does not.
            if (c.getEmail().toLowerCase().startsWith(text)) {
                emails.add(c);
                continue;
            }
            if (c.getFirstName() != null && c.getFirstName().toLowerCase().trim().contains(text)) {
                emails.add(c);
                continue;
            }
            if (c.getLastName() != null && c.getLastName().toLowerCase().trim().contains(text)) {
                emails.add(c);
                continue;
            }
        }
        for (DistributionList d : dLists) {
            excluded = false;
            for (MailReceiver mail : recipients) {
                // Lists are excluded by comparing receiver addresses with the list name, but they
                // are matched below against toString.
                if (mail.getEmail().trim().equalsIgnoreCase(d.getName())) {
                    excluded = true;
                    break;
                }
            }
            if (excluded) {
                continue;
            }
            if (d.toString().toLowerCase().contains(text)) {
                emails.add(d);
            }
        }
        // Returns null rather than an empty list when nothing matches; otherwise the results are
        // sorted with MailReceiver's natural ordering.
        if (emails.size() == 0) {
            return null;
        }
        Collections.sort(emails);
        return emails;
    }

    /**
     * builds a new mail and puts it into the send queue
     * 
     * @param account
     *            senderAccount
     * @param receiver
     *            Arraylist<String> of all receivers
     * @param subject
     *            subject of the mail
     * @param text
     *            text of the mail
     * @param attachments
     *            all attachments
     * @param zipMode
     *            zipcompression mode
     * @throws AttachmentException
     *             if no account is given or the mail cannot be prepared
     */
    public void sendMail(final DisplayItem account, final ArrayList<String> receiver, String subject, final String text, Attachment[] attachments, int zipMode) throws AttachmentException {
        // If the TalmeVex account has no full name, the user is asked for one. Cancelling leaves
        // it unset and sending continues.
        if (account == null) { throw new AttachmentException(TranslationKeys.EMAILCONTROLLER_ERROR_NOACCOUNT.translate()); }
        if (account instanceof TalmeVexSenderAccount) {
            AccountController temp = ((TalmeVexSenderAccount) account).getAccount();
            // The name prompt appears only when FULLNAME is missing or blank after trimming.
            if (temp.getStorage().get("FULLNAME") == null || ((String) temp.getStorage().get("FULLNAME")).trim().length() == 0) {
                String senderName = Dialog.getInstance().showInputDialog(0, TranslationKeys.EMAILCONTROLLER_ASK_NAME_TITLE.translate(), TranslationKeys.EMAILCONTROLLER_ASK_NAME.translate(), temp.getDisplayName(), null, null, null);
                if (senderName != null) {
                    temp.setFullName(senderName);
                }
            }
        }
        // Every receiver not yet stored is appended before sending, so even a mail that then fails
        // adds its addresses to the set loadContacts offers later.
        ArrayList<String> list = JSonStorage.restoreFrom("cfg/Receiver.ejs", null, new ArrayList<String>());
        for (String mail : receiver) {
            if (!list.contains(mail)) {
                list.add(mail);
            }
        }
        JSonStorage.storeTo("cfg/Receiver.ejs", list);

        final MailArchive mailentry = new MailArchive(subject, text, new AttachmentBatch(attachments, zipMode), account, receiver);
        // If send throws, the mail is marked FAILED and then DONE and the exception is rethrown,
        // so it is never enqueued; enqueue has not yet registered this controller on its state
        // machine, so those transitions do not reach onStateChange.
        try {
            mailentry.send();
        } catch (AttachmentException e) {
            mailentry.setErrorMessage(e.getLocalizedMessage());
            mailentry.getStateMachine().setStatus(MailArchive.FAILED_STATE);
            mailentry.getStateMachine().setStatus(MailArchive.DONE_STATE);
            throw e;
        }
        // Put into Queue
        this.enqueue(mailentry);

    }

}
