/*
 * The single transfer table is created once in a static field, reached through getInstance, and
 * shows the rows of the TransferTableModel singleton. Its constructor wires the context menu, row
 * highlighting, a TransferDropHandler for drops and pastes, and a repeating Swing timer that asks
 * the model to refresh only while matching transfers are active. A keyboard paste is routed
 * through Swing's paste action into that handler. A keyboard delete confirms before handing the
 * selection to DeleteAction.
 */
package com.talmevex.rsmanager.modules.transfer.table;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.DeleteAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.TransferTableContextMenuListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.TransferHandler;

import org.appwork.utils.BinaryLogic;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

public class TransferTable extends ExtTable<TransferTask> {
    private static final long         serialVersionUID = -7277690987996624553L;

    /**
     * Built eagerly when the class loads, so the model singleton must already be obtainable at
     * that point.
     */
    private final static TransferTable instance         = new TransferTable();

    public static TransferTable getInstance() {
        return TransferTable.instance;
    }

    private TransferTable() {
        super(TransferTableModel.getInstance(), "TRANSFER_TABLE");
        this.setShowVerticalLines(false);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        this.setRowHeight(22);

        this.addMouseListener(new TransferTableContextMenuListener(this));

        this.addRowHighlighter(new SelectionHighlighter(null, ColorKeys.withAlpha(ColorKeys.SELECTION_BACKGROUND, 50)));

        this.addRowHighlighter(new AlternateHighlighter(null, ColorKeys.withAlpha(ColorKeys.ALTERNATE_BACKGROUND, 15)));

        this.setDragEnabled(true);
        TransferDropHandler ddh = new TransferDropHandler();
        // One handler object serves both as the transfer handler and as an extra drop-target
        // listener; a TooManyListenersException from the listener registration is only logged.
        this.setTransferHandler(ddh);

        try {
            this.getDropTarget().addDropTargetListener(ddh);

        } catch (TooManyListenersException e) {
            Log.exception(e);
        }
        // Fires every 1000 ms on the Swing event thread, starting with no delay. It skips when
        // nothing is active, or when the model's filter names a kind with no active transfers:
        // filter UploadJob with 3 active downloads and 0 active uploads skips, while a null filter
        // with 2 active transfers calls restartTimer.
        Timer updater = new Timer(1000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e1) {
                Class<? extends TransferTask> filter = TransferTable.this.getModel().getTransferFilter();
                if (TransferController.getInstance().getActiveCount() == 0) return;
                if (filter != null) {
                    if (filter.equals(DownloadItem.class) && TransferController.getInstance().getActiveDownloadCount() == 0) return;
                    if (filter.equals(UploadJob.class) && TransferController.getInstance().getActiveUploadCount() == 0) return;

                    if (filter.equals(RemoteUploadTask.class) && TransferController.getInstance().getActiveRemoteCount() == 0) return;
                }
                TransferTableModel.getInstance().restartTimer();
            }

        });
        updater.setRepeats(true);
        updater.setInitialDelay(0);
        updater.start();
    }

    protected boolean onShortcutPaste(ArrayList<TransferTask> selectedObjects, KeyEvent evt) {
        ActionEvent newAction = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "paste");
        // Swing's paste action imports the clipboard through this table's transfer handler, so a
        // keyboard paste reaches TransferDropHandler.importData as a non-drop import.
        TransferHandler.getPasteAction().actionPerformed(newAction);
        return true;
    }

    protected boolean onShortcutDelete(ArrayList<TransferTask> selectedObjects, KeyEvent evt, boolean diorect) {
        // An empty selection returns false; otherwise true is returned even when the user declines
        // the confirmation.
        if (selectedObjects.size() > 0) {
            boolean doit = false;
            // Holding Shift skips the confirmation dialog; without it, the dialog shows the number
            // of selected rows.
            if (BinaryLogic.containsSome(evt.getModifiers(), ActionEvent.SHIFT_MASK)) {
                doit = true;
            } else {
                int ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.TRANSFERTABLE_DIALOG_RLY_DELETE_TITLE.translate(), TranslationKeys.TRANSFERTABLE_DIALOG_RLY_MESSAGE.translate(selectedObjects.size()));
                if (Dialog.isOK(ret)) {
                    doit = true;
                }
            }
            if (doit) {
                new DeleteAction(selectedObjects).actionPerformed(null);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TransferTableModel getModel() {
        // The constructor installs a TransferTableModel, so this cast succeeds unless the model is
        // replaced later.
        return (TransferTableModel) super.getModel();
    }

    @Override
    protected void onDoubleClick(TransferTask obj) {
        if (obj instanceof UploadJob) {
        } else if (obj instanceof DownloadItem) {
        }
    }
}
