/*
 * Carries a snapshot of mail receivers through drag and drop or the clipboard in three flavors:
 * the receiver list, plain text of their addresses, and a REMOVEME flag holding removeOnDrop. The
 * constructor copies the given list. A null or empty list means no data: no flavors are offered,
 * none is supported, and getTransferData throws IOException. setRemoveOnDrop must be called before
 * the data is read for the flag to reach the receiving side.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import org.appwork.utils.ClipboardUtils;
import org.appwork.utils.RemoveMEDataFlavor;

public class ContactTransferable implements Transferable {
    private ArrayList<MailReceiver> contacts = null;
    private boolean                 removeOnDrop = false;

    public static DataFlavor        contactFlavor;


    private static DataFlavor[]     supportedFlavors;
    static {
	contactFlavor = new DataFlavor(ContactTransferable.class, ContactTransferable.class.getName());

	supportedFlavors = new DataFlavor[] { ContactTransferable.contactFlavor, ClipboardUtils.stringFlavor, RemoveMEDataFlavor.REMOVEME };
    }

    public ContactTransferable(ArrayList<MailReceiver> nodes) {
	if (nodes == null) return;
	this.contacts = new ArrayList<MailReceiver>(nodes);

    }

    public void setRemoveOnDrop(boolean remove) {
	this.removeOnDrop = remove;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	if (contacts == null || (contacts.size() == 0)) { throw new IOException("data not available"); }
	if (flavor == null) { throw new UnsupportedFlavorException(null); }
	if (flavor.equals(RemoveMEDataFlavor.REMOVEME)) { return removeOnDrop; }
	// Returns a shallow clone, so the caller cannot change this transferable's list.
	if (flavor.equals(ContactTransferable.contactFlavor)) return contacts.clone();
	if (flavor.equals(ClipboardUtils.stringFlavor)) { return toPlainText(); }
	throw new UnsupportedFlavorException(flavor);

    }

    /**
     * Joins addresses with CRLF; for example, receivers with addresses a and b give a, CRLF, b
     * with no trailing break.
     */
    private Object toPlainText() {
	StringBuilder sb = new StringBuilder("");
	for (MailReceiver node : contacts) {
	    if (sb.length() > 0) sb.append("\r\n");

	    sb.append(node.getEmail());
	}
	return sb.toString();
    }

    public DataFlavor[] getTransferDataFlavors() {
	if (contacts == null || (contacts.size() == 0)) return new DataFlavor[0];

	// Cloning keeps callers from altering the shared static array.
	return ContactTransferable.supportedFlavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
	if (contacts == null || (contacts.size() == 0)) return false;
	if (flavor.equals(RemoveMEDataFlavor.REMOVEME)) return true;
	if (flavor.equals(ContactTransferable.contactFlavor)) return true;
	if (flavor.equals(ClipboardUtils.stringFlavor)) return true;
	return false;

    }

}
