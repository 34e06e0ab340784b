/*
 * Frames a SelectionTree in a scroll pane inside a one-line border, with an optional button
 * toolbar underneath.
 */
package com.talmevex.rsmanager.gui.toolbar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class TreePanel extends JPanel {

	private static final long    serialVersionUID = 4473652519782464655L;
	protected final SelectionTree tree;

	protected ButtonToolbar       toolbar;

	protected TreePanel(ButtonToolbar buttonToolbar, SelectionTree tree) {
		this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().darker().darker()));
		this.setLayout(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill]0[shrink,fill]"));
		this.tree = tree;
		final JScrollPane scrollPane = new JScrollPane(tree);
		this.add(scrollPane);

		// With a toolbar the scroll pane draws only a bottom line between tree and toolbar;
		// without one it has no border, leaving just the panel's outer frame.
		if (buttonToolbar != null) {

			this.toolbar = buttonToolbar;
			this.add(this.toolbar, "shrinky");
			scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, this.getBackground().darker().darker()));
		} else {
			scrollPane.setBorder(null);
		}

	}

	public SelectionTree getTree() {
		return this.tree;
	}

}
