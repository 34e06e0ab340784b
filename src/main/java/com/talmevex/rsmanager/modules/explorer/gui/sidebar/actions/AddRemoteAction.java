/*
 * Asks the user for text, pulls the URLs out of it and queues them as downloads. The target is the
 * folder currently open in the explorer table. If none is open, the user picks one in a folder
 * chooser. Cancelling either dialog or entering text with no URLs ends the action without queuing
 * anything.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTableModel;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.parser.HTMLParser;
import org.appwork.utils.swing.dialog.Dialog;

public class AddRemoteAction extends AbstractAction {

    private static final long serialVersionUID = 4025689370287802282L;

    public AddRemoteAction() {

        // Because the tooltip is set after the icon, a failure to load the icon also leaves the
        // tooltip unset.
        try {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("add_remote", 16, 16, true));
            putValue(Action.SHORT_DESCRIPTION, TranslationKeys.ADDREMOTEACTION_TOOLTIP.s());

        } catch (IOException e) {
            Log.exception(e);
        }
    }

    public void actionPerformed(ActionEvent e) {

        // A null result means the input dialog was cancelled.
        String urlList = Dialog.getInstance().showInputDialog(64, TranslationKeys.ADDREMOTEACTION_DIALOG_ENTERURLS_TITLE.s(), "");
        if (urlList == null) return;
        // Only the URLs that HTMLParser finds in the free text are kept, so surrounding words are
        // dropped.
        ArrayList<String> urls = HTMLParser.findUrls(urlList);
        if (urls == null || urls.size() == 0) return;
        RfsFolder dir = ((ExplorerTableModel) ExplorerTable.getInstance().getExtTableModel()).getCurrentDirectory();
        // When no folder is open in the table, the user must choose a destination, and closing the
        // chooser without a choice aborts.
        if (dir == null) {
            FolderChooserDialog folder = new FolderChooserDialog();
            Dialog.getInstance().showDialog(folder);
            dir = folder.getSelectedDirectory();
            if (dir == null) return;
        }
        TransferController.addUrlDownloads(urls, dir);

    }
}
