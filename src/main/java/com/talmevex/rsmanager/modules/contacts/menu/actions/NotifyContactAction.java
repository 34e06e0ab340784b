/*
 * Menu action that notifies a chat contact at most once per hour, measured from the contact's last
 * notify time.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.formatter.TimeFormatter;
import org.appwork.utils.logging.Log;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class NotifyContactAction extends LocalizedAction {

	private static final long serialVersionUID = -5451171447174155508L;
	private Object target = null;
	
	public NotifyContactAction(Object target) {
		super(TranslationKeys.CONTACTSTREE_MENU_NOTIFY.translate());
		this.target = target;
		try {
			putValue(SMALL_ICON, ImageProvider.getImageIcon("mail-message-new", 16, 16, true));
		} catch (IOException e) {
			Log.exception(e);
		}
		if (target != null) {
			if (target instanceof ChatContact) {
				ChatContact contact = (ChatContact) target;
				long wait = System.currentTimeMillis() - contact.getLastNotifyTime();
				// a contact can be notified once per hour; show the remaining time
				if (wait < 3600000L) {		
				// Example: a contact last notified 20 minutes ago gives wait = 1,200,000 ms, so
				// the label gets the remaining 2,400,000 ms formatted by TimeFormatter.
				putValue(NAME, TranslationKeys.CONTACTSTREE_MENU_NOTIFY.translate()+" ("+TimeFormatter.formatMilliSeconds(3600000L-wait, 0)+")");
				}
				
			}
		}
	}

	@Override
	public boolean isEnabled() {

		if (target != null) {
			if (target instanceof ChatContact) {
				ChatContact contact = (ChatContact) target;
				// Enabled only for a ChatContact target more than 3,600,000 ms (one hour) after
				// its last notification; a null target or any other type is disabled.
				if (System.currentTimeMillis() - contact.getLastNotifyTime() > 3600000L) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Rechecks the hour limit at click time, so an action built earlier cannot notify within
		// the hour.
		if (!isEnabled()) return;
		ChatManager.getInstance().notifyContact((ChatContact) target);
	}

}
