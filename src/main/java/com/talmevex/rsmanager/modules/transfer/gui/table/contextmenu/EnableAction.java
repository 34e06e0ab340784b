/*
 * Menu action that turns transfers on through TransferController; processItem queues one
 * ControlQueue action for each task it is given.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.util.ArrayList;

import org.appwork.controlling.State;
import org.appwork.utils.event.queue.QueueAction;

public class EnableAction extends TransferAction {

    private static final long serialVersionUID = 5062881867412194721L;

    public EnableAction(ArrayList<TransferTask> objs) {

        super(objs);
        putValue(NAME, TranslationKeys.ENABLEDISABLEACTION_NAME_ENABLE.s());

    }

    @Override
    protected boolean accepts(TransferTask transferable) {
        // The only task refused is one that is enabled and has not passed failedState. A disabled
        // task is accepted, and so is an enabled task that has failed, so a failed task can be
        // enabled again. Example: for an enabled, failed task the test is true && false, so the
        // else branch returns true.
        if (transferable.isEnabled() && !transferable.getStateMachine().hasPassed(new State[] { TransferTask.failedState })) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void processItem(final TransferTask transferable) {
        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() {
                // Rechecked when the queued action runs, because the task's state may have changed
                // since the menu was shown.
                if (!EnableAction.this.accepts(transferable)) {
                    return null;
                }

                TransferController.getInstance().setTransferEnabled(transferable, true);

                return null;
            }
        });

    }

}
