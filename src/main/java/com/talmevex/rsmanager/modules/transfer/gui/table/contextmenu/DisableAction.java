/*
 * Menu action that turns transfers off through TransferController; processItem queues one
 * ControlQueue action for each task it is given.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.util.ArrayList;

import org.appwork.utils.event.queue.QueueAction;

public class DisableAction extends TransferAction {

    private static final long serialVersionUID = 5062881867412194721L;

    public DisableAction(ArrayList<TransferTask> objs) {

        super(objs);
        putValue(NAME, TranslationKeys.ENABLEDISABLEACTION_NAME_DISABLE.s());

    }

    @Override
    protected boolean accepts(TransferTask transferable) {
        // Only tasks that are enabled and not isFinal() can be disabled.
        if (!transferable.isEnabled()) {
            return false;
        } else if (transferable.isFinal()) {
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

                // accepts is checked again when the queued action runs, because the task may have
                // been disabled or become final after the menu was built. Such tasks are skipped
                // without any message.
                if (!DisableAction.this.accepts(transferable)) {
                    return null;
                }
                TransferController.getInstance().setTransferEnabled(transferable, false);

                return null;
            }
        });

    }

}
