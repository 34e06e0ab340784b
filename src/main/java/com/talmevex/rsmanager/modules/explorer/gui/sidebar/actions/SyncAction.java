/*
 * Saves the explorer's folder data on a separate thread when triggered, by toolbar or by F5. Any
 * exception from saveFolder is logged and not shown to the user.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class SyncAction extends AbstractAction {

    private static final long serialVersionUID = 91320890334076016L;

    public SyncAction() {
        super();

        try {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("synch", 18, 18, true));
            putValue(Action.SHORT_DESCRIPTION, TranslationKeys.SYNCHACTION_MODULES_EXPLORER_GUI_TOOLBAR_SYNCHACTION_SHORT_DESCRIPTION.s());

            // With the boolean set to true, the keystroke fires when F5 is released, not when it
            // is pressed.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true));
        } catch (IOException e) {
            Log.exception(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // A new thread is started for each trigger, so the save does not run on the thread that
        // fired the action.
        new Thread() {
            public void run() {
                try {
                    ExplorerController.getInstance().saveFolder();
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        }.start();
    }

}
