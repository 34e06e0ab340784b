package com.talmevex.rsmanager.modules.mailer.controlling;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.account.Account;
import com.moyosoft.connector.ms.outlook.contact.ContactItem;
import com.talmevex.rsmanager.modules.mailer.Contact;

import java.util.ArrayList;
import java.util.Collection;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.logging.Log;

/**
 * Address book and sender accounts read from Outlook through the Outlook connector, on a thread of
 * its own, when the setting "Outlook"/DO_IMPORT is on. Until an import succeeded it is not
 * available, and the mailer works without Outlook.
 */
public class OutlookContacts {

    private static final OutlookContacts INSTANCE = new OutlookContacts();

    public static OutlookContacts getInstance() {
        return INSTANCE;
    }

    private Thread                  importer;
    private ArrayList<Contact>      contacts;
    private ArrayList<DisplayItem>  senderAccounts = new ArrayList<DisplayItem>();

    private OutlookContacts() {
        restart();
    }

    public boolean isAvailable() {
        return contacts != null;
    }

    public boolean isRunning() {
        return importer != null && importer.isAlive();
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public Collection<DisplayItem> getSenderAccounts() {
        return new ArrayList<DisplayItem>(senderAccounts);
    }

    /**
     * Drops what was read and imports again if the import is switched on.
     */
    public synchronized void restart() {
        contacts = null;
        senderAccounts = new ArrayList<DisplayItem>();
        importer = null;
        if (!JSonStorage.getStorage("Outlook").get("DO_IMPORT", false)) { return; }
        importer = new Thread("OutlookImport") {
            @Override
            public void run() {
                try {
                    Outlook outlook = new Outlook();
                    ArrayList<DisplayItem> accounts = new ArrayList<DisplayItem>();
                    for (Account acc : outlook.getAccounts()) {
                        accounts.add(new OutlookSenderAccount(acc));
                    }
                    ArrayList<Contact> read = new ArrayList<Contact>();
                    for (ContactItem item : outlook.getContacts()) {
                        if (item.getEmail() != null) {
                            read.add(new Contact(item.getEmail(), item.getFirstName(), item.getLastName(), item.getDistributionList()));
                        }
                    }
                    synchronized (OutlookContacts.this) {
                        if (importer == this) {
                            senderAccounts = accounts;
                            contacts = read;
                        }
                    }
                } catch (Exception e) {
                    // Outlook is not there: the mailer goes on without it.
                    Log.L.info("Outlook not available: " + e.getMessage());
                }
            }
        };
        importer.start();
    }

}
