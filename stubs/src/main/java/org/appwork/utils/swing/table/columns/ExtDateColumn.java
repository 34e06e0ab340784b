/* Stand-in for the org.appwork library's ExtDateColumn: a text column showing getDate() formatted, or badDateText when there is no date; sorted by the date. */
package org.appwork.utils.swing.table.columns;

import java.text.DateFormat;
import java.util.Date;

import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;

public abstract class ExtDateColumn<E> extends ExtTextColumn<E> {

    private static final long serialVersionUID = 1L;

    private final DateFormat  dateFormat       = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    protected String          badDateText      = "";

    public ExtDateColumn(final String name, final ExtTableModel<E> model) {
        super(name, model);
        this.setRowSorter(new ExtDefaultRowSorter<E>() {
            @Override
            public int compare(final E o1, final E o2) {
                // read each time at once: getDate may hand out one reused Date
                Date d = ExtDateColumn.this.getDate(o1);
                final long t1 = d == null ? Long.MIN_VALUE : d.getTime();
                d = ExtDateColumn.this.getDate(o2);
                final long t2 = d == null ? Long.MIN_VALUE : d.getTime();
                final int ret = Long.compare(t1, t2);
                return this.isSortOrderToggle() ? ret : -ret;
            }
        });
        this.init();
    }

    /** hook run at the end of the constructor */
    protected void init() {
    }

    /** null: no date, the cell shows setText(value, badDateText) */
    protected abstract Date getDate(E obj);

    protected String setText(final E value, final String badDate) {
        return badDate;
    }

    @Override
    protected String getStringValue(final E value) {
        final Date date = this.getDate(value);
        if (date == null) { return this.setText(value, this.badDateText); }
        return this.dateFormat.format(date);
    }
}
