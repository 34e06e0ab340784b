/* Stand-in for the org.appwork library's ExtColumn: one column of an ExtTableModel, being its cell renderer, cell editor and row sorter. */
package org.appwork.utils.swing.table;

import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ExtColumn<E> extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    private static final long      serialVersionUID = 1L;

    private final String           name;
    private final ExtTableModel<E> model;
    private ExtDefaultRowSorter<E> rowSorter        = new ExtDefaultRowSorter<E>();
    /** clicks that start editing; -1: never by mouse, only by JTable.editCellAt */
    private int                    clickcount       = 1;

    public ExtColumn(final String name, final ExtTableModel<E> model) {
        this.name = name;
        this.model = model;
    }

    public String getName() {
        return this.name;
    }

    public ExtTableModel<E> getModel() {
        return this.model;
    }

    public boolean isEditable(final E obj) {
        return false;
    }

    public boolean isEnabled(final E obj) {
        return true;
    }

    public boolean isSortable(final E obj) {
        return true;
    }

    public void setValue(final Object value, final E object) {
    }

    public Object getCellEditorValue() {
        return null;
    }

    protected String getToolTip(final E obj) {
        return null;
    }

    protected boolean matchSearch(final E obj, final Pattern pattern) {
        return false;
    }

    public boolean isDefaultVisible() {
        return true;
    }

    public int getDefaultWidth() {
        return 100;
    }

    /** -1: no limit */
    protected int getMaxWidth() {
        return -1;
    }

    public void setClickcount(final int clicks) {
        this.clickcount = clicks;
    }

    @Override
    public boolean isCellEditable(final EventObject evt) {
        if (evt instanceof MouseEvent) { return this.clickcount > 0 && ((MouseEvent) evt).getClickCount() >= this.clickcount; }
        return true;
    }

    public void setRowSorter(final ExtDefaultRowSorter<E> sorter) {
        this.rowSorter = sorter;
    }

    public ExtDefaultRowSorter<E> getRowSorter(final boolean sortOrderToggle) {
        this.rowSorter.setSortOrderToggle(sortOrderToggle);
        return this.rowSorter;
    }
}
