/*
 * Menu action, always enabled, that queues ExplorerController.saveFolder on the RfsQueue at low
 * priority.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.filesystem.RfsQueueAction;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.appwork.utils.event.queue.Queue;

public class ResyncAction extends AbstractAction {

    private static final long serialVersionUID = 4483641092984518236L;

    public ResyncAction() {
        super(TranslationKeys.RESYNCHACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_RESYNCHACTION_RESYNCHACTION.translate());
    }

    public boolean isEnabled() {
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The save runs later on the RfsQueue instead of on the event thread.
            RfsQueue.getInstance().add(new RfsQueueAction<Object, RfsFolderException>(Queue.QueuePriority.LOW) {

                protected Object run() throws RfsFolderException {
                    ExplorerController.getInstance().saveFolder();
                    return null;
                }
            });
        }
        catch (RfsFolderException e1) {
            // add declares RfsFolderException; it is only printed, so a failed queueing gives the
            // user no feedback.
            e1.printStackTrace();
        }

    }

}
