/*
 * Context-menu action that prioritizes and starts the selected transfers that are idle, enabled
 * and not finished. canForceStart holds the test. actionPerformed runs on the control queue and
 * prioritizes every accepted task before it queues a separate start action per task. Each start
 * action checks the test again, resets the task if it is retryable, and starts it.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;

import org.appwork.utils.event.queue.QueueAction;

public class ForceStartAction extends TransferAction {

    private static final long serialVersionUid = 5062881867412194721L;

    public ForceStartAction(ArrayList<TransferTask> objs) {
        super(objs);
        putValue(Action.NAME, TranslationKeys.FORCESTARTACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_FORCESTARTACTION_FORCESTARTACTION.s());
    }

    @Override
    public boolean accepts(TransferTask t) {
        return canForceStart(t);
    }

    /**
     * Rejects running or disabled tasks, and final tasks that have passed the success or failed
     * state. Everything else is accepted, including tasks that passed those states but are not
     * final.
     */
    public static boolean canForceStart(TransferTask t) {
        if (t.isRunning() || !t.isEnabled()) {
            return false;
        }
        if (t.isFinal() && t.getStateMachine().hasPassed(TransferTask.successState)) {
            return false;
        }
        if (t.isFinal() && t.getStateMachine().hasPassed(TransferTask.failedState)) {
            return false;
        }

        return true;
    }

    public void actionPerformed(ActionEvent e) {
        ControlQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {
            @Override
            protected Object run() {
                if (items == null || items.isEmpty()) {
                    return null;
                }
                // A first pass prioritizes all accepted tasks, so each one is prioritized before
                // the second pass queues any start action.
                for (Object obj : items) {
                    if (accepts((TransferTask) obj)) {
                        TransferController.getInstance().prioritize((TransferTask) obj);
                    }
                }

                for (Object obj : items) {
                    if (accepts((TransferTask) obj)) {
                        processItem((TransferTask) obj);
                    }
                }
                return null;
            }
        });
    }

    @Override
    protected void processItem(final TransferTask t) {
        if (t == null) {
            return;
        }

        ControlQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {
            @Override
            protected Object run() {
                // The task may change between queuing and running, so acceptance is checked again
                // here.
                if (!accepts(t)) {
                    return null;
                }

                if (t.isRetryable()) {
                    t.reset();
                }
                TransferController.getInstance().startTransfer(t);
                return null;
            }
        });

    }
}
