/*
 * Provides one shared, named event queue for the GUI, and killQueue is overridden to do nothing.
 */
package com.talmevex.rsmanager.gui;

import org.appwork.utils.event.queue.Queue;

public class GuiQueue extends Queue {

	private static final GuiQueue INSTANCE = new GuiQueue();

	public static GuiQueue getInstance() {
		return INSTANCE;
	}

	private GuiQueue() {
		super("GuiQueue");
	}

	// this queue is never killed
	public void killQueue() {
	}
}
