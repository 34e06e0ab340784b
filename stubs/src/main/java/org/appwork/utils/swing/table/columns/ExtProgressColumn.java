/* Stand-in for the org.appwork library's ExtProgressColumn: a column that renders a progress bar (getValue() percent, getString() text); sorted by the value. */
package org.appwork.utils.swing.table.columns;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;

import org.appwork.utils.swing.table.ExtColumn;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;

public abstract class ExtProgressColumn<E> extends ExtColumn<E> {

    private static final long serialVersionUID = 1L;

    protected JProgressBar    bar;

    public ExtProgressColumn(final String name, final ExtTableModel<E> model) {
        super(name, model);
        this.bar = new JProgressBar(0, 100);
        this.bar.setStringPainted(true);
        this.bar.setOpaque(false);
        this.setRowSorter(new ExtDefaultRowSorter<E>() {
            @Override
            public int compare(final E o1, final E o2) {
                final int ret = Integer.compare(ExtProgressColumn.this.getValue(o1), ExtProgressColumn.this.getValue(o2));
                return this.isSortOrderToggle() ? ret : -ret;
            }
        });
    }

    /** percent 0..100 */
    protected abstract int getValue(E obj);

    /** text on the bar; null: the percentage */
    protected abstract String getString(E obj);

    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        this.bar.setValue(this.getValue((E) value));
        this.bar.setString(this.getString((E) value));
        this.bar.setEnabled(this.isEnabled((E) value));
        return this.bar;
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        return this.bar;
    }
}
