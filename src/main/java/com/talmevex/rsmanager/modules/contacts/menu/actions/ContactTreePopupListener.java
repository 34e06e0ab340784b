/*
 * Opens context menus on the contact tree when the mouse is released with the popup trigger or the
 * right button. A click on a row first makes that row the only selection, unless it is already
 * selected, and then builds a menu for the clicked node. Contacts get move-to-category and notify
 * items, contacts and categories get rename and remove, and contacts also get dispute. The shared
 * general items always follow. A click outside any row clears the selection and shows only the
 * general items.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class ContactTreePopupListener implements MouseListener {

    private final ContactTree contactsTree;

    public ContactTreePopupListener(ContactTree contactsTree) {
        this.contactsTree = contactsTree;

    }

    /**
     * General items appended at the end of every menu, after any node-specific ones.
     */
    private void addMenuItems(JPopupMenu popup) {
        popup.add(new AddContactAction());
        popup.add(new AccountModuleAction());
       
        popup.add(new RenameFolderAction());
        popup.addSeparator();
        popup.add(new HideOfflineMenuItem());
        popup.add(new HideEmptyCategoriesMenuItem());
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        JPopupMenu popup = null;
        // Both checks are needed because the popup trigger is reported on press on some platforms
        // and on release on others; the right-button check covers release where the trigger came
        // on press.
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            // getRowForLocation gives -1 outside any row, and then no path is found for it either.
            int row = contactsTree.getRowForLocation(e.getX(), e.getY());

            Object obj = null;
            if(contactsTree.getPathForRow(row)!=null){
             obj = contactsTree.getPathForRow(row).getLastPathComponent();   
            }
           
            if ( obj == null || row == -1) {
                contactsTree.clearSelection();
                popup = createBackgroundMenu(e);
                popup.show(contactsTree, e.getPoint().x, e.getPoint().y);
                return;
            }
            // clicked in the List. Mark it if it is not selected yet
            if (!contactsTree.isRowSelected(row)) {
                contactsTree.clearSelection();
                contactsTree.setSelectionRow(row);
            }

            // create popup menu
            popup = createContactMenu(e, obj);
            // show the popup menu
            popup.show(contactsTree, e.getPoint().x, e.getPoint().y);
        }
    }

    private JPopupMenu createContactMenu(MouseEvent e, Object obj) {
        JPopupMenu popup = new JPopupMenu();
   // Only contact nodes get the move submenu and the notify item.
   if(obj instanceof ChatContact){
       popup.add(createMoveMenu((ChatContact)obj));
       popup.add(new NotifyContactAction(obj));
   }
        // Rename and remove apply to both category and contact nodes.
        if (obj instanceof Integer || obj instanceof ChatContact) {

        popup.add(new RenameAction(obj));
        popup.add(new RemoveAction(obj, false));
        }
        if (obj instanceof ChatContact) {
            popup.add(new DisputeAction(obj));
        }
        popup.addSeparator();
        addMenuItems(popup);
        return popup;
    }

    private JMenuItem createMoveMenu(ChatContact con) {
        // Submenu titled with the contact's username; if the icon fails to load, the failure is
        // logged and the menu is shown without an icon.
        JMenu popup2 = new JMenu(TranslationKeys.CONTACTSTREE_MENU_MOVECONTACT.translate(con.getUsername()));

        try {
            popup2.setIcon(ImageProvider.getImageIcon("contact_map", 16, 16, true));

        } catch (IOException e) {
            Log.exception(e);
        }
        
        // One ContactCategoryAction for each category the active account reports as used.
        ArrayList<Integer> cats = ChatManager.getInstance().getActiveAccount().getApi().getUsedCategories();
        for (Integer cat : cats) {
            popup2.add(new ContactCategoryAction(con, cat));
        }
        return popup2;

    }

    private JPopupMenu createBackgroundMenu(MouseEvent e) {
        JPopupMenu popup = new JPopupMenu();
        addMenuItems(popup);
        return popup;
    }

}
