package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class PasteAction extends LocalizedAction {

	private static final long serialVersionUID8 = 6116141848770731630L;
	private JComponent component = null;

	public PasteAction( JComponent TransferHandlerDest) {
		super("PASTE");
		component = TransferHandlerDest;

	}

	@Override
	public boolean isEnabled() {
		if (component == null)
			return false;

		return TransferHandler.getCutAction().isEnabled();

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (component == null)
			return;
		// As in CutAction, the shared paste action uses the event source as its target, so the
		// incoming event is replaced.
		ActionEvent newAction = new ActionEvent(this.component, ActionEvent.ACTION_PERFORMED, "paste");
		TransferHandler.getPasteAction().actionPerformed(newAction);

	}

}
