/*
 * Builds and shows the transfer table's right-click menu. On mouse release it finds the row under
 * the pointer. A click on empty space clears the selection and shows a menu that offers paste and
 * cleanup over every row in the table. A click on a row shows the full action menu for the current
 * selection. Menus and their actions are built anew on each click, so every action holds the task
 * list as it was at that moment.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.table.TransferTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TransferTableContextMenuListener extends MouseAdapter {
    private TransferTable table = null;

    public TransferTableContextMenuListener(TransferTable table) {
        this.table = table;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The button number is checked as well, because isPopupTrigger is platform dependent and
        // may be true on press rather than on release.
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            int row = table.rowAtPoint(e.getPoint());
            Object obj = table.getModel().getObjectbyRow(row);
            // rowAtPoint gives -1 when the pointer is below the last row. In that case, or when no
            // object is found for the row, the click counts as empty space.
            if (obj == null || row == -1) {
                table.clearSelection();
                createEmptySelectionMenu().show(table, e.getPoint().x, e.getPoint().y);
                return;
            }
            // Right-clicking inside an existing multi-row selection keeps that selection, so the
            // actions apply to all selected rows. Clicking outside it replaces the selection with
            // that row alone.
            if (!table.isRowSelected(row)) {
                table.clearSelection();
                table.addRowSelectionInterval(row, row);
            }

            createSelectionMenu().show(table, e.getPoint().x, e.getPoint().y);

        }

    }

    /**
     * All three cleanup entries share one list, and each filters it by its own mode when it is
     * enabled or clicked.
     */
    private JMenu createCleanupMenu(ArrayList<TransferTask> selected) {
        JMenu menu = new JMenu(TranslationKeys.CONTEXTMENULISTENER_CLEANUP.s());
        menu.add(new JMenuItem(new CleanupAction(selected, CleanupAction.CleanupMode.FINISHED)));
        menu.add(new JMenuItem(new CleanupAction(selected, CleanupAction.CleanupMode.FAILED)));
        menu.add(new JMenuItem(new CleanupAction(selected, CleanupAction.CleanupMode.ALL)));
        return menu;
    }

    private JPopupMenu createEmptySelectionMenu() {
        JPopupMenu popup = new JPopupMenu();
        ArrayList<TransferTask> selected = table.getModel().getTableObjects();
        popup.add(new JMenuItem(new PasteAction(table)));
        popup.add(createCleanupMenu(selected));
        return popup;
    }

    private JPopupMenu createSelectionMenu() {
        ArrayList<TransferTask> selected = table.getModel().getSelectedObjects();

        JPopupMenu popup = new JPopupMenu();

        popup.add(new JMenuItem(new EnableAction(selected)));
        popup.add(new JMenuItem(new DisableAction(selected)));

        popup.add(new JMenuItem(new ForceStartAction(selected)));
        popup.add(new JMenuItem(new RetryAction(selected)));

        popup.addSeparator();

        popup.add(new JMenuItem(new DeleteAction(selected)));

        popup.addSeparator();

        popup.add(new JMenuItem(new OpenFileAction(selected)));
        popup.add(new JMenuItem(new OpenDirectoryAction(selected)));

        popup.addSeparator();
        popup.add(new JMenuItem(new PasteAction(table)));

        popup.add(createCleanupMenu(selected));

        return popup;
    }

}
