/* Stand-in for the org.appwork library's ExtTextColumn: a column that renders a text (and optional icon) per row on a label, sorted by that text. */
package org.appwork.utils.swing.table.columns;

import java.awt.Color;
import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.appwork.utils.swing.renderer.RenderLabel;
import org.appwork.utils.swing.table.ExtColumn;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;

public abstract class ExtTextColumn<E> extends ExtColumn<E> {

    private static final long serialVersionUID = 1L;

    protected RenderLabel     label;
    protected Color           defaultForeground;

    public ExtTextColumn(final String name, final ExtTableModel<E> model) {
        super(name, model);
        this.label = new RenderLabel();
        this.label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        this.label.setOpaque(false);
        this.defaultForeground = this.label.getForeground();
        this.setRowSorter(new ExtDefaultRowSorter<E>() {
            @Override
            public int compare(final E o1, final E o2) {
                final String s1 = ExtTextColumn.this.getStringValue(o1);
                final String s2 = ExtTextColumn.this.getStringValue(o2);
                final int ret = (s1 == null ? "" : s1).compareToIgnoreCase(s2 == null ? "" : s2);
                return this.isSortOrderToggle() ? ret : -ret;
            }
        });
    }

    protected abstract String getStringValue(E value);

    protected Icon getIcon(final E value) {
        return null;
    }

    /** hook before the label gets the value's text (colours etc.) */
    protected void prepareLabel(final E value) {
    }

    /** hook with the label reset to its normal look, before prepareLabel */
    protected void prepareTableCellRendererComponent(final JLabel label) {
    }

    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        final E obj = (E) value;
        this.label.setForeground(this.defaultForeground);
        this.prepareTableCellRendererComponent(this.label);
        this.prepareLabel(obj);
        this.label.setText(this.getStringValue(obj));
        this.label.setIcon(this.getIcon(obj));
        this.label.setEnabled(this.isEnabled(obj));
        return this.label;
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        return this.label;
    }

    @Override
    protected boolean matchSearch(final E obj, final Pattern pattern) {
        final String s = this.getStringValue(obj);
        return s != null && pattern.matcher(s).matches();
    }
}
