/*
 * Moves receivers between the address book list and the receiver list of a dialog, by drag and
 * drop or by clipboard. Export packs the list's current selection into a ContactTransferable.
 * Import accepts only the contact flavor, then asks the dialog whether this handler's list is the
 * book list to choose the direction of the move.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

import org.appwork.utils.logging.Log;

/**
 * Drag and drop, cut, copy and paste of receivers between the two lists of a
 * ContactSelectionDialog. Whatever is dropped or pasted on the address book leaves the receiver
 * list, and the other way round; the dialog's add/remove methods do the move.
 */
public class ContactTransferHandler extends TransferHandler implements DropTargetListener {

    private static final long            serialVersionUID = 4482766125806413431L;
    private final ContactSelectionDialog dialog;
    /**
     * The list this handler serves: its selection is exported, and at import it decides which way
     * the move goes.
     */
    private final JList                  list;

    public ContactTransferHandler(ContactSelectionDialog dialog, JList list) {
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Copy and move are both offered; exportDone is not overridden, so the source list changes
        // only through the dialog at import.
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        ArrayList<MailReceiver> selected = new ArrayList<MailReceiver>();
        // Each selected value is cast to MailReceiver, so the list must hold only receivers.
        for (Object o : list.getSelectedValues()) {
            selected.add((MailReceiver) o);
        }
        return new ContactTransferable(selected);
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        // Import is allowed when any offered flavor equals the contact flavor; an empty array
        // gives false.
        for (DataFlavor flavor : flavors) {
            if (ContactTransferable.contactFlavor.equals(flavor)) { return true; }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean importData(JComponent comp, Transferable t) {
        try {
            // The data is cast to the list type that createTransferable packs under this flavor.
            ArrayList<MailReceiver> receivers = (ArrayList<MailReceiver>) t.getTransferData(ContactTransferable.contactFlavor);
            // Receivers dropped on the book list leave the receiver list; a drop on any other list
            // adds them to it.
            if (dialog.isBookList(list)) {
                dialog.removeReceivers(receivers.toArray());
            } else {
                dialog.addReceivers(receivers.toArray());
            }
            return true;
        } catch (Exception e) {
            Log.exception(e);
            return false;
        }
    }

    /**
     * The DropTargetListener callbacks are empty.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void drop(DropTargetDropEvent dtde) {
    }

}
