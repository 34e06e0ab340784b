/*
 * A toggle that pauses or resumes all transfers through the controller's paused flag, and whose
 * icon and tooltip offer the opposite action: play while paused, pause while running.
 */
package com.talmevex.rsmanager.modules.transfer.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.appwork.utils.ImageProvider.ImageProvider;

public class StartStopAllAction extends AbstractAction {
    private static final long serialVersionUID = 4025689370287802282L;

    public StartStopAllAction() {
        // The initial look comes from the controller's state at construction; a change to that
        // flag made elsewhere is not shown until this action is clicked.
        if (TransferController.getInstance().isPaused()) {
            putValue(SHORT_DESCRIPTION, TranslationKeys.STARTSTOPALLACTION_PLAY.translate());
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("play", 18, 18));
        } else {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("pause", 18, 18));
            putValue(SHORT_DESCRIPTION, TranslationKeys.STARTSTOPALLACTION_PAUSE.translate());
        }

    }

    @Override
    public void actionPerformed(ActionEvent e1) {
        // newValue is the flag after the toggle: running (false) becomes paused (true), and then
        // the play icon and tooltip are shown to offer resuming.
        boolean newValue = !TransferController.getInstance().isPaused();
        TransferController.getInstance().setPaused(newValue);
        if (newValue) {
            putValue(SHORT_DESCRIPTION, TranslationKeys.STARTSTOPALLACTION_PLAY.translate());
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("play", 18, 18));

        } else {

            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("pause", 18, 18));
            putValue(SHORT_DESCRIPTION, TranslationKeys.STARTSTOPALLACTION_PAUSE.translate());

        }
    }

}
