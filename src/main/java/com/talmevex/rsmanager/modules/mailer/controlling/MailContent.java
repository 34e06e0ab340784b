/*
 * Mutable pair of a mail subject and body, used as the content argument of
 * RecipientGroups.queueMail; neither field is checked for null.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

public class MailContent {
    private String subject;
    private String body;

    public MailContent(String subject, String body) {
	super();
	this.subject = subject;
	this.body = body;
    }

    public String getSubject() {
	return subject;
    }

    public void setSubject(String subject) {
	this.subject = subject;
    }

    public String getBody() {
	return body;
    }

    public void setBody(String body) {
	this.body = body;
    }
}
