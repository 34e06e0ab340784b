/*
 * A named mail receiver whose members are contacts. Its email value joins all member addresses
 * with "; ", and toString shows a translated label built from the name and the member count.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.Contact;

import java.util.ArrayList;

public class DistributionList extends MailReceiver {
    private String name;
    private ArrayList<Contact> members;
    public DistributionList(String name) {
	this.name=name;
	members=new ArrayList<Contact>();
	
    }
    @Override
    public String toString() {
	return TranslationKeys.DISTRIBUTIONLIST_PREFIX.translate(name,members.size());
    }
    public String getName() {
	return name;
    }
   
    public void addMember(Contact contact) {
	members.add(contact);
	
    }
    /**
     * Returns the live list, so a caller's changes alter this group.
     */
    public ArrayList<Contact> getMembers() {
	return members;
	
    }
    @Override
    public String getEmail() {
	// Two members give "a; b", and no members give an empty string.
	StringBuilder sb=new StringBuilder();
	for (Contact contact : members) {
	    if(sb.length()>0) sb.append("; ");
	    sb.append(contact.getEmail());
	}
	return sb.toString();
    }

}
