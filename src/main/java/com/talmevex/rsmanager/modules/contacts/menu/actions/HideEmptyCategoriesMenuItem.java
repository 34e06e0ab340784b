/*
 * Check box menu item that toggles the hiding of empty contact categories. Its initial state comes
 * from the tree model. It is enabled only while a named category from index 2 upward is empty in
 * the model. A click hands the new state to the model on the GUI queue, where the model stores it
 * and reloads.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.gui.GuiQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;

public class HideEmptyCategoriesMenuItem extends JCheckBoxMenuItem implements ActionListener {

  private static final long serialVersionUID = 2713675483718279042L;

  public HideEmptyCategoriesMenuItem() {
        super(TranslationKeys.CONTACTSTREE_MENU_HIDE_EMPTYCAT.translate());
        this.addActionListener(this);
        this.setSelected(((ContactTreeModel) ContactTree.refreshSelection().getModel()).isHideEmptyCategories());
    }

    @Override
    public boolean isEnabled() {
        try {
            String[] cats = ChatManager.getInstance().getActiveAccount().getApi().getCategories().clone();
            // Indexes 0 and 1 are skipped, so only an empty named category from 2 to 99 enables
            // the item. Any failure, such as no active account, leaves the item disabled.
            for (int index = 2; index < 100; index++) {
                if (cats[index] == null) continue;
                if (((ContactTreeModel) ContactTree.refreshSelection().getModel()).getChildCount(index) == 0) { return true; }

            }
        } catch (Throwable e) {
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        // The model update runs on the GUI queue at high priority, where the model's rebuild also
        // runs.
        GuiQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {
            @Override
            protected Object run() {
                ((ContactTreeModel) ContactTree.refreshSelection().getModel()).setHideEmptyCategories(HideEmptyCategoriesMenuItem.this.isSelected());
                return null;
            }
        });
        
    }
}
