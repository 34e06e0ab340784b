/*
 * Base for a tab's content page that tracks whether it is active; activate and deactivate are
 * final and set the flag before calling the onActivate or onDeactivate hook, so a hook already
 * sees the new isActive value.
 */
package com.talmevex.rsmanager.gui.toolbar;

import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class TabPage extends JPanel {
	private static final long serialVersionUID = 1641550817966417197L;

	private boolean           active           = false;

	public boolean isActive() {
		return this.active;
	}

	abstract public ImageIcon getIcon() throws IOException;

	abstract public String getTitle();

	final public void deactivate() {

		this.active = false;
		this.onDeactivate();

	}

	final public void activate() {

		this.active = true;
		this.onActivate();
	}

	public void onActivate() {

	}

	public void onDeactivate() {

	}

}
