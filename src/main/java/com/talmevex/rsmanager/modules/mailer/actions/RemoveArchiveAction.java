/*
 * Removes a list of mail archives through EmailController. The work runs asynchronously on
 * AppQueue and, when asked for, only after the user confirms in a dialog. The action is disabled
 * when the list is null or empty.
 */
package com.talmevex.rsmanager.modules.mailer.actions;

import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailController;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * A simple Action to remove a list of archives
 */
public class RemoveArchiveAction extends AbstractAction {

    private static final long serialVersionUID = 4700116337442910127L;

    /**
     * Keeps the caller's list itself and does not copy it, so changes made to that list later show
     * up in isEnabled and in the removal.
     */
    public RemoveArchiveAction(ArrayList<MailArchive> objs, boolean confirmAsk) {
        this.archives = objs;
        this.confirm = confirmAsk;
        this.putValue(Action.NAME, TranslationKeys.REMOVEACTION_ARCHIVELIST.translate());

    }

    /**
     * Archives to remove
     */
    private ArrayList<MailArchive> archives;

    private boolean confirm;

    @Override
    public boolean isEnabled() {
        // Disabled for a null or empty list, so actionPerformed never runs with nothing to remove.
        if (this.archives == null || this.archives.size() == 0) {
            return false;
        }
        return true;
    }

    public void actionPerformed(ActionEvent event) {

        // Confirmation and removal run on AppQueue, so actionPerformed returns right away instead
        // of waiting for the dialog.
        AppQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() {

                boolean ask = RemoveArchiveAction.this.confirm;
                if (ask) {
                    // The question shows how many archives will be removed, and the flag value 544
                    // is passed to the dialog unchanged.
                    int ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.REMOVEACTION_ARCHIVELIST.translate(), TranslationKeys.REMOVEACTION_ARCHIVELIST_ASK.translate(RemoveArchiveAction.this.archives.size()));
                    // Any answer other than OK leaves every archive in place.
                    if (!Dialog.isOK(ret)) { return null; }
                }
                // Each archive is removed one by one in list order, and a failure partway through
                // leaves the earlier ones already removed.
                for (MailArchive obj : RemoveArchiveAction.this.archives) {
                    EmailController.getInstance().removeSavedMail(obj);
                }
                return null;
            }
        });

    }

}
