/*
 * Stacks a growing top component, an optional scrolled InfoPanel and an optional toolbar in one
 * column, drawing dark lines so the parts read as one framed block.
 */
package com.talmevex.rsmanager.gui.toolbar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ToolbarPanel extends JPanel {

	private static final long   serialVersionUID = 8330427931776799238L;
	private JScrollPane         scrollPane;

	/**
	 * height is a MigLayout constraint fragment appended to the scroll pane's constraints.
	 */
	public ToolbarPanel(final String height, JComponent top, InfoPanel content, ToolBar toolbar) {

		if (content != null) {
			this.setLayout(new MigLayout("ins 0,wrap 1", "[fill,grow]", "[grow,fill]0[]0[]"));
			this.add(top);

			// hidemode 3 gives the hidden scroll pane no space, which setScrollVisible relies on.
			this.add((this.scrollPane = new JScrollPane(content)), "gaptop 5,hidemode 3," + height);

			if (toolbar != null) {
				this.add(toolbar, "growx,pushx");
				toolbar.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, this.getBackground().darker().darker()));
			}
			this.scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().darker().darker()));

		} else {
			this.setLayout(new MigLayout("ins 0,wrap 1", "[fill,grow]", "[grow,fill]0[]"));
			this.add(top);
			if (toolbar != null) {
				// Without an info panel, the top component's own border is removed when a toolbar
				// follows.
				top.setBorder(null);

				this.add(toolbar, "growx,pushx");
				toolbar.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, this.getBackground().darker().darker()));
			}

		}
	}

	public void setScrollVisible(boolean b) {
		// Panels built without content have no scroll pane, so this does nothing.
		if (this.scrollPane == null) { return; }
		this.scrollPane.setVisible(b);
		this.doLayout();
	}
}
