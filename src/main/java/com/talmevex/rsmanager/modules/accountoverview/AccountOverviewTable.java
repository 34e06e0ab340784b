/*
 * Shows every account as a row in a single-selection table whose last row holds the totals, and
 * opens an account in the sidebar when its row is double-clicked. The table is one shared
 * instance, built when the class loads. Its model comes back from the superclass. The click
 * handler and the last-row highlighter both read the row count from that model, so the totals row
 * never opens in the sidebar and is drawn in a stronger highlight.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;

import org.appwork.utils.swing.table.ExtRowHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.modules.account.gui.sidebar.AccountSideBar;

public class AccountOverviewTable extends ExtTable<AccountController> {
    private static final long serialVersionUID = 1392014876298842738L;

    private static final AccountOverviewTable instance = new AccountOverviewTable();

    public static AccountOverviewTable getInstance() {
        return instance;
    }

    private final AccountOverviewTableModel tableModel;

    private AccountOverviewTable() {
        super(new AccountOverviewTableModel(), "ACCOUNTOVERVIEW");

        // This is the same model that was passed to super, kept typed so the listeners can call
        // getObjectbyRow and getRowCount on it.
        tableModel = (AccountOverviewTableModel) getExtTableModel();

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                final int row = rowAtPoint(e.getPoint());
                Object obj=tableModel.getObjectbyRow(row);
                if (e.getClickCount() >= 2 && obj != null) {

                    // Only rows before the last one open in the sidebar, because the last row
                    // holds the totals; for example, with 4 rows, row 3 is ignored.
                    if (row >= 0 && row < tableModel.getRowCount() - 1) {
                        final AccountController accountRoot = (AccountController) obj;

                        AccountSideBar.getInstance().selectAccount(accountRoot);

                    }
                }
            }
        });
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setRowHeight(22);

        // Selected rows get the highlight color at strength 30, against 60 for the totals row
        // below.
        this.addRowHighlighter(new SelectionHighlighter(ColorKeys.getColor(ColorKeys.HIGHLIGHT, 0), ColorKeys.getColor(ColorKeys.HIGHLIGHT, 30)));

        // highlights the last row, which holds the totals
        addRowHighlighter(new ExtRowHighlighter(ColorKeys.getColor(ColorKeys.HIGHLIGHT, 0), ColorKeys.getColor(ColorKeys.HIGHLIGHT, 60)) {

            @Override
            public boolean doHighlight(final ExtTable<?> extTable, final int row) {
                // This is true only for the last row: with 5 rows, row 4 passes because 4 + 1 ==
                // 5.
                if (tableModel.getRowCount() == row + 1) {
                    return true;
                }
                return false;
            }

        });

    }

}
