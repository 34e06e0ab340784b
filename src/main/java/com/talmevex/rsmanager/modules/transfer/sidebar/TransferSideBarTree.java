/*
 * A SelectionTree over its own TransferSideBarTreeModel, with the context-menu listener attached
 * and dragging enabled so rows can start drags.
 */
package com.talmevex.rsmanager.modules.transfer.sidebar;

import com.talmevex.rsmanager.gui.toolbar.SelectionTree;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.TransferHandler;

/**
 * This is the Tree in the SideBarTransfer for the 
 * TransferSideBar
 *
 */
public class TransferSideBarTree extends SelectionTree {
	
	private static final long serialVersionUID = -5081855211724573514L;

	public TransferSideBarTree() {
		super(new TransferSideBarTreeModel());
		this.addMouseListener(new TransferTreeMouseListener(this));
		this.setDragEnabled(true);
	}
	
	@Override
	public boolean onPaste(KeyEvent evt) {
		ActionEvent newAction = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "paste");
		TransferHandler.getPasteAction().actionPerformed(newAction);
		return true;
	}
	
}
