/* Stand-in for the Outlook connector's ContactItem: one address book entry. Outlook is not available here, so none is ever made. */
package com.moyosoft.connector.ms.outlook.contact;

public class ContactItem {

    private final String email, firstName, lastName, distributionList;

    ContactItem(final String email, final String firstName, final String lastName, final String distributionList) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.distributionList = distributionList;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getDistributionList() {
        return this.distributionList;
    }
}
