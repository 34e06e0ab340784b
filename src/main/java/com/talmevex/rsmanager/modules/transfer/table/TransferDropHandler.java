/*
 * Accepts drops and pastes on the transfer table and turns them into transfers. Three kinds of
 * data are recognized, checked in this order: explorer nodes, which become downloads through a
 * chosen account; local files, which become uploads after a folder is picked; and links, which are
 * added as URL transfers. The table offers nothing as a drag source, since createTransferable
 * returns an empty transferable and getSourceActions returns NONE. Any exception inside importData
 * is logged and reported as a failed import.
 */
package com.talmevex.rsmanager.modules.transfer.table;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.gui.DragStateHandler;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.DownloadAction;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.appwork.utils.ClipboardUtils;
import org.appwork.utils.EmptyTransferable;
import org.appwork.utils.RemoveMEDataFlavor;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class TransferDropHandler extends DragStateHandler {

    private static final long serialVersionUID = -8510089410152586980L;

    public TransferDropHandler() {

    }

    @Override
    public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors) {
        // A null flavor array is rejected; otherwise one accepted flavor among those offered is
        // enough.
        if (transferFlavors != null) {
            for (final DataFlavor flavor : transferFlavors) {
                if (flavor.equals(ExplorerTransferable.explorerFlavor)) { return true; }

                if (ClipboardUtils.hasSupport(flavor)) { return true; }
                if (flavor.equals(ClipboardUtils.stringFlavor)) { return true; }

            }
            return false;

        } else {
            return false;
        }
    }

    @Override
    public boolean canImport(final TransferHandler.TransferSupport info) {
        boolean ret = false;
        if (info.isDataFlavorSupported(ExplorerTransferable.explorerFlavor)) {
            ret = true;
        } else if (ClipboardUtils.hasSupport(info)) {
            ret = true;
        } else if (info.isDataFlavorSupported(ClipboardUtils.stringFlavor)) {
            ret = true;
        }
        // Swing calls canImport repeatedly during a drag, so dragEnter on the DragStateHandler
        // base fires with a null event on each accepted check, and never for rejected data.
        if (ret) {
            dragEnter(null);
        }
        return ret;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        return new EmptyTransferable();
    }

    @Override
    public int getSourceActions(final JComponent c) {
        return NONE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean importData(final TransferHandler.TransferSupport info) {
        try {
            if (info.isDataFlavorSupported(ExplorerTransferable.explorerFlavor)) {

                final ArrayList<TreeNode> objs = (ArrayList<TreeNode>) info.getTransferable().getTransferData(ExplorerTransferable.explorerFlavor);
                // A non-empty node list is downloaded; an empty one falls through to the cut
                // handling below.
                if ((objs != null) && (objs.size() > 0)) {

                    AccountController acc = null;

                    // chooseAccount reports a cancelled choice by throwing a RuntimeException with
                    // the message "no account chosen"; that case counts as handled and returns
                    // true, while any other RuntimeException is rethrown, logged by the outer
                    // catch, and yields false.
                    try {
                        acc = TransferController.chooseAccount();
                    } catch (RuntimeException e) {
                        if (e.getMessage() != null) {
                            if (e.getMessage().equals("no account chosen")) { return true; }
                        }
                        throw e;
                    }
                    // A null account returned without an exception shows an error dialog, and the
                    // import still reports true.
                    if (acc != null) {
                        final DownloadAction downloadAction = new DownloadAction(objs, acc);

                        // The explorer's download action runs directly with a null event, on the
                        // thread that called importData.
                        downloadAction.actionPerformed(null);
                        return true;
                    } else {
                        Dialog.getInstance().showErrorDialog(TranslationKeys.DRAGDROPHANDLER_ERROR_NO_DOWNLOADACCOUNT.translate());
                        return true;
                    }

                } else if (!info.isDrop()) {
                    // clear the clipboard, because this was a cut

                    if (info.isDataFlavorSupported(RemoveMEDataFlavor.REMOVEME)) {
                        // Reached only for a paste, not a drop, of an empty node list; == compares
                        // identity, so only the shared Boolean.TRUE instance marks a cut, which
                        // then replaces the system clipboard with an empty transferable.
                        final Object value = info.getTransferable().getTransferData(RemoveMEDataFlavor.REMOVEME);
                        if (value == Boolean.TRUE) {

                            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(EmptyTransferable.Empty, null);
                        }

                    }
                }
                // Explorer data always reports success here, whether or not anything was
                // downloaded.
                return true;

            } else {

                // Local files take priority: links are only examined when no file is present.
                final ArrayList<File> upload = ClipboardUtils.getFiles(info);
                if (upload.size() > 0) {
                    // The folder dialog runs on a separate thread, so importData returns true
                    // before a destination is chosen; a null or trashed destination drops the
                    // files without feedback.
                    new Thread("DnDUploadThread") {

                        @Override
                        public void run() {
                            FolderChooserDialog dialog = new FolderChooserDialog(TranslationKeys.DRAGDROPHANDLER_SELECTDESTINATION_TITLE.translate());
                           
                            Dialog.getInstance().showDialog(dialog);
                            RfsFolder folder = dialog.getSelectedDirectory();

                            if ((folder != null) && !folder.getOwner().isFolderInTrash(folder)) {
                                TransferController.addUploads(upload, folder, false);
                            } 

                        }

                    }.start();

                    return true;
                } else {
                    ArrayList<String> httpLinks = ClipboardUtils.getLinks(info);
                    if (httpLinks.size() > 0) {

                        // Links go to addUrls with a null second argument and without any folder
                        // dialog.
                        TransferController.addUrls(httpLinks, null);

                        return true;
                    } else {
                        // Data matching none of the three kinds reports false.
                        return false;
                    }
                }
            }

        } catch (final Throwable e) {
            Log.exception(e);
        }
        return false;
    }
}
