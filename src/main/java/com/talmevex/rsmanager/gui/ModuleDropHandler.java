/*
 * Makes a module's tab a drag target that accepts no data: canImport always returns false.
 * Dragging over it selects that module in the main tabbed pane and, through the superclass, keeps
 * the shared drag flag set.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.gui.toolbar.TabPage;

import java.awt.dnd.DropTargetDragEvent;

import javax.swing.TransferHandler;

public class ModuleDropHandler extends DragStateHandler {

	private static final long serialVersionUID = -7419845675767409428L;
	private TabPage module;

	public ModuleDropHandler(TabPage module) {
		this.module = module;
	}

	public boolean canImport(TransferHandler.TransferSupport info) {
		return false;
	}

	public void dragOver(DropTargetDragEvent dtde) {
		super.dragOver(dtde);
		MainTabbedPane.getInstance().selectModule(module);
	}

}
