/*
 * Menu action with a module icon that, when triggered, starts a search in the shared
 * ContactSearchPanel.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.sidebar.ContactSearchPanel;

public class AccountModuleAction extends LocalizedAction {

	private static final long serialVersionUID = -5451171447174155508L;
	public AccountModuleAction() {
		super(TranslationKeys.SIDEBARCONTACTSPANEL_UNFOCUS_SEARCHTEXT.translate());
		try {
			// A missing or unreadable icon is only logged, and the action still works without an
			// icon.
			putValue(SMALL_ICON, ImageProvider.getImageIcon("module_account", 16, 16, true));
		} catch (IOException e) {
			Log.exception(e);
		}	
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ContactSearchPanel.getInstance().search();
	} 

}
