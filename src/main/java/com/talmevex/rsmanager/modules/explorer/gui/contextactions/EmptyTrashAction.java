/*
 * Empties the trash folder of the given root by calling load(false) on it, the same call
 * DeleteAction makes on each folder when deleting permanently. isEnabled reports whether that
 * trash folder is non-empty, and actionPerformed asks for confirmation first unless warnUser has
 * been cleared.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * Clears the trash, with a confirmation dialog unless setWarnUser(false) was called.
 */
public class EmptyTrashAction extends AbstractAction {

    private static final long serialVersionUID = 4760990524260502611L;
    /**
     * Set once by the constructor; isEnabled and actionPerformed both reach the trash through this
     * root's getTrashFolder().
     */
    private RootFolder        root;
    private boolean           warnUser         = true;

    public EmptyTrashAction(RootFolder root) {
        super(TranslationKeys.EMPTYTRASHACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_EMPTYTRASHACTION_EMPTYTRASHACTION.s());
        this.root = root;
    }

    /**
     * The flag is read on each actionPerformed, so it must be set before the action fires.
     */
    public void setWarnUser(boolean b) {
        this.warnUser = b;
    }

    @Override
    public boolean isEnabled() {
        // root.getTrashFolder() must be an RfsTrashFolder, or this cast throws.
        return !((RfsTrashFolder) root.getTrashFolder()).isEmpty();

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (warnUser) {
            int ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.EMPTYTRASHACTION_EMPTY_TRASH.s(), TranslationKeys.EMPTYTRASHACTION_DO_YOU_REALLY_WANT_TO_CLEANUP_THE_TRASH.s());
            // Any answer other than OK returns before the trash folder is touched.
            if (!Dialog.isOK(ret)) { return; }
        }
        try {
            // Failures are only logged; the user gets no message.
            root.getTrashFolder().load(false);
        } catch (ApiException e1) {
            Log.exception(e1);
        }

    }
}
