/*
 * Toggles hiding offline contacts in the contact tree. The checkbox starts from the tree model's
 * setting and is enabled only while some contact is online. Choosing it queues a call that passes
 * the new state to the model, which stores the setting and reloads the tree.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.gui.GuiQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;

public class HideOfflineMenuItem extends JCheckBoxMenuItem implements ActionListener {
    
    private static final long serialVersionUID = 8803299614199877242L;

    public HideOfflineMenuItem() {
        super(TranslationKeys.CONTACTSTREE_MENU_HIDE_OFFLINE.translate());
        this.addActionListener(this);
        // The checkbox starts from the model's current setting.
        this.setSelected(((ContactTreeModel) ContactTree.refreshSelection().getModel()).isFilterOffline());
    }

    @Override
    public boolean isEnabled() {
        try {
           ArrayList<ChatContact> all= ChatManager.getInstance().getContacts();
           // Iterates a clone, so changes to the manager's list during the loop cannot affect it.
           for(ChatContact contact:(ArrayList<ChatContact>)all.clone()){
               if(contact.isOnline()){
                   return true;
                   
               }
           }
        } catch (Throwable e) {}
        // Reached when no contact is online or any call above throws.
        return false;
    }
    public void actionPerformed(ActionEvent e) {
        // Runs on the GuiQueue without waiting, so the menu action returns before the tree
        // reloads.
        GuiQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {
            // The checkbox state is read when the queued action runs, not at the moment of the
            // click.
            @Override
            protected Object run() {
                ((ContactTreeModel) ContactTree.refreshSelection().getModel()).setFilterOffline(HideOfflineMenuItem.this.isSelected());
                return null;
            }
        });
    }
}
