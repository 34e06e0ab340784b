/*
 * Removes finished, failed or all transfers from a given list, and is offered as the entries of a
 * cleanup submenu. The mode picks both the localized label and the filter: FINISHED and FAILED
 * keep tasks whose state machine has passed the success or the failed state, and ALL keeps every
 * task. isEnabled applies the same test, so an entry is disabled when clicking it would remove
 * nothing. On a click the filtering runs inside a ControlQueue action, and the result goes to a
 * DeleteAction, which queues the actual removal as a further ControlQueue action.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;

import org.appwork.controlling.State;
import org.appwork.utils.event.queue.QueueAction;

public class CleanupAction extends AbstractAction {

    private static final long serialVersionUID = 5062881867412194721L;
    /**
     * Holds the list the menu passed in, not a copy. A null list disables the action and makes a
     * click do nothing.
     */
    ArrayList<TransferTask> transferables;
    CleanupMode mode;

    public CleanupAction(ArrayList<TransferTask> objs, CleanupMode mode) {

        this.transferables = objs;
        this.mode = mode;
        // Only FINISHED and FAILED have their own label; ALL, and any other constant, falls to the
        // default label.
        switch (mode) {
            case FINISHED:
                putValue(NAME, TranslationKeys.CLEANUPACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_CLEANUPACTION_FINISHED.s());
                break;

            case FAILED:
                putValue(NAME, TranslationKeys.CLEANUPACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_CLEANUPACTION_FAILED.s());
                break;

            default:
                putValue(NAME, TranslationKeys.CLEANUPACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_CLEANUPACTION_ALL.s());
                break;
        }

    }

    @Override
    public boolean isEnabled() {
        if (this.transferables == null) {
            return false;
        }
        Object obj;
        // Each mode returns true at the first matching task, so the check costs at most one pass
        // over the list. An empty list is disabled in every mode.
        switch (mode) {
            case FINISHED:
                for (Iterator<TransferTask> iterator = transferables.iterator(); iterator.hasNext();) {
                    obj = iterator.next();
                    if (obj instanceof TransferTask) {
                        if (((TransferTask) obj).getStateMachine().hasPassed(new State[] { TransferTask.successState })) {
                            return true;
                        }
                    }

                }
                return false;

            case FAILED:
                for (Iterator<TransferTask> iterator = transferables.iterator(); iterator.hasNext();) {
                    obj = iterator.next();
                    if (obj instanceof TransferTask) {
                        if (((TransferTask) obj).getStateMachine().hasPassed(new State[] { TransferTask.failedState })) {
                            return true;
                        }
                    }

                }
                return false;

            default:
                if (this.transferables.size() > 0) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (this.transferables == null) {
            return;
        }
        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() {
                // Filtering happens when the queued action runs, so task states are read at that
                // moment and not when the menu was opened.
                ArrayList<TransferTask> trans = new ArrayList<TransferTask>();
                switch (mode) {
                    case FINISHED:
                        for (TransferTask obj : transferables) {

                            if (obj.getStateMachine().hasPassed(new State[] { TransferTask.successState })) {

                                trans.add(obj);

                            }

                        }
                        break;

                    case FAILED:
                        for (TransferTask obj : transferables) {

                            if (obj.getStateMachine().hasPassed(new State[] { TransferTask.failedState })) {

                                trans.add(obj);

                            }

                        }
                        break;

                    default:
                        trans.addAll(transferables);
                        break;
                }

                // This call bypasses the menu, so DeleteAction.isEnabled is never consulted. An
                // empty trans list returns early inside DeleteAction's queued run without reaching
                // the controller. The removal itself is queued behind this action on the same
                // ControlQueue.
                new DeleteAction(trans).actionPerformed(e);
                return null;
            }
        });

    }

    public static enum CleanupMode {
        FINISHED, FAILED, ALL,
    }
}
