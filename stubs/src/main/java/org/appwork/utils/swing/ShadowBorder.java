/* Stand-in for the org.appwork library's ShadowBorder: a thin line with a soft drop shadow to the right and bottom. */
package org.appwork.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class ShadowBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;
    private static final int  SHADOW           = 4;

    @Override
    public Insets getBorderInsets(final Component c) {
        return new Insets(1, 1, 1 + SHADOW, 1 + SHADOW);
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
        for (int i = 0; i < SHADOW; i++) {
            g.setColor(new Color(0, 0, 0, 60 - i * 14));
            g.drawLine(x + w - SHADOW + i, y + SHADOW, x + w - SHADOW + i, y + h - SHADOW + i);
            g.drawLine(x + SHADOW, y + h - SHADOW + i, x + w - SHADOW + i, y + h - SHADOW + i);
        }
        g.setColor(Color.GRAY);
        g.drawRect(x, y, w - SHADOW - 1, h - SHADOW - 1);
    }
}
