/*
 * Paste action for the transfer table that forwards to Swing's shared paste action with the stored
 * component as source, so the import is done by that component's transfer handler.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import com.talmevex.rsmanager.modules.transfer.table.TransferTable;

import org.appwork.utils.logging.Log;

public class PasteAction extends com.talmevex.rsmanager.gui.actions.PasteAction {
	private JComponent target;

	private static final long serialVersionUid = 95434337161113372L;

	public PasteAction(JComponent TransferHandlerDest) {
		super(null);
		target = TransferHandlerDest;
	}

	@Override
	public boolean isEnabled() {
		if (target == null) {
			return false;
		}

		// Enabled when the transfer table's handler can import any flavor now on the system
		// clipboard. Any error is logged as a warning and disables the action.
		try {
			DataFlavor[] availFlavor = Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors();
			return TransferTable.getInstance().getTransferHandler().canImport(null, availFlavor);
		} catch (Throwable e) {
			Log.L.warning(e.getMessage());
		}

		return false;
	}

	public void actionPerformed(ActionEvent e) {
		if (target == null) {
			return;
		}
		ActionEvent newAction = new ActionEvent(target, 1001, "paste");
		TransferHandler.getPasteAction().actionPerformed(newAction);
	}
}
