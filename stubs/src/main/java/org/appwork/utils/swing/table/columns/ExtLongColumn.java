/* Stand-in for the org.appwork library's ExtLongColumn: a text column showing getLong(); sorted numerically. */
package org.appwork.utils.swing.table.columns;

import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;

public abstract class ExtLongColumn<E> extends ExtTextColumn<E> {

    private static final long serialVersionUID = 1L;

    public ExtLongColumn(final String name, final ExtTableModel<E> model) {
        super(name, model);
        this.setRowSorter(new ExtDefaultRowSorter<E>() {
            @Override
            public int compare(final E o1, final E o2) {
                final int ret = Long.compare(ExtLongColumn.this.getLong(o1), ExtLongColumn.this.getLong(o2));
                return this.isSortOrderToggle() ? ret : -ret;
            }
        });
    }

    protected abstract long getLong(E obj);

    @Override
    protected String getStringValue(final E value) {
        return String.valueOf(this.getLong(value));
    }
}
