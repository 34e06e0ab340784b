/* Stand-in for the org.appwork library's TitledSeparator: a title followed by a horizontal line, both in the given colour. */
package org.appwork.utils.swing;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class TitledSeparator extends JPanel {

    private static final long serialVersionUID = 1L;

    public TitledSeparator(final String title, final Color color) {
        super(new MigLayout("ins 0", "[]5[grow,fill]", "[]"));
        this.setOpaque(false);
        final JLabel label = new JLabel(title);
        final JSeparator line = new JSeparator();
        if (color != null) {
            label.setForeground(color);
            line.setForeground(color);
        }
        this.add(label);
        this.add(line);
    }
}
