package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class AddContactAction extends LocalizedAction {

	private static final long serialVersionUID5 = -5451171447174155508L;

	public AddContactAction() {
		super(TranslationKeys.CONTACTSTREE_MENU_ADDCONTACT.translate());
		
		// A missing icon is only logged, and the action still works without it.
		try {
			this.putValue(SMALL_ICON, ImageProvider.getImageIcon("module_account_new", 16, 16, true));
		} catch (IOException e) {
			 Log.exception(e);
			
		}

	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Hands off to the side bar's AddContactAction. The incoming event is not passed on, so that action
		// receives null.
		new com.talmevex.rsmanager.modules.sidebar.AddContactAction().actionPerformed(null);
		
	}

}
