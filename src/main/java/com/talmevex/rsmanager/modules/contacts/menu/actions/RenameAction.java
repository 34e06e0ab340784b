/*
 * Menu action that renames a chat contact or a category, chosen by the target's runtime type. It
 * uses an input dialog prefilled with the current name.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class RenameAction extends LocalizedAction{

	private static final long serialVersionUID = 2772760106062040195L;
	private Object target;
	public RenameAction(Object target) {
		super(TranslationKeys.RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_RENAMEACTION_RENAMEACTION.translate());
		this.target = target;
		try {
			putValue(SMALL_ICON, ImageProvider.getImageIcon("edit", 16, 16, true));
		} catch (IOException e) {
			Log.exception(e);
		}	
	}
	

	@Override
	public boolean isEnabled() {

		if (target != null) {
			if (target instanceof ChatContact) {
				return true;
			} else if (target instanceof Integer) {
				// Category index 0 cannot be renamed, the same rule RemoveAction applies.
				if (((Integer)target).intValue() == 0) return false;
				return true;
			}
			
		}
		return false;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) return;
		
		if (target instanceof Integer) {
			Integer catIndex = ((Integer)target);
			ChatConnector acc = ChatManager.getInstance().getActiveAccount();
			// Without an active account there is no category list to rename from, so the action
			// stops.
			if (acc == null) return;
			String[] categories = acc.getApi().getCategories();
			
			// The index is checked again against the current list: with 4 categories, only indices
			// 1 to 3 open the dialog.
			if (categories != null && catIndex < categories.length && catIndex > 0) {

				String newName = Dialog.getInstance().showInputDialog(0, TranslationKeys.RENAMETREEFOLDERACTION_RENAME_NEW_NAME_DIALOG_TITLE.translate(), categories[catIndex]);

				// The dialog's result is passed to renameCategory as it is.
				ChatManager.getInstance().renameCategory(catIndex, newName);
			}
		
		} else if (target instanceof ChatContact) {
			ChatContact contact = (ChatContact) target;
			String newName = Dialog.getInstance().showInputDialog(0, TranslationKeys.RENAMETREEFOLDERACTION_RENAME_NEW_NAME_DIALOG_TITLE.translate(), contact.getUsername());
			// The contact is renamed through ChatManager with whatever the dialog returned.
			ChatManager.getInstance().renameContact(contact, newName);
		}
	}

}
