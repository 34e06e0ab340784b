/* Stand-in for the org.appwork library's SelectionHighlighter: highlights the selected rows. */
package org.appwork.utils.swing.table;

import java.awt.Color;

public class SelectionHighlighter extends ExtRowHighlighter {

    public SelectionHighlighter(final Color borderColor, final Color contentColor) {
        super(borderColor, contentColor);
    }

    @Override
    public boolean doHighlight(final ExtTable<?> table, final int row) {
        return table.isRowSelected(row);
    }
}
