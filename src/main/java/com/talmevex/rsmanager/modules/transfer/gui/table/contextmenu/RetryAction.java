/*
 * Context-menu action for transfers that ended in failure: each accepted task is passed to the
 * transfer controller's cleanupFinished on the control queue. It relies on
 * TransferAction.actionPerformed, which calls processItem for each accepted task.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.exceptions.ApiException;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.util.ArrayList;

import javax.swing.Action;

import org.appwork.utils.event.queue.QueueAction;

public class RetryAction extends TransferAction {

    private static final long serialVersionUid = 5062881867412194721L;
    public RetryAction(ArrayList<TransferTask> objs) {
        super(objs);
        putValue(Action.NAME, TranslationKeys.RETRYACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_RETRYACTION.s());
    }

    @Override
	protected boolean accepts(TransferTask obj) {
        // Both conditions are needed: a task that has passed the failed state but is not yet final
        // is rejected.
        if (obj.getStateMachine().hasPassed(TransferTask.failedState) && obj.getStateMachine().isFinal()) {
           return true;
        }
        return false;
    }


    @Override
	protected void processItem(final TransferTask t)  {
        if (t == null) {
            return;
        }

        // Queued asynchronously, with acceptance checked again when it runs. cleanupFinished may
        // throw ApiException, which run declares instead of catching.
        ControlQueue.getInstance().addAsynch(new QueueAction<Object,ApiException>()  {
            @Override
			protected Object run() throws ApiException {

                if (!accepts(t)) {
                   return null;
                }

               TransferController.getInstance().cleanupFinished(t);
               return null;
            }
        });

    }
}
