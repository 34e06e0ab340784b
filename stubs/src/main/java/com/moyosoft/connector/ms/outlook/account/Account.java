/* Stand-in for the Outlook connector's Account. Outlook is not available on these machines, so the connector never hands out an account: there is no public way to make one. */
package com.moyosoft.connector.ms.outlook.account;

public class Account {

    private final String displayName;

    Account(final String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }
}
