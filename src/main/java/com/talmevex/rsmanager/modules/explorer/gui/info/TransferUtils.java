/*
 * Supports the explorer's drag-and-drop. It provides a flavor for delivering a target folder,
 * works out the folder shared by a set of nodes, and reads that folder back from a transfer.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.TransferHandler;

import org.appwork.utils.logging.Log;

public class TransferUtils {

    public static final DataFlavor directoryFlavor = new DataFlavor(TransferUtils.class, TransferUtils.class.getName());

    /**
     * Only folders and files count; other node types are skipped. Every counted node must have the
     * same parent object, compared by identity, or the result is null. For example, two files in
     * one folder yield that folder before the mapping below, while nodes with two different
     * parents yield null. Any throwable is logged and null is returned.
     */
    public static RfsFolder getCommonParent(ArrayList<? extends TreeNode> objs) {
        if (objs == null || objs.size() == 0) return null;
        RfsFolder ret = null;
        try {
            for (Object obj : objs) {
                if (obj instanceof RfsFolder) {
                    if (ret == null) {
                        // erster durchlauf
                        ret = ((RfsFolder) obj).getParent();
                    } else {
                        // ungleiche parent elemente - kein commonparent
                        if (ret != ((RfsFolder) obj).getParent()) { return null; }
                    }
                }
                if (obj instanceof RfsFile) {
                    if (ret == null) {
                        // erster durchlauf
                        ret = ((RfsFile) obj).getParent();
                    } else {
                        // ungleiche parent elemente - kein commonparent
                        if (ret != ((RfsFile) obj).getParent()) { return null; }
                    }
                }
            }
            // Maps the parent to its owner. If the owner's isFolderInTrash accepts it, the owner's trash
            // folder is returned instead.
            if (ret != null) {
                RootFolder ar = ret.getOwner();
                // A null owner also makes the result null, because ret is then set to that owner.
                if (ar != null && ar.isFolderInTrash(ret)) {
                    ret = ar.getTrashFolder();
                } else {
                    ret = ar;
                }
                
            }
            return ret;
        } catch (final Throwable e) {
            Log.exception(e);
        }
        return null;
    }

    public static RfsFolder getDirectoryFromSupport(TransferHandler.TransferSupport info) {
        return getDirectoryFromTransferable(info.getTransferable());
    }

    /**
     * Returns null for a null transferable, for an unsupported flavor, or for any exception while
     * reading or casting the data. Callers therefore only need a null check.
     */
    public static RfsFolder getDirectoryFromTransferable(Transferable info) {
        if (info == null) return null;
        try {
            if (!info.isDataFlavorSupported(directoryFlavor)) return null;
            return (RfsFolder) info.getTransferData(directoryFlavor);
        } catch (Exception e) {
            return null;
        }
    }

}
