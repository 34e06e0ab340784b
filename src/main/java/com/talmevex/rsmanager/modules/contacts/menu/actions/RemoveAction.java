/*
 * Menu action that removes either a chat contact or a whole category, chosen by the runtime type
 * of the target. A confirmation dialog comes first unless forced is set.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class RemoveAction extends LocalizedAction {

	private static final long serialVersionUID = -7746015953161578986L;
	private Object target = null;
	private boolean forced = false;
	
	public RemoveAction(Object target, boolean forced) {
		// The label is picked by type: the address book text for a ChatContact, the category text
		// for anything else.
		super((target instanceof ChatContact) ? TranslationKeys.CONTACTSSELECTIONDIALOG_REMOVEFROMADRESSBOOK.translate() : TranslationKeys.REMOVEACTION_ARCHIVELIST.translate());
		this.target = target;
		this.forced = forced;
		try {
			putValue(SMALL_ICON, ImageProvider.getImageIcon("delete", 16, 16, true));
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
				// An Integer target is a category index, and index 0 can never be removed.
				if (((Integer)target).intValue() == 0) return false;
				return true;
			}
			
		}
		return false;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled()) return;
		if (target instanceof ChatContact) {		
			if (forced || Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.CONTACTSTREE_POPUP_RLY_REMOVE_CONTACT.translate(((ChatContact)target).getUsername())))) {
				ChatManager.getInstance().removeContact((ChatContact) target);
			}
		} else if(target instanceof Integer) {
			// The confirmation names the category by looking up the index in the active account's
			// category list; clearCategory is then called with the same index.
			if (forced || Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.CONTACTSTREE_POPUP_RLY_REMOVE_CATEGORY.translate(ChatManager.getInstance().getActiveAccount().getApi().getCategories()[((Integer)target).intValue()])))) {
				ChatManager.getInstance().clearCategory(((Integer)target).intValue());
			}
		}
	}

}
