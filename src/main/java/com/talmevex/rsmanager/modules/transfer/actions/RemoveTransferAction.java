/*
 * A toolbar action, also bound to the Delete key, that removes the transfers currently selected in
 * the singleton transfer table by delegating to the context menu's DeleteAction.
 */
package com.talmevex.rsmanager.modules.transfer.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.table.TransferTable;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.DeleteAction;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class RemoveTransferAction extends AbstractAction {

    private static final long serialVersionUID = 1393301130808771376L;

    public RemoveTransferAction() {
        try {
            putValue(SMALL_ICON, ImageProvider.getImageIcon("remove", 24, 24, true));
            putValue(SHORT_DESCRIPTION, TranslationKeys.REMOVETRANSFERABLE_MODULES_TRANSFER_GUI_SIDEBAR_TOOLBAR_REMOVETRANSFERABLE_SHORT_DESCRIPTION.translate());
            // The Delete accelerator is set inside the try, so a failed icon load leaves the
            // action without it.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("DELETE"));
        } catch (IOException e) {
            Log.exception(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The selection is read from the table model at click time and passed along with the
        // original event; the confirmation dialog in TransferTable.onShortcutDelete is not part of
        // this path.
        new DeleteAction(TransferTable.getInstance().getModel().getSelectedObjects()).actionPerformed(e);

    }
}
