package com.talmevex.rsmanager.modules.contacts.menu.actions;

import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class CutAction extends LocalizedAction {

	private static final long serialVersionUID7 = 6116141848770731630L;
	private JComponent component = null;

	public CutAction(JComponent TransferHandlerDest) {
		super("CUTCOPY");
		component = TransferHandlerDest;

	}

	@Override
	public boolean isEnabled() {
		// Without a target component there is nothing to cut from.
		if (component == null)
			return false;

		return TransferHandler.getCutAction().isEnabled();

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (component == null)
			return;
		// Swing's shared cut action works on the event's source, so a new event is built with the
		// component as source.
		ActionEvent newAction = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "cut");
		TransferHandler.getCutAction().actionPerformed(newAction);

	}

}
