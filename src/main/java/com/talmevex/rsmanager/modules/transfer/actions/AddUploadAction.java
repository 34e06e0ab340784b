/*
 * Lets the user pick local files and a remote destination folder, then queues the files as uploads
 * through the transfer controller. Each click starts a new thread that shows the file chooser
 * first and the folder chooser second. The folder dialog is only reached when at least one file
 * was chosen.
 */
package com.talmevex.rsmanager.modules.transfer.actions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class AddUploadAction extends AbstractAction {
    private static final long serialVersionUID = 4025689370287802282L;

    public AddUploadAction() {
        try {
            // An IOException from the icon also skips the tooltip line; it is only logged.
            putValue(SMALL_ICON, ImageProvider.getImageIcon("add_upload", 18, 18, true));
            putValue(SHORT_DESCRIPTION, TranslationKeys.ADDUPLOADACTION_SHORT_DESCRIPTION.translate());

        } catch (IOException e) {
            Log.exception(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new Thread() {

            @Override
            public void run() {

                File filesToUpload[] = Dialog.getInstance().showFileChooser("addUploads", TranslationKeys.ADDUPLOADACTION_SELECTFILE_TITLE.translate(), 2, null, true, null, null);

                // Cancelling the chooser (null) or choosing nothing ends the thread before the
                // folder dialog appears.
                if (filesToUpload == null || filesToUpload.length == 0) return;

                FolderChooserDialog dialog = new FolderChooserDialog(TranslationKeys.ADDUPLOADACTION_SELECTDESTINATION_TITLE.translate());
            
                Dialog.getInstance().showDialog(dialog);

                RfsFolder folder = dialog.getSelectedDirectory();

                // Uploads are queued only for a non-null folder that is not in its owner's trash;
                // otherwise the picked files are dropped without any message.
                if ((folder != null) && !folder.getOwner().isFolderInTrash(folder)) {

                ArrayList<File> files = new ArrayList<File>();
                // The chooser returns an array while addUploads takes an ArrayList, so the files
                // are copied over in chooser order.
                for (File file : filesToUpload) {
                    files.add(file);
                }

                TransferController.addUploads(files, folder, false);
            }
            }

        }.start();

    }
}
