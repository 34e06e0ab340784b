/*
 * Lets the contact tree move a contact to another category by drag and drop or by paste.
 * createTransferable wraps the tree's selected contact node. canImport and importData both read
 * the contact back through ContactTransferable.FLAVOR and find the target category with
 * getDropCategory. importData then performs the move with a ContactCategoryAction. MOVE is the
 * only source action offered.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.gui.DragStateHandler;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;

public class ContactTransferHandler extends DragStateHandler {
    private static final long serialVersionUID = -5978798821983585722L;
    /**
     * Tree this handler serves; it supplies the selected contact for export and the selected
     * category when pasting.
     */
    private ContactTree       tree             = null;

    public ContactTransferHandler(ContactTree tree) {
        this.tree = tree;
    }

    /**
     * Accepts only when the data is a contact, the target resolves to a category, and that
     * category differs from the contact's current one, so dropping onto its own category is
     * refused. Any failure while reading the data is printed and treated as a refusal.
     */
    public boolean canImport(TransferHandler.TransferSupport info) {
        if (info.isDataFlavorSupported(ContactTransferable.FLAVOR)) {
            try {
                ChatContact contact = (ChatContact) info.getTransferable().getTransferData(ContactTransferable.FLAVOR);
                if (contact == null) return false;
                Integer cat = getDropCategory(info);
                if (cat == null) return false;
                if (cat == contact.getCategory()) return false;
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * For a drop, the target is the last node of the drop path, and it counts only if it is an
     * Integer category node. A drop onto a contact row or onto empty space gives null. For a
     * paste, the tree's selected category node is used.
     */
    public Integer getDropCategory(TransferHandler.TransferSupport info) {
        if (info.isDrop()) {
            JTree.DropLocation dropLocation = (javax.swing.JTree.DropLocation) info.getDropLocation();
            TreePath path = dropLocation.getPath();
            if (path == null) return null;
            Object ret = path.getLastPathComponent();
            if (ret == null || !(ret instanceof Integer)) return null;
            return (Integer) ret;
        } else {// paste
            return (Integer) tree.getSelectedNode(Integer.class);
        }

    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.MOVE;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        super.exportDone(source, data, action);
        if (data == null) return;
        if (data instanceof ExplorerTransferable) {
            ((ContactTransferable) data).setRemove(true);
        }
    }

    @Override
    protected Transferable createTransferable(JComponent c1) {
        // Wraps the selected contact node; if the contact read back later is null, canImport
        // refuses the transfer.
        ChatContact contact = (ChatContact) tree.getSelectedNode(ChatContact.class);
        return new ContactTransferable(contact);
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {

        // The category is resolved first, so a drop outside a category node is rejected before any
        // data is read.
        Integer category = getDropCategory(info);

        if (category == null) return false;
        if (info.isDataFlavorSupported(ContactTransferable.FLAVOR)) {
            try {
                ChatContact contact = (ChatContact) info.getTransferable().getTransferData(ContactTransferable.FLAVOR);
                // The move itself is delegated to ContactCategoryAction, which is called directly
                // with a null event.
                new ContactCategoryAction(contact, category).actionPerformed(null);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
