/*
 * Sidebar action that asks for a recipient and a message in AddContactDialog and, once confirmed,
 * sends the message off the UI thread through AppQueue. The entered id is classified in a fixed
 * order: a parsable file link, a decimal account number that fits an int, a 32-character uppercase
 * hex user id, and finally an alias. If the alias send reports failure, a SearchDialog2 is opened
 * with the id.
 */
package com.talmevex.rsmanager.modules.sidebar;

import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.contacts.search.SearchDialog2;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.Regex;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class AddContactAction extends AbstractAction {

    private static final long serialVersionUID = -1340237893997706003L;

    public AddContactAction() {

         this.putValue(SHORT_DESCRIPTION, TranslationKeys.CONTACTSTREE_MENU_ADDCONTACT.translate());
        // A failed icon load is only logged, so the action still works with its description alone.
        try{
            this.putValue(SMALL_ICON, ImageProvider.getImageIcon("module_account_new", 16, 16,true));
        } catch (IOException e) {
            Log.exception(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {

        final AddContactDialog dialog = new AddContactDialog();
        Dialog.getInstance().showDialog(dialog);
        // Anything but an OK return, such as cancel or close, ends here without queuing work.
        if (!Dialog.isOK(dialog.getReturnmask())) return;
        AppQueue.getInstance().addAsynch(new QueueAction<Void,

        RuntimeException>() {

            @Override
            protected Void run() throws RuntimeException {
                String id = dialog.getId().trim();
                ArrayList<FileInfo> links = FileInfo.parseUrls(id);
                if (links != null && links.size() > 0)
                {
                    ChatManager.getInstance().sendFileToContact(links.get(0), dialog.getMessage());
                }
                else if (new Regex(id, "^\\d+$").matches() && isInteger(id))
                {
                    ChatManager.getInstance().sendMessageToAccount(Integer.parseInt(id), dialog.getMessage());
                }
                else if (new Regex(id, "^[0-9A-F]{32}$").matches())
                {
                    ChatManager.getInstance().sendMessageToUser(id, dialog.getMessage());
                }
                else if (!ChatManager.getInstance().sendMessageToAlias(id, dialog.getMessage()))
                {
                    // No contact found
                    Dialog.getInstance().showDialog(new SearchDialog2(id));

                }

                return null;
            }

        });
    }

    private boolean isInteger(String integer) {
        try {
        	 Integer.parseInt(integer);
        	 return true;
        } catch (Throwable e) {
        	   return false;
        }


    }

}
