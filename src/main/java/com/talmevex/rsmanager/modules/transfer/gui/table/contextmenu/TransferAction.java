/*
 * Base for transfer context-menu actions over a list of selected tasks. Subclasses define accepts
 * and processItem. This class enables the action when at least one task is accepted, and it
 * applies processItem to each accepted task in list order on the calling thread.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public abstract class TransferAction extends AbstractAction {

    private static final long serialVersionUid = -258979969298552210L;

    protected ArrayList<TransferTask> items;

    public TransferAction(ArrayList<TransferTask> objs) {
       this.items = objs;
    }

    @Override
    public boolean isEnabled() {
        if (items == null || items.isEmpty()) {
            return false;
        }

        // One accepted task is enough to enable the action, even if every other task is rejected.
        for (Object obj : items) {
            if (accepts((TransferTask) obj)) {
                return true;
            }
        }
        return false;
    }

    protected abstract boolean accepts(TransferTask obj);


    public void actionPerformed(ActionEvent e) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (Object obj : items) {
            if (accepts((TransferTask) obj)) {
                processItem((TransferTask) obj);
            }
        }
    }

    protected abstract void processItem(TransferTask t) ;
}
