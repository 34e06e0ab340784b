/* Stand-in for the org.appwork library's JSwitchPanel: a panel that shows one of its children at a time. */
package org.appwork.utils.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class JSwitchPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public JSwitchPanel() {
        super(new BorderLayout());
    }

    public void setView(final Component c) {
        this.removeAll();
        this.add(c, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }
}
