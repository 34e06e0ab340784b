/*
 * Singleton panel with a title label, and below it the UnsentMailTable header and the table
 * itself. It starts hidden, and MailerModule shows or hides it on archive events.
 */
package com.talmevex.rsmanager.modules.mailer.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.unsent.UnsentMailTable;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TablePanel extends JPanel {

    private static final long serialVersionUID = -4376487947879203278L;

    private static final TablePanel instance = new TablePanel();

    private TablePanel() {
        super(new MigLayout("ins 5,wrap 1", "[grow,fill]", "[shrink][shrink]0[]"));
        this.add(new JLabel(TranslationKeys.TABLEPANE_TITLE.translate()));
        this.setVisible(false);

        UnsentMailTable tab = UnsentMailTable.getInstance();
        // The header is added as its own row because a JTable only places its header by itself
        // inside a JScrollPane, and here there is none.
        this.add(tab.getTableHeader());
        this.add(tab);
        tab.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().darker()));
        tab.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().darker()));
        this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, this.getBackground().darker()));
        // The small preferred width lets the grow,fill column decide how wide the table is.
        tab.setPreferredSize(new Dimension(10, -1));
    }

    public static TablePanel getInstance() {
        return instance;
    }

}
