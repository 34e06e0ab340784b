/* Stand-in for the org.appwork library's RenderLabel: a JLabel for cell renderers that skips the repaint/revalidate work a renderer never needs. */
package org.appwork.utils.swing.renderer;

import java.awt.Rectangle;

import javax.swing.JLabel;

public class RenderLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    @Override
    public void revalidate() {
    }

    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
    }

    @Override
    public void repaint(final Rectangle r) {
    }
}
