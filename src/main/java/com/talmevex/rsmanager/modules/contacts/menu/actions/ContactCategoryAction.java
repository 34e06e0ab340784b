/*
 * Menu action that moves a chat contact into one category and is labelled with that category's
 * name from the active account's list.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.event.ActionEvent;

import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class ContactCategoryAction extends LocalizedAction {

	private static final long serialVersionUID = -8165622317128827033L;
	private ChatContact contact;
	private Integer category;
	
	public ContactCategoryAction(ChatContact contact, Integer category) {
		// The category must be non-null and a valid index into the active account's category
		// array, or construction throws.
		super(ChatManager.getInstance().getActiveAccount().getApi().getCategories()[category]);
		this.contact = contact;
		this.category = category;
	}


	@Override
	public boolean isEnabled() {
		// Enabled only when contact and category are both set and the contact's category is not
		// the target one; every other path returns false.
		if (contact != null && category != null) {
			if (contact.getCategory() != category) {
				return true;
			} else {
				if (ChatManager.getInstance().getActiveAccount().getApi().getCategories()[category] == null) {
					return false;
				}
			}	
		}
		return false;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) return;
		ChatManager.getInstance().setContactCategory(contact, category);
	}

}
