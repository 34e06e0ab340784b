/* Stand-in for the Outlook connector's entry point. Outlook is not available on these machines: connecting always fails, so no accounts or contacts are ever read. */
package com.moyosoft.connector.ms.outlook;

import java.util.ArrayList;
import java.util.List;

import com.moyosoft.connector.ms.outlook.account.Account;
import com.moyosoft.connector.ms.outlook.contact.ContactItem;

public class Outlook {

    public Outlook() {
        throw new UnsupportedOperationException("Microsoft Outlook is not available on this machine");
    }

    public List<Account> getAccounts() {
        return new ArrayList<Account>();
    }

    public List<ContactItem> getContacts() {
        return new ArrayList<ContactItem>();
    }
}
