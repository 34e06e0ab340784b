/*
 * Singleton sidebar container that stacks ProfilePanel above ContactSearchPanel in one column with
 * a 5-pixel gap, where only the lower row grows. Calling getInstance on those two classes loads
 * them if needed, which builds each of them eagerly.
 */
package com.talmevex.rsmanager.modules.sidebar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

public class SidebarPanel extends JPanel implements TreeSelectionListener {
    private static final long    serialVersionUID = 1L;
    private static final SidebarPanel instance         = new SidebarPanel();

    public static SidebarPanel getInstance() {
        return instance;
    }

    private SidebarPanel() {
        setLayout(new MigLayout("ins 0,wrap 1","[grow,fill]","[]5[grow,fill]"));
        // The border colour is two darker steps from the panel's background.
        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().darker().darker()));
        add(ProfilePanel.getInstance());
        add(ContactSearchPanel.getInstance());
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {

    }

}
