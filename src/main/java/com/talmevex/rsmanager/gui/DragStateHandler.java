/*
 * Keeps one process-wide drag flag that all instances share through static fields. Drop-target
 * callbacks and the end of a Swing export switch it on or off, and isDragging reads it with a
 * short grace period.
 */
package com.talmevex.rsmanager.gui;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DragStateHandler extends TransferHandler implements DropTargetListener {
	private static final long serialVersionUID = -4874764930405664164L;

	private static boolean dragActive = false;

	private static long dragStartTime = 0;

	public static void setDragging(boolean dragging) {
		if (dragging) {
			dragActive = true;
			// dragOver also calls this, so the value holds the time of the latest drag event, not
			// the start of the drag.
			dragStartTime = System.currentTimeMillis();
		} else {
			dragActive = false;
		}

	}

	public DragStateHandler() {
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		setDragging(true);
	}

	public void dragExit(DropTargetEvent dte) {
		setDragging(false);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		setDragging(true);
	}

	public void drop(DropTargetDropEvent dtde) {
		setDragging(false);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		setDragging(false);
		super.exportDone(source, data, action);
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public static boolean isDragging() {

		// still counts as dragging for 200 ms after the last drag event
		if (!dragActive) {
			// Example: last dragOver at 1000 ms and drop at 1100 ms; a check at 1150 ms gives 150
			// < 200 and returns true, and a check at 1250 ms returns false.
			if (Math.abs(System.currentTimeMillis() - dragStartTime) < 200l) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}
