/*
 * Carries a selection of explorer nodes through drag-and-drop and the clipboard. The constructor
 * copies the node list and computes the parent folder the nodes share through the filesystem
 * queue; when such a parent exists, the directory flavor is offered too. setRemoveRequested adds
 * the REMOVEME flavor along with its flag, and setStringOnly narrows the offer to plain text. Text
 * and URI-list requests produce download links for the files, or hand the files to the export
 * dialog when the export table has no expire dates for them.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.filesystem.RfsQueueAction;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportDialog;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportTable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.ClipboardUtils;
import org.appwork.utils.RemoveMEDataFlavor;

public class ExplorerTransferable implements Transferable {
    /**
     * Under this flavor the receiver gets a copy of the node list itself.
     */
    public static final DataFlavor explorerFlavor = new DataFlavor(ExplorerTransferable.class, ExplorerTransferable.class.getName());

    /**
     * Both flavor sets are chosen in the constructor. fullFlavors is basicFlavors plus REMOVEME
     * and is offered only after setRemoveRequested.
     */
    private DataFlavor[]           fullFlavors    = null;
    private DataFlavor[]           basicFlavors   = null;

    private ArrayList<TreeNode>    nodes          = null;

    private boolean                removeFlag     = false;
    private boolean                removeRequested     = false;
    /**
     * The folder reported for directoryFlavor. It is null when the nodes have different parents,
     * and that also removes the flavor from the offer.
     */
    private RfsFolder              commonParent   = null;
    /**
     * When this is true, only stringFlavor is offered and accepted.
     */
    private boolean stringOnly = false;

    public ExplorerTransferable(final ArrayList<? extends TreeNode> nodes) {

        // A null list leaves nodes null. The object then offers no flavors, and getTransferData
        // throws IOException.
        if (nodes == null) return;

        // Copied so that later changes to the caller's list do not alter what is transferred.
        this.nodes = new ArrayList<TreeNode>(nodes);
        RfsQueue.getInstance().add(new RfsQueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {               

                commonParent = TransferUtils.getCommonParent(nodes);
                return null;
            }

        });
        if (commonParent != null) {
            fullFlavors = new DataFlavor[] { explorerFlavor, TransferUtils.directoryFlavor, ClipboardUtils.uriListFlavor, ClipboardUtils.stringFlavor, RemoveMEDataFlavor.REMOVEME };
            basicFlavors = new DataFlavor[] { explorerFlavor, TransferUtils.directoryFlavor, ClipboardUtils.uriListFlavor, ClipboardUtils.stringFlavor };
        } else {
            fullFlavors = new DataFlavor[] { explorerFlavor, ClipboardUtils.uriListFlavor, ClipboardUtils.stringFlavor, RemoveMEDataFlavor.REMOVEME };
            basicFlavors = new DataFlavor[] { explorerFlavor, ClipboardUtils.uriListFlavor, ClipboardUtils.stringFlavor };
        }

    }

    /**
     * Builds one download link per non-transfer file, joined with CRLF. Each link takes three
     * values from the ExportSettings storage, keyed by file id plus a suffix: the custom text, the
     * destination, and the expire date, which defaults to -1.
     */
    private Object buildText(ArrayList<RfsFile> files) {
        StringBuilder build = new StringBuilder("");
        for (RfsFile file : files) {
            if (file instanceof TransferFile) continue;

            if (build.length() > 0) build.append("\r\n");
            String customValue = (String) JSonStorage.getStorage("ExportSettings").get(file.getId() + "_custom", null);
            String destination = (String) JSonStorage.getStorage("ExportSettings").get(file.getId() + "_destination", null);
            Number value = (Number) JSonStorage.getStorage("ExportSettings").get(file.getId() + "_expiredate", -1l);
            build.append(file.getDownloadLink(customValue, value.longValue(), destination));
        }
        return build.toString();
    }

    public Object getTransferData(final DataFlavor renderer) throws UnsupportedFlavorException, IOException {
        // Empty or absent nodes fail with IOException before any flavor check, which matches the
        // empty flavor list reported for them.
        if (nodes == null || nodes.size() == 0) throw new IOException("data not available");

        if (renderer == null) { throw new UnsupportedFlavorException(null); }
        if (renderer.equals(TransferUtils.directoryFlavor)) {
            if (commonParent != null) {
                return commonParent;
            } else {
                throw new UnsupportedFlavorException(renderer);
            }

        }
        // REMOVEME returns the flag given to setRemoveRequested, and is answered only after that
        // method has been called.
        if (!stringOnly && removeRequested && renderer.equals(RemoveMEDataFlavor.REMOVEME)) { return removeFlag; }
        // Returns a shallow copy of the list, so the receiver's changes to it do not affect this
        // object's list.
        if (!stringOnly && renderer.equals(explorerFlavor)) { return nodes.clone(); }
        if (renderer.equals(ClipboardUtils.stringFlavor) || (!stringOnly && renderer.equals(ClipboardUtils.uriListFlavor))) {

            // collectFilesFrom turns the nodes into a file list. If the export table has expire
            // dates for those files, their links are returned. Otherwise the export dialog is
            // filled on a separate thread and an empty string is returned instead.
            final ArrayList<RfsFile> files = FileListUtils.collectFilesFrom(nodes);
            if (ExportTable.getInstance().hasExpireDates(files)) { return buildText(files); }
            new Thread(new Runnable() {
                public void run() {
                    ExportDialog.getInstance().addFiles(files, true);
                }
            }).start();
            return new String("");

        } else
            throw new UnsupportedFlavorException(renderer);

    }

    public DataFlavor[] getTransferDataFlavors() {
        // No nodes means no flavors, and stringOnly takes precedence over removeRequested. The
        // arrays are cloned so callers cannot edit the stored sets.
        if (nodes == null || nodes.size() == 0) return new DataFlavor[0];
        if (stringOnly) return new DataFlavor[] { ClipboardUtils.stringFlavor };
        if (!removeRequested) return basicFlavors.clone();
        return fullFlavors.clone();
    }

    public boolean isDataFlavorSupported(final DataFlavor renderer) {
        if (nodes == null || nodes.size() == 0) return false;

        // Follows the same rules as getTransferDataFlavors, but checks directoryFlavor against
        // commonParent directly.
        if (!stringOnly && commonParent != null && renderer.equals(TransferUtils.directoryFlavor)) { return true; }

        if (!stringOnly && removeRequested && renderer.equals(RemoveMEDataFlavor.REMOVEME)) { return true; }

        if (!stringOnly && renderer.equals(explorerFlavor)) { return true; }
        if (!stringOnly && renderer.equals(ClipboardUtils.uriListFlavor)) { return true; }
        if (renderer.equals(ClipboardUtils.stringFlavor)) { return true; }
        return false;
    }

    /**
     * The flag is delivered through REMOVEME. Calling this with either value also makes REMOVEME
     * available.
     */
    public void setRemoveRequested(boolean remove) {
        this.removeFlag = remove;
        removeRequested = true;
    }

    public void setStringOnly(boolean b) {
        stringOnly = b;
        
    }

}
