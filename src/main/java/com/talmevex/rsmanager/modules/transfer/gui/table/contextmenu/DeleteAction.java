/*
 * Menu action that asks TransferController to remove a list of transfers, doing the work in a
 * ControlQueue action rather than on the thread that fires the action.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.exceptions.ApiException;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;

import org.appwork.utils.event.queue.QueueAction;

public class DeleteAction extends AbstractAction {

    private static final long serialVersionUID = 5062881867412194721L;
    private ArrayList<TransferTask> transferables;

    public DeleteAction(ArrayList<TransferTask> objs) {

        super(TranslationKeys.DELETEACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_DELETEACTION_DELETEACTION.s());
        this.transferables = objs;

    }



    @Override
    public boolean isEnabled() {

        // A null or empty list disables the entry. Otherwise enablement depends only on accepts,
        // which returns true for every task, so any non-empty list enables it.
        if (this.transferables == null || this.transferables.size() == 0) {
            return false;
        }
        Object obj;
        for (Iterator<TransferTask> iterator = transferables.iterator(); iterator.hasNext();) {
            obj = iterator.next();
            if (this.accepts((TransferTask) obj)) {

                return true;

            }
        }

        return false;
    }

    private boolean accepts(TransferTask transferable) {
        return true;
    }

    

    @Override
    public void actionPerformed(ActionEvent e) {
        // The null and empty check is repeated inside the queued action because CleanupAction
        // calls actionPerformed directly with a list that may be empty.
        ControlQueue.getInstance().enqueue(new QueueAction<Object, ApiException>() {

            @Override
            protected Object run() throws ApiException {
                if (transferables == null || transferables.isEmpty()) {
                    return null;
                }
                // The controller receives a freshly built list holding the same tasks, not the
                // list object held by this action.
                ArrayList<TransferTask> removes = new ArrayList<TransferTask>();
                for (Object obj : transferables) {
                    removes.add((TransferTask) obj);
                }

                TransferController.getInstance().removeTransfers(removes, true);

                return null;
            }
        });

    }

}
