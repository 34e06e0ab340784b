/*
 * Asks for a list of URLs, then for a destination folder, and passes both to the transfer
 * controller as URL downloads into that folder. Unlike the other add actions, the dialogs run
 * directly on the thread that calls actionPerformed. The input is rejected in stages: empty text
 * first, then text with no URL, then an unusable folder.
 */
package com.talmevex.rsmanager.modules.transfer.actions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.parser.HTMLParser;
import org.appwork.utils.swing.dialog.Dialog;

public class AddRemoteAction extends AbstractAction {

    private static final long serialVersionUID = 4025689370287802282L;

    public AddRemoteAction() {
        try {
            putValue(SMALL_ICON, ImageProvider.getImageIcon("add_remote", 16, 16, true));
            putValue(SHORT_DESCRIPTION, TranslationKeys.ADDREMOTEACTION_TOOLTIP.translate());
        } catch (IOException e) {
            Log.exception(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String urlList = Dialog.getInstance().showInputDialog(64, TranslationKeys.ADDREMOTEACTION_DIALOG_ENTERURLS_TITLE.translate(), "");

        // Cancel (null) or empty text stops before the folder dialog is shown.
        if (urlList == null || urlList.length() == 0) { return; }

        ArrayList<String> urls = HTMLParser.findUrls(urlList);

        // Text containing no recognizable URL also stops here, so the folder chooser only appears
        // when there is something to add.
        if ((urls == null) || (urls.size() == 0)) { return; }

        FolderChooserDialog dialog = new FolderChooserDialog(TranslationKeys.ADDUPLOADACTION_SELECTDESTINATION_TITLE.translate());
       
        Dialog.getInstance().showDialog(dialog);
        RfsFolder folder = dialog.getSelectedDirectory();

        // A null selection or a folder in its owner's trash ends the action silently, with nothing
        // queued.
        if ((folder != null) && !folder.getOwner().isFolderInTrash(folder)) {
            TransferController.addUrlDownloads(urls, folder);
        }

    }
}
