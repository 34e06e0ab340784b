/*
 * Stand-in for the org.appwork library's ExtTable: a JTable over an ExtTableModel. Sorts when a header is clicked, paints
 * row highlighters behind the cells, sends selection events, offers context-menu, double-click, shortcut (copy, cut,
 * paste, delete) and type-to-search hooks, and keeps column visibility and widths in the storage "ExtTable_<id>".
 */
package org.appwork.utils.swing.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.appwork.storage.JSonStorage;
import org.appwork.storage.Storage;
import org.appwork.utils.event.Eventsender;

public class ExtTable<E> extends JTable {

    private static final long                                     serialVersionUID = 1L;

    private final ExtTableModel<E>                                extModel;
    private final Storage                                         storage;
    private final ArrayList<ExtRowHighlighter>                    rowHighlighters  = new ArrayList<ExtRowHighlighter>();
    private final Eventsender<ExtTableListener, ExtTableEvent<?>> eventSender;
    private boolean                                               searchEnabled    = false;
    private String                                                searchText       = "";
    private long                                                  lastSearchKey    = 0;

    public ExtTable(final ExtTableModel<E> model, final String id) {
        super(model);
        this.extModel = model;
        this.storage = JSonStorage.getStorage("ExtTable_" + id);
        this.eventSender = new Eventsender<ExtTableListener, ExtTableEvent<?>>() {
            @Override
            protected void fireEvent(final ExtTableListener listener, final ExtTableEvent<?> event) {
                listener.onExtTableEvent(event);
            }
        };
        model.setTable(this);
        this.setAutoCreateColumnsFromModel(false);
        this.setFillsViewportHeight(true);
        this.createColumns();

        this.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) { return; }
                ArrayList<E> sel = ExtTable.this.extModel.getSelectedObjects();
                if (sel.size() == 0) {
                    sel = null;
                }
                ExtTable.this.onSelectionChanged(sel);
                ExtTable.this.eventSender.fireEvent(new ExtTableEvent<ArrayList<E>>(ExtTable.this, ExtTableEvent.Types.SELECTION_CHANGED, sel));
            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    final E obj = ExtTable.this.extModel.getObjectbyRow(ExtTable.this.rowAtPoint(e.getPoint()));
                    if (obj != null) {
                        ExtTable.this.onDoubleClick(obj);
                    }
                }
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                if (!e.isPopupTrigger() && e.getButton() != MouseEvent.BUTTON3) { return; }
                final int row = ExtTable.this.rowAtPoint(e.getPoint());
                if (row >= 0 && !ExtTable.this.isRowSelected(row)) {
                    ExtTable.this.setRowSelectionInterval(row, row);
                }
                final JPopupMenu popup = ExtTable.this.onContextMenu(new JPopupMenu(), ExtTable.this.extModel.getObjectbyRow(row), ExtTable.this.extModel.getSelectedObjects());
                if (popup != null && popup.getComponentCount() > 0) {
                    popup.show(ExtTable.this, e.getX(), e.getY());
                }
            }
        });
        this.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) { return; }
                final int col = ExtTable.this.getTableHeader().columnAtPoint(e.getPoint());
                if (col < 0) { return; }
                final ExtColumn<E> column = ExtTable.this.extModel.getExtColumn(ExtTable.this.convertColumnIndexToModel(col));
                if (!column.isSortable(null)) { return; }
                final boolean toggle = column == ExtTable.this.extModel.sortColumn ? !ExtTable.this.extModel.sortOrderToggle : true;
                final ArrayList<E> sel = ExtTable.this.extModel.getSelectedObjects();
                ExtTable.this.extModel.sort(column, toggle);
                ExtTable.this.extModel.fireTableDataChanged();
                ExtTable.this.extModel.setSelectedObjects(sel);
            }

            private boolean resizing;

            @Override
            public void mousePressed(final MouseEvent e) {
                this.resizing = ExtTable.this.getTableHeader().getResizingColumn() != null;
                if (e.isPopupTrigger()) {
                    ExtTable.this.showColumnMenu(e);
                }
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    ExtTable.this.showColumnMenu(e);
                } else if (this.resizing) {
                    ExtTable.this.saveWidths();
                }
            }
        });
    }

    /** Puts the visible columns (stored choice, else isDefaultVisible) into the column model. */
    private void createColumns() {
        final TableColumnModel cm = this.getColumnModel();
        while (cm.getColumnCount() > 0) {
            cm.removeColumn(cm.getColumn(0));
        }
        for (int i = 0; i < this.extModel.getColumnCount(); i++) {
            final ExtColumn<E> c = this.extModel.getExtColumn(i);
            if (!this.storage.get("VISIBLE_" + c.getName(), c.isDefaultVisible())) {
                continue;
            }
            final TableColumn tc = new TableColumn(i, this.storage.get("WIDTH_" + c.getName(), c.getDefaultWidth()), c, c);
            tc.setHeaderValue(c.getName());
            if (c.getMaxWidth() > 0) {
                tc.setMaxWidth(c.getMaxWidth());
            }
            this.addColumn(tc);
        }
    }

    private void saveWidths() {
        final TableColumnModel cm = this.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            final String key = "WIDTH_" + this.extModel.getColumnName(cm.getColumn(i).getModelIndex());
            this.storage.put(key, cm.getColumn(i).getWidth());
        }
    }

    private void showColumnMenu(final MouseEvent e) {
        final JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < this.extModel.getColumnCount(); i++) {
            final ExtColumn<E> c = this.extModel.getExtColumn(i);
            final boolean visible = this.convertColumnIndexToView(i) >= 0;
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(c.getName(), visible);
            // the last visible column stays
            item.setEnabled(!visible || this.getColumnCount() > 1);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    ExtTable.this.saveWidths();
                    ExtTable.this.storage.put("VISIBLE_" + c.getName(), !visible);
                    ExtTable.this.createColumns();
                }
            });
            popup.add(item);
        }
        popup.show(this.getTableHeader(), e.getX(), e.getY());
    }

    public ExtTableModel<E> getExtTableModel() {
        return this.extModel;
    }

    public Eventsender<ExtTableListener, ExtTableEvent<?>> getEventSender() {
        return this.eventSender;
    }

    public void addRowHighlighter(final ExtRowHighlighter highlighter) {
        this.rowHighlighters.add(highlighter);
    }

    public void setSearchEnabled(final boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void scrollToRow(final int row) {
        if (row < 0 || row >= this.getRowCount()) { return; }
        this.scrollRectToVisible(this.getCellRect(row, 0, true));
    }

    /** model index of the column under p, -1 for none */
    public int getExtColumnIndexByPoint(final Point p) {
        final int col = this.columnAtPoint(p);
        return col < 0 ? -1 : this.convertColumnIndexToModel(col);
    }

    public Color getColumnBackground() {
        return this.getBackground();
    }

    public Color getColumnBackgroundSelected() {
        return this.getSelectionBackground();
    }

    public Color getColumnForeground() {
        return this.getForeground();
    }

    /** Fills the popup for a right click; contextObject is null off the rows. null: no menu. */
    protected JPopupMenu onContextMenu(final JPopupMenu popup, final E contextObject, final ArrayList<E> selection) {
        return null;
    }

    protected void onDoubleClick(final E obj) {
    }

    /** selected is null when nothing is selected */
    protected void onSelectionChanged(final ArrayList<E> selected) {
    }

    /** the shortcut hooks return true when they consumed the key */
    protected boolean onShortcutCopy(final ArrayList<E> selectedObjects, final KeyEvent evt) {
        return false;
    }

    protected boolean onShortcutCut(final ArrayList<E> selectedObjects, final KeyEvent evt) {
        return false;
    }

    protected boolean onShortcutPaste(final ArrayList<E> selectedObjects, final KeyEvent evt) {
        return false;
    }

    /** direct: Shift+Delete */
    protected boolean onShortcutDelete(final ArrayList<E> selectedObjects, final KeyEvent evt, final boolean direct) {
        return false;
    }

    @Override
    protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
        if (condition == JComponent.WHEN_FOCUSED && !this.isEditing()) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                final boolean menu = (e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0;
                boolean done = false;
                switch (e.getKeyCode()) {
                case KeyEvent.VK_C:
                    done = menu && this.onShortcutCopy(this.extModel.getSelectedObjects(), e);
                    break;
                case KeyEvent.VK_X:
                    done = menu && this.onShortcutCut(this.extModel.getSelectedObjects(), e);
                    break;
                case KeyEvent.VK_V:
                    done = menu && this.onShortcutPaste(this.extModel.getSelectedObjects(), e);
                    break;
                case KeyEvent.VK_DELETE:
                    done = this.onShortcutDelete(this.extModel.getSelectedObjects(), e, e.isShiftDown());
                    break;
                }
                if (done) {
                    e.consume();
                    return true;
                }
            } else if (e.getID() == KeyEvent.KEY_TYPED && this.searchEnabled && !Character.isISOControl(e.getKeyChar())
                    && (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK)) == 0) {
                this.search(e.getKeyChar());
                e.consume();
                return true;
            }
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /** Type-to-search: selects the next row (from the selected one) that a visible column matches. */
    private void search(final char c) {
        final long now = System.currentTimeMillis();
        this.searchText = (now - this.lastSearchKey > 1000 ? "" : this.searchText) + c;
        this.lastSearchKey = now;
        final Pattern pattern = Pattern.compile(".*" + Pattern.quote(this.searchText) + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        final int rows = this.getRowCount();
        final int start = Math.max(this.getSelectedRow(), 0);
        for (int i = 0; i < rows; i++) {
            final int row = (start + i) % rows;
            final E obj = this.extModel.getObjectbyRow(row);
            for (int col = 0; col < this.getColumnCount(); col++) {
                if (this.extModel.getExtColumn(this.convertColumnIndexToModel(col)).matchSearch(obj, pattern)) {
                    this.setRowSelectionInterval(row, row);
                    this.scrollToRow(row);
                    return;
                }
            }
        }
    }

    @Override
    public String getToolTipText(final MouseEvent e) {
        final int row = this.rowAtPoint(e.getPoint());
        final int col = this.getExtColumnIndexByPoint(e.getPoint());
        final E obj = this.extModel.getObjectbyRow(row);
        if (obj == null || col < 0) { return null; }
        return this.extModel.getExtColumn(col).getToolTip(obj);
    }

    /** Background, then the row highlighters, then the (non-opaque) cells on top. */
    @Override
    protected void paintComponent(final Graphics g) {
        final Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(0, 0, this.getWidth(), this.getHeight());
        if (this.isOpaque()) {
            g.setColor(this.getBackground());
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        final int first = Math.max(0, this.rowAtPoint(new Point(0, clip.y)));
        int last = this.rowAtPoint(new Point(0, clip.y + clip.height));
        if (last < 0) {
            last = this.getRowCount() - 1;
        }
        for (int row = first; row <= last; row++) {
            final Rectangle r = this.getCellRect(row, 0, true);
            for (final ExtRowHighlighter h : this.rowHighlighters) {
                if (h.doHighlight(this, row)) {
                    h.paint((Graphics2D) g, 0, r.y, this.getWidth(), r.height);
                }
            }
        }
        if (this.ui != null) {
            final Graphics scratch = g.create();
            try {
                this.ui.paint(scratch, this);
            } finally {
                scratch.dispose();
            }
        }
    }
}
