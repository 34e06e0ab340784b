/*
 * Menu action that asks the user for a name and creates a new contact category through
 * ChatManager. It is enabled only while there is an active account whose API reports a free
 * category slot, and actionPerformed checks that again before showing the input dialog.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class RenameFolderAction extends LocalizedAction {



	private static final long serialVersionUID4 = 6686857529846856848L;

	public RenameFolderAction() {
		super(TranslationKeys.CONTACTSTREE_MENU_ADDCATEGORY.translate());

		try {
			this.putValue(SMALL_ICON, ImageProvider.getImageIcon("folder-new", 16, 16, true));
		} catch (IOException e) {
	            Log.exception(e);
			
		}

	}
	
	public boolean isEnabled() {
		ChatConnector acc=ChatManager.getInstance().getActiveAccount();
		if (acc==null) return false;
		int nextFree=acc.getApi().findFreeCategory();
		// findFreeCategory returning -1 means no category is free, which disables the action.
		if (nextFree==-1) return false;
		
		return true;
	}

	 @Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) return;
		String newName = Dialog.getInstance().showInputDialog(0, TranslationKeys.RENAMETREEFOLDERACTION_RENAME_NEW_NAME_DIALOG_TITLE.translate(), null);       
		// The text from the dialog is passed on unchanged, with no checks here.
		ChatManager.getInstance().createCategory(newName);
		
	}

}
