/*
 * Base JTree for the side trees, with single selection, a hidden root and fixed 20 px rows;
 * selection and drop target are painted as full-width bands over the rendered rows. A double click
 * toggles the row under the mouse through its own listener, and suppressClick, set on every expand
 * or collapse, makes the next press do nothing. Delete, and Backspace, X, C or V with Ctrl or
 * Meta, go to the onDelete, onCut, onCopy and onPaste hooks, which return false here for
 * subclasses to override.
 */
package com.talmevex.rsmanager.gui.toolbar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.appwork.utils.logging.Log;

import com.talmevex.lookandfeel.ColorKeys;

public class SelectionTree extends JTree {
	private static final long  serialVersionUID = -5081855211724573514L;
	private static final Color selectionColor   = ColorKeys.getColor(ColorKeys.HIGHLIGHT, 30);
	/**
	 * Set by the expansion listener and cleared by the next mouse press, so a press that follows
	 * an expand or collapse cannot toggle the row back.
	 */
	private boolean            suppressClick    = false;
	private Color              dropColor        = new Color(0, 0, 0, 60);

	public SelectionTree(final TreeModel instance) {
		super(instance);
		// Large-model mode relies on the fixed row height set below.
		this.setLargeModel(true);
		this.setRootVisible(false);
		this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		this.setRowHeight(20);

		// With DropMode.ON the drop location is a node, whose row paintComponent shades with
		// dropColor.
		this.setDropMode(DropMode.ON);
		this.setExpandsSelectedPaths(true);
		// The mouse listener below toggles on a double click itself, so JTree's own toggle stays off.
		this.setToggleClickCount(0);
		this.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				SelectionTree.this.repaintSelection();

			}
		});
		this.addTreeExpansionListener(new TreeExpansionListener() {

			public void treeCollapsed(TreeExpansionEvent event) {
				SelectionTree.this.repaintSelection();
				SelectionTree.this.suppressClick = true;
			}

			public void treeExpanded(TreeExpansionEvent event) {
				SelectionTree.this.repaintSelection();
				SelectionTree.this.suppressClick = true;
			}

		});

		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (SelectionTree.this.suppressClick) {
					SelectionTree.this.suppressClick = false;
					return;
				}
				// Closest row, so a double click beside or below the last node still toggles the
				// nearest row.
				final int row = SelectionTree.this.getClosestRowForLocation(e.getX(), e.getY());
				if ((e.getClickCount() == 2)) {

					if (SelectionTree.this.isCollapsed(row)) {
						SelectionTree.this.expandRow(row);
					} else {
						SelectionTree.this.collapseRow(row);

					}

				}
				SelectionTree.this.suppressClick = false;

			}

		});

	}

	public Color getDropColor() {
		return this.dropColor;
	}

	public boolean onCopy(KeyEvent evt) {
		return false;
	}

	public boolean onCut(KeyEvent evt) {
		return false;
	}

	public boolean onDelete(KeyEvent evt) {
		return false;
	}

	public boolean onPaste(KeyEvent evt) {
		return false;
	}

	@Override
	public void paintComponent(Graphics g) {
		try {

			// Bands are drawn after the normal rendering and span from x 0 to the full width,
			// covering the indent; any exception is logged so a paint failure does not propagate.
			super.paintComponent(g);
			if (g == null) { return; }
			final int[] sr = this.getSelectionRows();
			if (sr != null) {
				for (final int row : sr) {
					final Rectangle selectedRowBounds = this.getRowBounds(row);
					if (selectedRowBounds != null) {

						final Graphics2D graphics2 = (Graphics2D) g;
						graphics2.setColor(SelectionTree.selectionColor);

						graphics2.fill(new Rectangle2D.Float(0, (int) selectedRowBounds.getY(), this.getWidth(), (int) selectedRowBounds.getHeight()));
					}
				}

			}

			final JTree.DropLocation dl = this.getDropLocation();
			if (dl != null) {
				// A drop path whose row is not visible gives row -1, for which getRowBounds
				// returns null, so nothing is drawn.
				final Rectangle selectedRowBounds = this.getRowBounds(this.getRowForPath(dl.getPath()));

				if (selectedRowBounds != null) {
					final Graphics2D graphics2 = (Graphics2D) g;
					graphics2.setColor(this.dropColor);
					graphics2.fill(new Rectangle2D.Float(0, (int) selectedRowBounds.getY(), this.getWidth(), (int) selectedRowBounds.getHeight()));
				}
			}
		} catch (final Exception e) {

			Log.exception(e);
		}
	}

	private void repaintSelection() {

		this.repaint();

	}

	@Override
	protected boolean processKeyBinding(KeyStroke stroke, KeyEvent evt, int condition, boolean pressed) {

		// Key releases and ancestor-level bindings go straight to JTree. For the shortcuts below,
		// the hook's result is returned without calling super, so JTree's own bindings for them
		// never run; Backspace counts only with Ctrl or Meta, while Delete counts with or without
		// modifiers.
		if (!pressed || (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)) { return super.processKeyBinding(stroke, evt, condition, pressed); }
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
			if (evt.isControlDown() || evt.isMetaDown()) { return this.onDelete(evt); }
			break;

		case KeyEvent.VK_X:
			if (evt.isControlDown() || evt.isMetaDown()) { return this.onCut(evt); }
			break;
		case KeyEvent.VK_C:
			if (evt.isControlDown() || evt.isMetaDown()) { return this.onCopy(evt); }
			break;
		case KeyEvent.VK_V:
			if (evt.isControlDown() || evt.isMetaDown()) { return this.onPaste(evt); }
			break;
		case KeyEvent.VK_DELETE:

			return this.onDelete(evt);

		}

		return super.processKeyBinding(stroke, evt, condition, pressed);
	}

	@Override
	public void processMouseEvent(MouseEvent event) {
		super.processMouseEvent(event);

	}

	public void setDropColor(Color dropColor) {
		this.dropColor = dropColor;
	}

}
