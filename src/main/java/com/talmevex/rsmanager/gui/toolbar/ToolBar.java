/*
 * Lays out action buttons in a row, each fixed at 24 by 24 pixels.
 */
package com.talmevex.rsmanager.gui.toolbar;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ToolBar extends JPanel {

	private static final long serialVersionUID = 5422395926181365792L;

	public ToolBar() {

		super(new MigLayout("ins 0 3 0 2", "[]", "[]"));
	}

	public JButton addButton(final AbstractAction action) {

		final JButton button = createButton(action);
		super.add(button, "width 24!, height 24!, gaptop 1, gapbottom 1");
		return button;

	}

	public JButton createButton(final AbstractAction action) {
		final JButton button = new JButton(action);
		// The tooltip is the action's SHORT_DESCRIPTION turned into text; an action without one
		// gets the tooltip "null".
		button.setToolTipText(action.getValue(AbstractAction.SHORT_DESCRIPTION) + "");
		return button;
	}

}
