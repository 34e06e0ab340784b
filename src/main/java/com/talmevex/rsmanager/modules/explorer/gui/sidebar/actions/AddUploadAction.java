/*
 * Lets the user pick local files or directories and queues them as uploads into a remote folder.
 * The work runs on a new thread started from actionPerformed, so the file chooser, the optional
 * folder chooser and the queuing all happen off the thread that fired the action. The destination
 * is the folder shown in the explorer table, or one chosen in a folder chooser when the table has
 * none. An empty or cancelled selection at either step stops the action.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTableModel;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class AddUploadAction extends AbstractAction {

    private static final long serialVersionUID = 4025689370287802282L;

    public AddUploadAction() {

        // If the icon cannot be loaded, the tooltip is skipped as well, since both calls share the
        // try block.
        try {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("add_upload", 18, 18, true));
            putValue(Action.SHORT_DESCRIPTION, TranslationKeys.ADDUPLOADACTION_SHORT_DESCRIPTION.s());
        } catch (IOException e) {
            Log.exception(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new Thread() {
            public void run() {
                // 2: files and directories may be selected
                File[] filesToUpload = Dialog.getInstance().showFileChooser("addUploads", TranslationKeys.ADDUPLOADACTION_SELECTFILE_TITLE.s(), 2, null, true, null, null);

                // A null or empty array from the file chooser means nothing was chosen.
                if (filesToUpload == null || filesToUpload.length == 0) {
                    return;
                }

                // The chosen array is copied into a list because addUploads takes an ArrayList.
                ArrayList<File> files = new ArrayList<File>();
                for (File file : filesToUpload) {
                    files.add(file);
                }

                RfsFolder dir = ((ExplorerTableModel) ExplorerTable.getInstance().getExtTableModel()).getCurrentDirectory();
                if (dir == null) {
                    FolderChooserDialog dialog = new FolderChooserDialog(TranslationKeys.ADDUPLOADACTION_SELECTDESTINATION_TITLE.s());
                    Dialog.getInstance().showDialog(dialog);
                    dir = dialog.getSelectedDirectory();
                }

                // This check covers the folder chooser being closed without a choice, as well as a
                // null current directory.
                if (dir == null) {
                    return;
                }
                TransferController.addUploads(files, dir, false);

            }

        }.start();

    }

}
