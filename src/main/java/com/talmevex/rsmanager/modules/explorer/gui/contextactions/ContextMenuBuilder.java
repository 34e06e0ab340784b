/*
 * Builds and shows right-click popup menus for either the explorer table or the folder tree,
 * depending on which constructor was used. mouseReleased sends the event to showTablePopup or
 * showTreePopup. On a popup trigger or right-button release, these find the node under the
 * pointer, select its row if it is not already selected, and pick a builder for an empty area, a
 * folder, a file, or a tree folder. Each builder fills a JPopupMenu with action objects bound to
 * the selection. The items vary by whether the target is the owner's trash folder, lies inside the
 * trash, or sits directly in it. The component field is the table or tree passed to the copy, cut
 * and paste actions.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.account.TrafficShareState;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiUnknownException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.gui.toolbar.SelectionTree;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.columns.Md5Column;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.appwork.utils.logging.Log;

/**
 * EventListener für das Kontextnmenü
 * 
 * 
 */
public class ContextMenuBuilder extends MouseAdapter {

    /**
     * Returns the "TrafficShare" menu. It is filled with a ChangeSecurityAction for every TrafficShareState
     * 
     * @param selected
     * @return
     */
    public static JMenu createTrafficShareMenu(final ArrayList<? extends TreeNode> selected) {
        // The submenu always holds seven ChangeSecurityAction items, one for each listed state.
        final JMenu popup2 = new JMenu(TranslationKeys.CONTEXTMENULISTENER_TRAFFICSHARE.translate());

        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.DISABLED)));
        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.ENABLED)));
        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.ENABLED_ENCRYPTION)));
        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.ENABLED_ENCRYPTION_LIMITED)));
        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.ENABLED_LOGGING)));
        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.ENABLED_LOGGING_ENCRYPTION)));
        popup2.add(new JMenuItem(new ChangeSecurityAction(selected, TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED)));
        // The whole submenu is enabled only when FileListUtils.getAccount finds an account for the
        // selection.
        final AccountController acc = FileListUtils.getAccount(selected);
        if (acc != null) {
            popup2.setEnabled(true);
        } else {
            popup2.setEnabled(false);
        }

        return popup2;
    }

    /**
     * Only one of table and tree is set, by whichever constructor ran. mouseReleased checks table
     * first.
     */
    private ExplorerTable table = null;

    private JComponent component = null;

    private SelectionTree tree = null;

    /**
     * Benötigt den {@link ExplorerTable}, für den dieses Kontextmenü erstellt werden soll
     * 
     * @param table
     */
    public ContextMenuBuilder(final ExplorerTable table) {

        this.table = table;
        component = table;

    }

    /**
     * Benötigt den {@link SelectionTree}, für den dieses Kontextmenü erstellt werden soll
     * 
     * @param tree
     */
    public ContextMenuBuilder(final SelectionTree tree) {

        this.tree = tree;
        component = tree;

    }

    /**
     * Returns the menue JMenuItem "Download". The JMenuItem will be filled wiht its Downlaodactions for every premium account
     * 
     * @param selected
     * @throws ApiRequestException
     * @throws ApiWarningException
     * @throws ApiUnknownException
     */

    private JMenuItem createDownloadMenu(final ArrayList<TreeNode> selected) throws ApiWarningException, ApiRequestException, ApiUnknownException {

        // The loop walks backwards so that removing an account does not shift the indices still to
        // be visited. An exception thrown by either check is swallowed, and that account stays in
        // the list.
        final ArrayList<AccountController> accs = AccountController2.getInstance().getAccounts();
        for (int i = accs.size() - 1; i >= 0; i--) {
            try {
                if (!accs.get(i).isSynchronous() || !accs.get(i).isPremium()) {
                    accs.remove(i);
                }
            } catch (final Exception e) {
            }
        }
        // With exactly one synchronous premium account the result is a single "Download" item.
        // With none, it is a "Download with" submenu holding one disabled notice. With two or
        // more, it holds one item per account, and an item is disabled when its account has no
        // traffic.
        if (accs.size() == 1) { return (new JMenuItem(new DownloadAction(selected, accs.get(0), TranslationKeys.CONTEXTMENULISTENER_DOWNLOAD.translate()))); }
        final JMenu popup2 = new JMenu(TranslationKeys.CONTEXTMENULISTENER_DOWNLOAD_WITH.translate());
        JMenuItem mi;
        if (accs.size() == 0) {
            final JMenuItem noavail = new JMenuItem(TranslationKeys.CONTEXTMENULISTENER_NO_PRO_ACCOUNT.translate());
            noavail.setEnabled(false);
            popup2.add(noavail);
        } else {
            for (final AccountController acc : accs) {
                popup2.add(mi = new JMenuItem(new DownloadAction(selected, acc)));
                if (!acc.hasTraffic()) {
                    mi.setEnabled(false);
                }
                popup2.setEnabled(true);

            }
        }
        return popup2;
    }

    /**
     * Hinter dieser Methode wird überprüft, ob das Konetxtmenü für eine Tabelle oder einen Tree erstellt werden muss
     */
    @Override
    public void mouseReleased(final MouseEvent e) {

        if (table != null) {
            showTablePopup(e);
            return;
        }
        if (tree != null) {
            showTreePopup(e);
            return;
        }

    }

    /**
     * Erstellt das Popupmenü für den {@link ExplorerTable}
     * 
     * @param e
     */
    private void showTablePopup(final MouseEvent e) {

        JPopupMenu popup = null;
        // Besides the platform's popup trigger, any release of the third mouse button also opens
        // the menu.
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            final int row = table.rowAtPoint(e.getPoint());
            final Object obj = table.getModel().getObjectbyRow(row);
            // Clicking below the rows or on a row with no object clears the selection and shows
            // the empty-area menu.
            if ((obj == null || row == -1)) {
                table.clearSelection();
                popup = createEmptyPopup(e);
                popup.show(table, e.getPoint().x, e.getPoint().y);
                return;
            }
            // Clicking an unselected row replaces the selection with that row. Clicking a row that
            // is already selected keeps a multi-row selection, so the actions apply to every
            // selected node.
            if (!table.isRowSelected(row)) {
                table.clearSelection();
                table.addRowSelectionInterval(row, row);
            }
            final ArrayList<TreeNode> selected = table.getModel().getSelectedObjects();
            try {
                // Any object that is not a folder is cast to RfsFile.
                if (obj instanceof RfsFolder) {
                    popup = createDirPopup(e, (RfsFolder) obj, selected);
                } else {
                    popup = createFilePopup(e, (RfsFile) obj, selected);

                }
                popup.show(table, e.getPoint().x, e.getPoint().y);
            } catch (final ApiException e2) {
                Log.exception(e2);
            }
        }

    }

    /**
     * Erstellt das Popupmenü für den {@link SelectionTree}
     * 
     * @param e
     */
    private void showTreePopup(final MouseEvent e) {

        JPopupMenu popup = null;
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            // getRowForLocation returns -1 off any row. getPathForRow then returns null and obj
            // stays null.
            final int row = tree.getRowForLocation(e.getX(), e.getY());
            TreeNode obj = null;
            if (tree.getPathForRow(row) != null) {
                obj = (TreeNode) tree.getPathForRow(row).getLastPathComponent();

            }
            if ((obj == null || row == -1)) {
                tree.clearSelection();
                popup = createEmptyPopup(e);
                popup.show(tree, e.getPoint().x, e.getPoint().y);
                return;
            }
            if (!tree.isRowSelected(row)) {
                tree.clearSelection();
                tree.addSelectionRow(row);
            }
            // Only folders get a menu in the tree. The action list holds just the clicked folder,
            // not the whole tree selection.
            if (obj instanceof RfsFolder) {
                final ArrayList<TreeNode> objs = new ArrayList<TreeNode>();
                objs.add(obj);
                popup = createTreePopup(e, (RfsFolder) obj, objs);
                popup.show(tree, e.getPoint().x, e.getPoint().y);
            }
        }

    }

    /**
     * Erstellt das Popupmenü, sofern das Objekt ein Verzeichnis ist
     * 
     * @param e1
     * @param obj
     * @param selected
     * @throws ApiRequestException
     * @throws ApiWarningException
     * @throws ApiUnknownException
     */
    private JPopupMenu createDirPopup(final MouseEvent e1, final RfsFolder obj, final ArrayList<TreeNode> selected) throws ApiWarningException, ApiRequestException, ApiUnknownException {
        final JPopupMenu popup = new JPopupMenu();
        popup.add(createDownloadMenu(selected));
        popup.add(new JMenuItem(new OpenFolderAction(obj)));
        popup.add(new JMenuItem(new NewFolderAction(table, obj)));
        // The trash folder gets paste, owner-wide undelete and empty trash, but no rename, delete,
        // copy or cut.
        if (obj == obj.getOwner().getTrashFolder()) {

            // The trash folder's menu keeps download, open and new-folder, then adds paste,
            // owner-wide undelete and empty trash.
            popup.addSeparator();

            popup.add(new JMenuItem(new PasteAction(component, obj)));
            popup.add(new JMenuItem(new UndeleteAction(null, (obj).getOwner())));
            popup.add(new JMenuItem(new EmptyTrashAction(obj.getOwner())));

        } else {
            popup.add(new JMenuItem(new EmailLinksAction(selected)));
            // The create-link item is offered only while AppController reports shutdown as
            // blocked.
            if (AppController.getInstance().isShutdownBlocked()) {
                popup.add(new JMenuItem(new CreateLinkAction(selected)));
            }
            popup.addSeparator();
            popup.add(createTrafficShareMenu(selected));
            popup.add(new JMenuItem(new ExportSettingsAction(selected)));
            popup.addSeparator();
            popup.add(new JMenuItem(new CopyAction(component)));
            popup.add(new JMenuItem(new CutAction(component)));
            popup.add(new JMenuItem(new PasteAction(component, obj)));

            // A folder inside the trash gets undelete plus DeleteAction with false; any other
            // folder gets DeleteAction with true.
            if ((obj).getOwner().isFolderInTrash(obj)) {
                popup.add(new JMenuItem(new UndeleteAction(selected, null)));
                popup.add(new JMenuItem(new DeleteAction(selected, false)));
            } else {
                popup.add(new JMenuItem(new DeleteAction(selected, true)));
            }

            popup.add(new JMenuItem(new RenameCellAction(e1, obj)));
        }

        popup.addSeparator();
        popup.add(new JMenuItem(new ResyncAction()));

        // A folder whose parent is the trash folder gets an extra empty-trash item at the very
        // end.
        if (obj.getParent() == obj.getOwner().getTrashFolder()) {
            popup.addSeparator();
            popup.add(new JMenuItem(new EmptyTrashAction(obj.getOwner())));
        }
        return popup;
    }

    /**
     * Erstellt das Popupmenü für ein Verzeichnis im {@link SelectionTree}
     * 
     * @param e1
     * @param obj
     * @param selected
     * @return
     */
    private JPopupMenu createTreePopup(final MouseEvent e1, final RfsFolder obj, final ArrayList<TreeNode> selected) {
        final JPopupMenu popup = new JPopupMenu();

        // Unlike the table's folder menu, the tree menu has no download or open-folder items.
        // New-folder appears only outside the trash, and renaming uses RenameAction2 rather than a
        // cell edit.
        if (obj == (obj).getOwner().getTrashFolder()) {

            popup.add(new JMenuItem(new PasteAction(component, obj)));
            popup.add(new JMenuItem(new UndeleteAction(null, (obj).getOwner())));
            popup.add(new JMenuItem(new EmptyTrashAction(obj.getOwner())));

        } else {
            popup.add(new JMenuItem(new NewFolderAction(tree, obj)));
            popup.add(new JMenuItem(new EmailLinksAction(selected)));
            if (AppController.getInstance().isShutdownBlocked()) {
                popup.add(new JMenuItem(new CreateLinkAction(selected)));
            }
            popup.addSeparator();
            popup.add(createTrafficShareMenu(selected));
            popup.add(new JMenuItem(new ExportSettingsAction(selected)));
            popup.addSeparator();

            popup.add(new JMenuItem(new CopyAction(component)));
            popup.add(new JMenuItem(new CutAction(component)));
            popup.add(new JMenuItem(new PasteAction(component, obj)));
            if ((obj).getOwner().isFolderInTrash(obj)) {
                popup.add(new JMenuItem(new UndeleteAction(selected, null)));
                popup.add(new JMenuItem(new DeleteAction(selected, false)));
            } else {
                popup.add(new JMenuItem(new DeleteAction(selected, true)));
            }
            popup.add(new JMenuItem(new RenameAction2(obj)));

        }

        popup.addSeparator();
        popup.add(new JMenuItem(new ResyncAction()));

        return popup;

    }

    /**
     * Erstellt das Popupmenü für einen Klick, unter dem kein Objekt liegt
     * 
     * @param e
     * @return
     */
    private JPopupMenu createEmptyPopup(final MouseEvent e) {

        final JPopupMenu popup = new JPopupMenu();
        RfsFolder dir = null;
        if (table != null) {
            // dir may be null here and is passed as it is to NewFolderAction. Paste and the trash
            // items are added only when the current directory is non-null.
            dir = table.getModel().getCurrentDirectory();
            popup.add(new JMenuItem(new NewFolderAction(table, dir)));
            if (table.getModel().getCurrentDirectory() != null) {
                popup.add(new JMenuItem(new PasteAction(component, table.getModel().getCurrentDirectory())));
            }
            // Trash actions appear only while the trash folder itself is the target.
            if (table.getModel().getCurrentDirectory() != null && table.getModel().getCurrentDirectory() == table.getModel().getCurrentDirectory().getOwner().getTrashFolder()) {
                popup.add(new JMenuItem(new UndeleteAction(null, table.getModel().getCurrentDirectory().getOwner())));
                popup.add(new JMenuItem(new EmptyTrashAction(table.getModel().getCurrentDirectory().getOwner())));

            }
            popup.addSeparator();
        }

        // For the tree, the empty-area menu holds only the resync item.
        popup.add(new JMenuItem(new ResyncAction()));
        return popup;
    }

    /**
     * Erstellt das Poup menü, sofern das Objekt eine Datei oder ein Transfer ist
     * 
     * @param e1
     * @param obj
     * @param selected
     * @throws ApiUnknownException
     * @throws ApiRequestException
     * @throws ApiWarningException
     */
    private JPopupMenu createFilePopup(final MouseEvent e1, final RfsFile obj, final ArrayList<TreeNode> selected) throws ApiWarningException, ApiRequestException, ApiUnknownException {
        final JPopupMenu popup = new JPopupMenu();
        popup.add(createDownloadMenu(selected));
        popup.add(new JMenuItem(new EmailLinksAction(selected)));

        if (AppController.getInstance().isShutdownBlocked()) {
            popup.add(new JMenuItem(new CreateLinkAction(selected)));
        }
        popup.addSeparator();

        popup.add(createTrafficShareMenu(selected));
        popup.add(new JMenuItem(new ExportSettingsAction(selected)));
        popup.addSeparator();
        // New-folder, and paste further down, target the file's parent folder.
        popup.add(new JMenuItem(new NewFolderAction(table, (obj).getParent())));
        // A file inside the trash gets undelete plus DeleteAction with false; any other file gets
        // DeleteAction with true.
        if ((obj).getOwner().isFileInTrash(obj)) {
            popup.add(new JMenuItem(new UndeleteAction(selected, null)));
            popup.add(new JMenuItem(new DeleteAction(selected, false)));
        } else {
            popup.add(new JMenuItem(new DeleteAction(selected, true)));
        }
        // The column is looked up through the ExplorerTable singleton rather than the table field.
        // col > 0 rules out both -1 (no column) and column 0.
        final int col = ExplorerTable.getInstance().getExtColumnIndexByPoint(e1.getPoint());
        // Right-clicking in the MD5 column replaces the copy item with an item that copies the
        // file's hash.
        if (col > 0 && ExplorerTable.getInstance().getModel().getExtColumn(col) instanceof Md5Column) {

            popup.add(new JMenuItem(new CopyHashAction(e1, obj)));
        } else {
            popup.add(new JMenuItem(new CopyAction(component)));
        }
        popup.add(new JMenuItem(new CutAction(component)));
        popup.add(new JMenuItem(new PasteAction(component, (obj).getParent())));
        popup.add(new JMenuItem(new RenameCellAction(e1, obj)));
        popup.add(new JMenuItem(new ReplaceAction(e1, obj)));

        popup.addSeparator();
        popup.add(new JMenuItem(new ResyncAction()));
        // Files directly in the trash also get an empty-trash item.
        if (obj.getParent() == obj.getOwner().getTrashFolder()) {
            popup.addSeparator();
            popup.add(new JMenuItem(new EmptyTrashAction(obj.getOwner())));
        }
        return popup;
    }

}
