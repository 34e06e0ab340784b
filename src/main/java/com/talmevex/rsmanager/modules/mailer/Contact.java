/*
 * Address book entry keyed by its trimmed email address. equals and hashCode both ignore case, so
 * the same address in other capitals is one key in a HashMap; the receiver and download maps of
 * the mailer depend on this. toString shows the name with the address, or the address alone.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.rsmanager.modules.mailer.controlling.MailReceiver;

/**
 * An address book entry. Two contacts are equal when their addresses are equal, ignoring case.
 */
public class Contact extends MailReceiver {

    private final String email;
    private String       firstName;
    private String       lastName;
    private String       distributionList;

    public Contact(String email) {
        // Trimming keeps surrounding spaces from making a separate contact; a null email throws
        // NullPointerException here.
        this.email = email.trim();
    }

    public Contact(String email, String firstName, String lastName, String distributionList) {
        this(email);
        this.firstName = firstName;
        this.lastName = lastName;
        this.distributionList = distributionList;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDistributionList() {
        return distributionList;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Contact && ((Contact) obj).email.equalsIgnoreCase(email);
    }

    @Override
    public int hashCode() {
        // Lower-casing matches equalsIgnoreCase, so contacts that are equal get equal hash codes.
        return email.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // Example: first name "Ann" and no last name gives "Ann <x@y>"; with neither name, the
        // trimmed name is empty and only "x@y" is returned.
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.length() == 0 ? email : name + " <" + email + ">";
    }

}
