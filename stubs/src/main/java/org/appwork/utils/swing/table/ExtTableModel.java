/* Stand-in for the org.appwork library's ExtTableModel: holds the rows (tableData) and the ExtColumns, sorts the rows with a column's sorter, and reads/sets the selection of its ExtTable. */
package org.appwork.utils.swing.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public abstract class ExtTableModel<E> extends AbstractTableModel {

    private static final long          serialVersionUID = 1L;

    protected ArrayList<E>             tableData        = new ArrayList<E>();
    protected ArrayList<ExtColumn<E>>  columns          = new ArrayList<ExtColumn<E>>();
    private ExtTable<E>                table;
    ExtColumn<E>                       sortColumn;
    boolean                            sortOrderToggle  = true;

    public ExtTableModel(final String modelID) {
        this.initColumns();
    }

    protected abstract void initColumns();

    public void addColumn(final ExtColumn<E> column) {
        this.columns.add(column);
    }

    public ExtColumn<E> getExtColumn(final int index) {
        return this.columns.get(index);
    }

    public ExtColumn<E> getColumnByClass(final Class<?> type) {
        for (final ExtColumn<E> c : this.columns) {
            if (type.isInstance(c)) { return c; }
        }
        return null;
    }

    public ExtTable<E> getTable() {
        return this.table;
    }

    void setTable(final ExtTable<E> table) {
        this.table = table;
    }

    @Override
    public int getRowCount() {
        return this.tableData.size();
    }

    @Override
    public int getColumnCount() {
        return this.columns.size();
    }

    @Override
    public String getColumnName(final int column) {
        return this.columns.get(column).getName();
    }

    /** The cell value is the row object itself; the column renders it. */
    public Object getValueAt(final int row, final int column) {
        return this.getObjectbyRow(row);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        final E obj = this.getObjectbyRow(row);
        return obj != null && this.columns.get(column).isEditable(obj);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final E obj = this.getObjectbyRow(row);
        if (obj == null) { return; }
        this.columns.get(column).setValue(value, obj);
        this.fireTableRowsUpdated(row, row);
    }

    public E getObjectbyRow(final int row) {
        final ArrayList<E> data = this.tableData;
        return row >= 0 && row < data.size() ? data.get(row) : null;
    }

    public int getRowforObject(final E o) {
        return this.tableData.indexOf(o);
    }

    public ArrayList<E> getSelectedObjects() {
        final ArrayList<E> ret = new ArrayList<E>();
        if (this.table == null) { return ret; }
        for (final int row : this.table.getSelectedRows()) {
            final E obj = this.getObjectbyRow(row);
            if (obj != null) {
                ret.add(obj);
            }
        }
        return ret;
    }

    /** Selects the rows of these objects; objects no longer in the table are dropped. */
    public void setSelectedObjects(final ArrayList<E> objs) {
        if (this.table == null) { return; }
        this.table.clearSelection();
        if (objs == null) { return; }
        for (final E o : objs) {
            final int row = this.getRowforObject(o);
            if (row >= 0) {
                this.table.addRowSelectionInterval(row, row);
            }
        }
    }

    public void clearSelection() {
        if (this.table != null) {
            this.table.clearSelection();
        }
    }

    public ArrayList<E> getTableObjects() {
        return new ArrayList<E>(this.tableData);
    }

    public ArrayList<E> getElements() {
        return new ArrayList<E>(this.tableData);
    }

    public boolean contains(final E o) {
        return this.tableData.contains(o);
    }

    public int size() {
        return this.tableData.size();
    }

    public void addElement(final E e) {
        this.tableData.add(e);
        this.fireTableDataChanged();
    }

    public void addAllElements(final E... es) {
        this.tableData.addAll(Arrays.asList(es));
        this.fireTableDataChanged();
    }

    public void removeAll(final ArrayList<E> list) {
        this.tableData.removeAll(list);
        this.fireTableDataChanged();
    }

    public void clear() {
        this.tableData.clear();
        this.fireTableDataChanged();
    }

    /** Sorts again by the last sort column and direction (no column chosen yet: order unchanged). */
    public void refreshSort() {
        this.sort(this.sortColumn, this.sortOrderToggle);
    }

    public void sort(final ExtColumn<E> column, final boolean sortOrderToggle) {
        this.sortColumn = column;
        this.sortOrderToggle = sortOrderToggle;
        if (column == null) { return; }
        final ArrayList<E> data = this.tableData;
        @SuppressWarnings("unchecked")
        final E[] a = (E[]) data.toArray();
        ExtTableModel.mergeSort(a.clone(), a, 0, a.length, column.getRowSorter(sortOrderToggle));
        for (int i = 0; i < a.length; i++) {
            data.set(i, a[i]);
        }
    }

    /**
     * Stable merge sort that also copes with the columns' comparators, which may answer
     * inconsistently for equal values (Collections.sort would throw on them).
     */
    private static <T> void mergeSort(final T[] src, final T[] dst, final int lo, final int hi, final Comparator<? super T> c) {
        if (hi - lo < 2) { return; }
        final int mid = (lo + hi) >>> 1;
        ExtTableModel.mergeSort(dst, src, lo, mid, c);
        ExtTableModel.mergeSort(dst, src, mid, hi, c);
        for (int i = lo, p = lo, q = mid; i < hi; i++) {
            dst[i] = q >= hi || p < mid && c.compare(src[p], src[q]) <= 0 ? src[p++] : src[q++];
        }
    }
}
