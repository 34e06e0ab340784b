/* Stand-in for the org.appwork library's ExtFileSizeColumn: a text column showing getBytes() as a size (negative: getInvalidValue()); sorted by bytes. */
package org.appwork.utils.swing.table.columns;

import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;

public abstract class ExtFileSizeColumn<E> extends ExtTextColumn<E> {

    private static final long serialVersionUID = 1L;

    /** bytes of the row being rendered */
    protected long            sizeValue;

    public ExtFileSizeColumn(final String name, final ExtTableModel<E> model) {
        super(name, model);
        this.setRowSorter(new ExtDefaultRowSorter<E>() {
            @Override
            public int compare(final E o1, final E o2) {
                final int ret = Long.compare(ExtFileSizeColumn.this.getBytes(o1), ExtFileSizeColumn.this.getBytes(o2));
                return this.isSortOrderToggle() ? ret : -ret;
            }
        });
    }

    protected abstract long getBytes(E obj);

    protected String getInvalidValue() {
        return "";
    }

    @Override
    protected String getStringValue(final E value) {
        this.sizeValue = this.getBytes(value);
        if (this.sizeValue < 0) { return this.getInvalidValue(); }
        if (this.sizeValue < 1024) { return this.sizeValue + " B"; }
        final String[] units = { "KB", "MB", "GB", "TB", "PB" };
        double v = this.sizeValue / 1024.0;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format("%.2f %s", v, units[u]);
    }
}
