/* Stand-in for the org.appwork library's ExtRowHighlighter: paints a row's background (and border) behind the cells when doHighlight says so. */
package org.appwork.utils.swing.table;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class ExtRowHighlighter {

    private final Color borderColor;
    private final Color contentColor;

    public ExtRowHighlighter(final Color borderColor, final Color contentColor) {
        this.borderColor = borderColor;
        this.contentColor = contentColor;
    }

    public abstract boolean doHighlight(ExtTable<?> table, int row);

    public void paint(final Graphics2D g, final int x, final int y, final int width, final int height) {
        if (this.contentColor != null) {
            g.setColor(this.contentColor);
            g.fillRect(x, y, width, height);
        }
        if (this.borderColor != null) {
            g.setColor(this.borderColor);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
