/* Stand-in for the org.appwork library's ExtIconColumn: a narrow column that shows getIcon() centred; not sortable. */
package org.appwork.utils.swing.table.columns;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.appwork.utils.swing.renderer.RenderLabel;
import org.appwork.utils.swing.table.ExtColumn;
import org.appwork.utils.swing.table.ExtTableModel;

public abstract class ExtIconColumn<E> extends ExtColumn<E> {

    private static final long serialVersionUID = 1L;

    private final RenderLabel label            = new RenderLabel();

    public ExtIconColumn(final String name, final ExtTableModel<E> model) {
        super(name, model);
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
        this.label.setOpaque(false);
    }

    protected abstract Icon getIcon(E obj);

    @Override
    public int getDefaultWidth() {
        return 30;
    }

    @Override
    protected int getMaxWidth() {
        return 30;
    }

    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        this.label.setIcon(this.getIcon((E) value));
        this.label.setEnabled(this.isEnabled((E) value));
        return this.label;
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        return this.label;
    }

    @Override
    public boolean isSortable(final E obj) {
        return false;
    }
}
