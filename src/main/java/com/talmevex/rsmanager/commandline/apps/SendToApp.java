/*
 * "sendto" runs in two stages through StateDependentApp. Once GUI initialization completes, it
 * selects the transfer module's tab. Once RFS initialization completes, a background thread queues
 * each argument path as an upload into the root folder of the first account. It then watches each
 * upload job, and when a job reaches the stopped state, it passes the matching remote file to the
 * ExportDialog.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportDialog;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;
import com.talmevex.rsmanager.modules.transfer2.TransferModulePanel;

import java.io.File;
import java.util.ArrayList;

import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

/**
 * diese klasse lässt dateien als parameter zu. sobald ein upload fertig ist,
 * wird die datei an den exportdialog übergeben
 */
public class SendToApp extends StateDependentApp {

    public SendToApp() {
        super("sendto");
        super.addParameter("path", TranslationKeys.SENDTO_ABSOLUTE_FILEPATH.translate());
        setDescription(TranslationKeys.SENDTO_UPLOADS_A_FILE_TO_TALMEVEX_AND_COPIES_THE_RESULTING_URL_TO_CLIPBOARD.translate());
    }

    @Override
    protected void onFirstState(final CommandEvent event) {
        new EDTHelper<Object>() {

            @Override
            public Object edtRun() {
                MainTabbedPane.getInstance().selectModuleByClass(TransferModulePanel.class, true);
                return null;
            }

        }.start();

    }

    @Override
    protected void onSecondState(final CommandEvent evt) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                final ArrayList<AccountController> accounts = AccountController2.getInstance().getAccounts();
                // With no accounts configured, the thread logs a message and returns without
                // queueing anything.
                if (accounts.size() == 0) {
                    Log.L.info(TranslationKeys.SENDTO_UPLOAD_NOT_POSSIBLE_PLEASE_ENTER_AT_LEAST_ONE_ACCOUNT.translate());
                    return;
                }
                // Always uploads to the first account in the list; any other accounts are ignored.
                final RootFolder root = RootFolder.forAccount(accounts.get(0));
                ArrayList<File> allFiles = new ArrayList<File>();

                for (String path : evt.getArgs()) {
                    allFiles.add(new File(path));
                }

                final ArrayList<UploadJob> uploads = TransferController.addUploads(allFiles, root, false);

                // One listener is attached per job, so each uploaded file is exported on its own.
                for (final UploadJob upload : uploads) {

                    upload.getStateMachine().addListener(new StateEventListener() {

                        public void onStateChange(final StateEvent event) {

                            // Only the stopped state triggers an export; every other state change
                            // passes through without effect.
                            if (upload.getStateMachine().isState(TransferTask.stoppedState)) {
                                final ArrayList<RfsFile> single = new ArrayList<RfsFile>();
                                // Looks up the RfsFile in the owner's id-keyed map and wraps it in
                                // a single-element list, because addFiles takes a list.
                                single.add(upload.getDownloadFile().getOwner().getFilesById().get(upload.getDownloadFile().getId()));
                                ExportDialog.getInstance().addFiles(single, false);
                                // The listener removes itself after exporting, so later state
                                // changes on the same job cannot add the file a second time.
                                upload.getStateMachine().removeListener(this);
                            }
                        }

                        // Progress updates within a state need no action here.
                        public void onStateUpdate(final StateEvent event) {

                        }
                    });
                }

            }
        });
        thread.setName("sendto");
        thread.start();
    }
}
