/*
 * Handles drag, drop and paste for the explorer, bound either to the table model or to a
 * SelectionTree, depending on which constructor is used. Exports pack the selected nodes into an
 * ExplorerTransferable, and a finished move export flags it for removal. Imports take a
 * destination folder from the drop location or, for pastes, from ExplorerTable's target folder.
 * They then move explorer nodes on the AppQueue, hand them to DeleteAction when the destination is
 * in trash, or start uploads and URL additions for external files and links.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.gui.DragStateHandler;
import com.talmevex.rsmanager.gui.toolbar.SelectionTree;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.DeleteAction;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.appwork.utils.ClipboardUtils;
import org.appwork.utils.EmptyTransferable;
import org.appwork.utils.RemoveMEDataFlavor;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;

public class ExplorerTransferHandler extends DragStateHandler {

    private static final long serialVersionUID = 2351153595637387747L;

    /**
     * Only one of table and tree is set, by whichever constructor ran; the other stays null and
     * decides which branch each lookup takes.
     */
    private ExplorerTableModel table = null;
    private SelectionTree tree = null;

    public ExplorerTransferHandler(final ExplorerTableModel explorerTableModel) {
        table = explorerTableModel;
    }

    public ExplorerTransferHandler(final SelectionTree selectionTree) {
        tree = selectionTree;
    }

    @Override
    public boolean canImport(final TransferHandler.TransferSupport info) {
        boolean ret = false;

        if (info.isDataFlavorSupported(ExplorerTransferable.explorerFlavor)) {
            ret = true;
            // Explorer nodes are refused when the transfer carries the remove-me flavor but is not
            // asking for removal.
            if (RemoveMEDataFlavor.supported(info) && !RemoveMEDataFlavor.removeMe(info)) return false;
        } else if (info.isDataFlavorSupported(ClipboardUtils.stringFlavor)) {
            ret = true;
        } else if (ClipboardUtils.hasSupport(info)) {
            ret = true;
        }

        // The source folder is needed only for the trash check below.
        RfsFolder source = TransferUtils.getDirectoryFromSupport(info);
        RfsFolder dest = getDropFolder(info);

        // When the destination's owner reports isFolderInTrash, the flavor check is overridden. The
        // import is allowed only from a known, non-trash source folder with the same owner as the
        // destination. importData then hands the items to DeleteAction instead of moving them.
        if (dest != null && dest.getOwner().isFolderInTrash(dest)) {
            if (source != null) {
                if (source instanceof RfsTrashFolder) {
                    ret = false;
                } else if (source.getOwner() == dest.getOwner()) ret = true;
                else
                    ret = false;
            } else
                ret = false;
        }
        return ret;
    }

    @Override
    public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors) {
        // Flavor-array variant: true as soon as any flavor is the explorer flavor, one
        // ClipboardUtils supports, or the string flavor; a null or empty array gives false, and
        // the trash rule is not applied here.
        if (transferFlavors != null) {
            for (final DataFlavor flavor : transferFlavors) {
                if (flavor.equals(ExplorerTransferable.explorerFlavor)) { return true; }
                if (ClipboardUtils.hasSupport(flavor)) { return true; }
                if (flavor.equals(ClipboardUtils.stringFlavor)) { return true; }
            }
            return false;
        }
        return false;
    }

    @Override
    protected Transferable createTransferable(final JComponent component) {
        ArrayList<TreeNode> objs = null;
        // From the table, every selected object; from the tree, only the last node of the selected
        // path. If neither yields anything, the transferable is built with null.
        if (table != null) objs = table.getSelectedObjects();
        if (tree != null) {
            TreePath path = tree.getSelectionPath();
            if (path != null && path.getLastPathComponent() != null) {
                objs = new ArrayList<TreeNode>();
                objs.add((TreeNode) path.getLastPathComponent());
            }
        }

        ExplorerTransferable trans = new ExplorerTransferable(objs);
        return trans;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getSourceActions(final JComponent component) {

        return MOVE | COPY;
    }

    private Object getDropValue(TransferHandler.TransferSupport info) {
        Object ret = null;
        if (table != null) {
            // A table drop location gives a row index, which the model maps back to its object.
            int row = ((JTable.DropLocation) info.getDropLocation()).getRow();
            ret = table.getObjectbyRow(row);
        } else if (tree != null) {
            JTree.DropLocation dropLocation = (JTree.DropLocation) info.getDropLocation();

            TreePath path = dropLocation.getPath();

            // A tree drop with no path under the pointer has no target node.
            if (path == null) return null;
            ret = path.getLastPathComponent();
        }
        return ret;
    }

    private RfsFolder getCurrentFolder() {
        if (table != null) return ((ExplorerTableModel) table).getCurrentDirectory();
        return null;
    }

    /**
     * For drops, no object under the pointer gives null on the tree and the current directory on
     * the table; a folder is its own target and a file resolves to its parent. Non-drop transfers
     * such as pastes use ExplorerTable's target folder, whichever component this handler serves.
     */
    private RfsFolder getDropFolder(TransferHandler.TransferSupport info) {
        RfsFolder dir = null;
        if (info.isDrop()) {
            Object drop = getDropValue(info);
            if (drop == null && table == null) return null;
            if (drop == null && getCurrentFolder() != null) {
                dir = getCurrentFolder();
            } else if (drop instanceof RfsFolder) {
                dir = (RfsFolder) drop;
            } else if (drop instanceof RfsFile) {
                RfsFile rsfile = (RfsFile) drop;
                dir = rsfile.getParent();
            }
        } else {
            dir = ExplorerTable.getInstance().getTargetFolder();
        }
        return dir;
    }

    @Override
    protected void exportDone(final JComponent source, final Transferable data, final int action) {
        super.exportDone(source, data, action);
        // A finished MOVE export sets the removal flag, and COPY or NONE clears it.
        if (data != null && data instanceof ExplorerTransferable) {

            ((ExplorerTransferable) data).setRemoveRequested(action == MOVE);
        }

    }

    @Override
    public boolean importData(final TransferHandler.TransferSupport info) {
        try {

            final RfsFolder dir = getDropFolder(info);

            // With no destination, nothing is imported but true is still returned.
            if (dir == null) return true;

            if (info.isDataFlavorSupported(ExplorerTransferable.explorerFlavor)) {

                // Explorer nodes dropped or pasted into a trash folder are deleted into trash, not
                // moved.
                if (dir.getOwner().isFolderInTrash(dir)) {
                    @SuppressWarnings("unchecked")
                    ArrayList<? extends TreeNode> del = (ArrayList<? extends TreeNode>) info.getTransferable().getTransferData(ExplorerTransferable.explorerFlavor);
                    DeleteAction delAction = new DeleteAction(del, true);
                    delAction.actionPerformed(null);
                } else {

                    @SuppressWarnings("unchecked")
                    ArrayList<Object> objs = (ArrayList<Object>) info.getTransferable().getTransferData(ExplorerTransferable.explorerFlavor);

                    moveObjects(objs, dir);
                }
                // After a paste (not a drop) that asked for removal, the system clipboard is
                // replaced with an empty transferable, so the cut items can't be pasted a second
                // time.
                if (!info.isDrop() && RemoveMEDataFlavor.removeMe(info)) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(EmptyTransferable.Empty, null);

                return true;

            } else {
                // External data: files are tried first, and links only when no files are found;
                // with neither, the method falls through and returns false.
                ArrayList<File> files = ClipboardUtils.getFiles(info);
                if (files.size() > 0) {
                    // Uploads are added on a new thread, so true is returned without waiting for
                    // them.
                    new Thread() {
                        @Override
                        public void run() {
                            TransferController.addUploads(files, dir, false);

                        }
                    }.start();
                    return true;

                }
                ArrayList<String> httpLinks = ClipboardUtils.getLinks(info);
                if (httpLinks.size() > 0) {
                    TransferController.addUrls(httpLinks, dir);
                    return true;
                }

            }

        } catch (Exception e1) {
            // Any exception, including one from getTransferData, is logged and the import reports
            // false.
            Log.exception(e1);
        }
        return false;
    }

    private void moveObjects(final ArrayList<Object> objs, final RfsFolder dest) throws ApiException {
        // Does nothing for a null or empty list or a null destination; otherwise the move is
        // queued on AppQueue rather than run inline.
        if (objs == null || objs.size() == 0 || dest == null) return;

        AppQueue.getInstance().add(new QueueAction<Object, ApiException>() {
            @Override
            protected Object run() throws ApiException {
                ArrayList<RfsFolder> directories = new ArrayList<RfsFolder>();
                ArrayList<RfsFile> files = new ArrayList<RfsFile>();

                for (Object obj : objs) {
                    // Root and virtual folders are left out, as are objects that are neither
                    // folders nor files.
                    if (obj instanceof RfsFolder && !(obj instanceof RootFolder) && !(obj instanceof RfsVirtualFolder)) {
                        directories.add((RfsFolder) obj);
                    } else if (obj instanceof RfsFile) {
                        files.add((RfsFile) obj);
                    }

                }
                if (directories.size() != 0) {
                    // All kept folders go in one moveAll call made on the first folder, and all
                    // files in one static moveFiles call.
                    directories.get(0).moveAll(directories, dest);
                }
                if (files.size() != 0) RfsFile.moveFiles(files, dest);
                return null;
            }
        });
    }

}
