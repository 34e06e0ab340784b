/*
 * A toolbar action that asks the user for text containing links, turns it into file entries and
 * hands them to the transfer controller as downloads; the constructor only sets the icon and
 * tooltip, and each click starts its own worker thread.
 */
package com.talmevex.rsmanager.modules.transfer.actions;

import com.talmevex.api.model.FileInfo;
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

public class AddDownloadAction extends AbstractAction {
    private static final long serialVersionUID = 4025689370287802282L;

    public AddDownloadAction() {
        try {
            // An IOException here also skips the tooltip line below, so both stay unset; the
            // failure is only logged.
            putValue(SMALL_ICON, ImageProvider.getImageIcon("add_download", 18, 18, true));
            putValue(SHORT_DESCRIPTION, TranslationKeys.ADDDOWNLOADACTION_MODULES_TRANSFER_GUI_SIDEBAR_TOOLBAR_ADDDOWNLOADACTION_SHORT_DESCRIPTION.translate());

        } catch (IOException e) {
            Log.exception(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The input dialog, parsing and hand-off run on a new thread for each click, not on the
        // thread that delivered the event.
        new Thread() {

            @Override
            public void run() {

                String urls = Dialog.getInstance().showInputDialog(64, TranslationKeys.ADDDOWNLOADACTION_PLEASE_ENTER_URL_S.translate(), "");
                // A cancelled (null) or empty input ends the thread without touching the
                // controller.
                if (urls == null || urls.length() == 0) return;
                ArrayList<FileInfo> rsFiles = new ArrayList<FileInfo>();

                // Each URL found in the text may parse into several FileInfo entries; contains()
                // relies on FileInfo equality, so two URLs yielding equal entries add only one.
                for (String url : HTMLParser.findUrls(urls)) {
                    for (FileInfo file : FileInfo.parseUrls(url)) {
                        if (!rsFiles.contains(file)) rsFiles.add(file);
                    }
                }

                // Nothing is queued when no entry was parsed.
                if (rsFiles.size() > 0) TransferController.addDownloads(rsFiles.toArray(new FileInfo[] {}), null);
            }

        }.start();

    }
}
