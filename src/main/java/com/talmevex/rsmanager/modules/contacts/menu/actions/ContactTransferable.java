/*
 * Wraps one ChatContact for Swing drag-and-drop and clipboard transfer. The contact itself is
 * offered under FLAVOR and a removal flag under RemoveMEDataFlavor.REMOVEME; the flag starts true
 * and setRemove changes it before a receiver reads it.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.modules.chat.ChatContact;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.appwork.utils.RemoveMEDataFlavor;

public class ContactTransferable implements Transferable {
    public static final DataFlavor FLAVOR=new DataFlavor(ContactTransferable.class, ContactTransferable.class.getName());   
    private ChatContact contact =null;
    private boolean remove=true;
    /**
     * REMOVEME comes first. getTransferDataFlavors returns a clone of this shared array, so
     * callers cannot change it.
     */
    private static DataFlavor[] flavors = {RemoveMEDataFlavor.REMOVEME,ContactTransferable.FLAVOR   };
    private static DataFlavor[] NO_FLAVORS = new DataFlavor[] { };
    
    
    public ContactTransferable(ChatContact contact) {
	super();
	this.contact = contact;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	if(flavor==null)throw new UnsupportedFlavorException(null);
	// With no contact nothing is offered: this throws, and getTransferDataFlavors returns the
	// empty array.
	if(contact==null)throw new IOException("data not available");
	if (flavor.equals(FLAVOR))return contact;
	// The flag comes back boxed as a Boolean.
	if (flavor.equals(RemoveMEDataFlavor.REMOVEME))return remove;
	throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
	if(contact!=null)return flavors.clone();
	return NO_FLAVORS;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
	if (flavor.equals(FLAVOR)&&(contact!=null))return true;
	if (flavor.equals(RemoveMEDataFlavor.REMOVEME))return true;
	return false;
    }

    public void setRemove(boolean remove) {
	this.remove = remove;
    }

}
