/*
 * A horizontal split pane that restores its divider position from the "Interface" JSonStorage and
 * writes every later change back. The key uses the left component's simple class name, so panes
 * with the same left class share one value, and 200 is used when none is stored.
 */
package com.talmevex.rsmanager.gui.toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.appwork.storage.JSonStorage;

public class PersistentSplitPane extends JSplitPane implements PropertyChangeListener {
	private static final long serialVersionUID = 8684998493247883662L;

	private final JComponent  leftComponent;

	public PersistentSplitPane(JComponent leftComponent, ToolbarPanel rightComponent) {
		super(JSplitPane.HORIZONTAL_SPLIT, leftComponent, rightComponent);
		this.leftComponent = leftComponent;

		this.setOneTouchExpandable(true);
		this.setContinuousLayout(true);
		this.setDividerLocation(JSonStorage.getStorage("Interface").get("SPLITPANEL_" + leftComponent.getClass().getSimpleName() + "_POSITION", 200));

		// Registered after the initial setDividerLocation, so the restored value is not written
		// straight back.
		this.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);

	}

	public void propertyChange(PropertyChangeEvent evt) {

		JSonStorage.getStorage("Interface").put("SPLITPANEL_" + this.leftComponent.getClass().getSimpleName() + "_POSITION", (Integer) evt.getNewValue());

	}
}
