package com.talmevex.rsmanager.modules.mailer.controlling;

/**
 * Something a mail can be addressed to: a single contact or a distribution list. Sorted by label.
 */
public abstract class MailReceiver implements Comparable<MailReceiver> {

    public abstract String getEmail();

    public int compareTo(MailReceiver o) {
        return toString().compareToIgnoreCase(o.toString());
    }

}
