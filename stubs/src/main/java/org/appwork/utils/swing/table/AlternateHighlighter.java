/* Stand-in for the org.appwork library's AlternateHighlighter: highlights every other row. */
package org.appwork.utils.swing.table;

import java.awt.Color;

public class AlternateHighlighter extends ExtRowHighlighter {

    public AlternateHighlighter(final Color borderColor, final Color contentColor) {
        super(borderColor, contentColor);
    }

    @Override
    public boolean doHighlight(final ExtTable<?> table, final int row) {
        return row % 2 == 1;
    }
}
