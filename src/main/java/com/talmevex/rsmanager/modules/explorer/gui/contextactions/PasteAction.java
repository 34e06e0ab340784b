/*
 * Paste command for the explorer. isEnabled decides from the system clipboard whether a paste into
 * the target folder is allowed, and actionPerformed hands the paste to Swing's standard paste
 * action. Both go through the ExplorerTable singleton: its transfer handler judges the clipboard
 * flavors, and its target folder is set to this action's folder just before the paste is
 * dispatched.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.rsmanager.gui.actions.BasicAction;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;
import com.talmevex.rsmanager.modules.explorer.gui.info.TransferUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.appwork.utils.RemoveMEDataFlavor;
import org.appwork.utils.logging.Log;

public class PasteAction extends BasicAction {

    private static final long serialVersionUID = -1189494138120895331L;

    /**
     * Folder the paste goes into; when null, the trash rule in isEnabled is not checked.
     */
    private com.talmevex.filesystem.RfsFolder target = null;

    /**
     * Source component for the paste event; without it the action is disabled and does nothing.
     */
    private JComponent component;

    public PasteAction(JComponent TransferHandlerDest, com.talmevex.filesystem.RfsFolder dest) {
        super(com.talmevex.rsmanager.localization.TranslationKeys.PASTEACTION_GUI_PASTEACTION.translate());
        this.target = dest;
        component = TransferHandlerDest;
    }

    public boolean isEnabled() {
        if (component == null) return false;
        try {
            DataFlavor[] availFlavor = Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors();

            // Content without the explorer flavor is judged only by the table's transfer handler;
            // explorer content is allowed from here on unless a check below refuses it.
            boolean ret = ExplorerTable.getInstance().getTransferHandler().canImport(null, availFlavor);

            Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

            if (!tr.isDataFlavorSupported(ExplorerTransferable.explorerFlavor)) return ret;
            ret=true;
            // When the flavor helper recognises the content, a false removeMe result disables
            // pasting.
            if (RemoveMEDataFlavor.supported(tr)) {
                if (!RemoveMEDataFlavor.removeMe(tr)) {

                return false;
            }
            }

            com.talmevex.filesystem.RfsFolder source = TransferUtils.getDirectoryFromTransferable(tr);
            // For a target where isFolderInTrash is true, pasting is allowed only from a known,
            // non-trash source folder of the same owner.
            if(target!=null&&target.getOwner().isFolderInTrash(target)){
                // A null source with a trash target falls through to the false below, and a
                // trash-folder source is refused even when the owners match.
                if (source != null) {
                    if(source instanceof com.talmevex.filesystem.RfsTrashFolder) return ret = false;
                    if(source.getOwner()==target.getOwner()) return ret = true;
                    else return ret = false;
                }

                ret = false;
            }
            return ret;
        }

        catch (Throwable e) {
            // Any failure while reading the clipboard is logged as a warning and treated as not
            // pasteable.
            Log.L.warning(e.getMessage());

            return false;
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (component == null) return;
        // The table's target folder is set before the paste is dispatched, so it holds this
        // action's folder while the paste runs.
        ExplorerTable.getInstance().setTargetFolder(target);
        ActionEvent newAction = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "paste");
        // Swing's paste action takes the component from the event source and imports the clipboard
        // through that component's TransferHandler.
        TransferHandler.getPasteAction().actionPerformed(newAction);

    }

}
