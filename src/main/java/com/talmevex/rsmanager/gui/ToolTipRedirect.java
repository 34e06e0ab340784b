/*
 * Replaces Swing's tooltip UI with one shared instance that reports a 1 x 1 size and paints
 * nothing, so tooltips take no visible space.
 */
package com.talmevex.rsmanager.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

public class ToolTipRedirect extends BasicToolTipUI {
	private static final ToolTipRedirect INSTANCE = new ToolTipRedirect();

	public static ComponentUI createUI(JComponent c) {
		return INSTANCE;
	}

	/**
	 * UIManager maps "ToolTipUI" to this class name and the name to the class, then calls the
	 * static createUI, which returns the single instance; only tooltips whose UI is installed
	 * after this call are affected.
	 */
	public static void register() {
		Class<?> cls = INSTANCE.getClass();
		String name = cls.getName();
		UIManager.put("ToolTipUI", name);
		UIManager.put(name, cls);
	}

	/**
	 * The same Dimension object is returned as minimum, preferred and maximum size.
	 */
	private final Dimension size = new Dimension(1, 1);

	private ToolTipRedirect() {
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		return size;
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		return size;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		return size;
	}

	@Override
	protected void installListeners(JComponent c) {
		super.installListeners(c);
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
	}

	@Override
	protected void uninstallListeners(JComponent c) {
		super.uninstallListeners(c);
	}

	@Override
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}
}
