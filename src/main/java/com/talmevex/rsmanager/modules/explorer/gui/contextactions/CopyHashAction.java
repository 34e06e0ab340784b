/*
 * Menu action that copies a file's MD5 checksum to the system clipboard. isEnabled accepts only
 * remote files that are not transfer entries and whose checksum is exactly 32 characters.
 * actionPerformed repeats the length check before copying and logs any Throwable as a warning.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;

import org.appwork.utils.logging.Log;

public class CopyHashAction extends AbstractAction {

    private static final long serialVersionUID = -6281084859917553651L;
    private final TreeNode target;

    public CopyHashAction(final MouseEvent e, final TreeNode obj) {
        super(TranslationKeys.RENAMEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_COPY_HASH.translate());

        target = obj;

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        try {
            final String MD5 = ((RfsFile) target).getApiFile().getMd5Checksum();
            // A null checksum, or one of any length other than 32, leaves the clipboard unchanged.
            if (MD5 == null || MD5.length() != 32) { return; }
            final StringSelection hash = new StringSelection(MD5);
            // The clipboard owner is null, so nothing is notified when other content replaces the
            // hash.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(hash, null);

        } catch (final Throwable e2) {
            Log.exception(Level.WARNING, e2);
        }

    }

    @Override
    public boolean isEnabled() {

        if (target == null) { return false; }
        // A null target, a transfer entry, any other node type, or a bad checksum all leave the
        // action disabled.
        if (target instanceof RfsFile && !(target instanceof TransferFile)) {
            final String MD5 = ((RfsFile) target).getApiFile().getMd5Checksum();
            if (MD5 != null && MD5.length() == 32) { return true; }
        }

        return false;
    }
}
