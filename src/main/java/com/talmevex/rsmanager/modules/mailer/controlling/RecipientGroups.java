package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.rsmanager.modules.mailer.Contact;

import java.util.ArrayList;

/**
 * Supplies the groups and contacts a mail can be sent to, and accepts mails for the send queue.
 */
public interface RecipientGroups {
    /**
     * Returns a list of all groups the programm is working with
     * 
     * @return A list of all groups
     */
    public ArrayList<DisplayItem> getGroups();

    /**
     * Returns all receivers for grouping
     */
    public ArrayList<Contact> getContacts();

    /**
     * Adds a new content to the mail sending queue.
     * 
     * @param group
     *            The receiver group
     * @param content
     *            The mor specific mails (like body and subject)
     * @param additional
     *            additional recipient (like bcc or cc)
     */

    public void queueMail(DisplayItem group, MailContent content, boolean isCC, String... additional);

}
