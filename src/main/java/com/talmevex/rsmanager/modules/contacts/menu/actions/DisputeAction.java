/*
 * Context-menu action that disputes one contact through ChatManager. It is enabled only for a
 * ChatContact not yet disputed, and actionPerformed checks that again before acting.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class DisputeAction extends LocalizedAction {

	private static final long serialVersionUID6 = 6379515805688158264L;
	/**
	 * Held as Object so any tree node can be passed in; a value that is not a ChatContact just
	 * leaves the action disabled.
	 */
	private Object contact = null;
	public DisputeAction(Object obj) {
		super(TranslationKeys.CONTACTSTREE_MENU_DISPUTE.translate());
		contact=obj;
		try {
			this.putValue(SMALL_ICON, ImageProvider.getImageIcon("warning", 16, 16, true));
		} catch (IOException e) {
		    Log.exception(e);

		}

	}
	@Override
	public boolean isEnabled() {
		if (contact != null && contact instanceof ChatContact) {
			ChatContact chatContact = (ChatContact) contact;
			if (chatContact.isDisputed()) return false;
			else return true;
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The isEnabled check also guards the ChatContact cast below.
		if (!isEnabled()) return;
		ChatManager.getInstance().disputeContact((ChatContact) contact);
		
	}

}
