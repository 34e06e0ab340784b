/* Stand-in for Synthetica's root pane UI: Metal's, plus keeping a maximized frame clear of the task bar. */
package de.javasoft.plaf.synthetica;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRootPaneUI;

public class SyntheticaRootPaneUI extends MetalRootPaneUI {

    public static ComponentUI createUI(final JComponent c) {
        return new SyntheticaRootPaneUI();
    }

    /** maximized bounds of frame: its screen without the task bar insets */
    public void setMaximizedBounds(final Frame frame) {
        final GraphicsConfiguration gc = frame.getGraphicsConfiguration();
        final Rectangle b = gc.getBounds();
        final Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        frame.setMaximizedBounds(new Rectangle(b.x + in.left, b.y + in.top, b.width - in.left - in.right, b.height - in.top - in.bottom));
    }
}
