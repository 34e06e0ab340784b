/*
 * Keeps one eagerly created instance that holds remote accounts as root folders and links them to
 * the transfer queue. The constructor subscribes to account and application events and schedules a
 * one-time startup check. Account events then add or remove root folders, and the stored transfers
 * of an added account are loaded and resumed. findFile searches those root folders for a remote
 * file.
 */
package com.talmevex.rsmanager.modules.explorer;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.FileSystemRoot;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountEvent;
import com.talmevex.rsmanager.controlling.accounts.AccountListener;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.util.ArrayList;

import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class ExplorerController extends FileSystemRoot implements AccountListener, ControllerListener {

    // Singleton
    private static final ExplorerController instance = new ExplorerController();

    public static ExplorerController getInstance() {
        return instance;
    }

    /**
     * constructor
     */
    private ExplorerController() {
        AccountController2.getInstance().getEvents().addListener(this);
        AppController.getInstance().getEventSender().addListener(this);

        // Runs once, when the application reaches the GUI-ready state. The work is passed to the
        // app queue asynchronously and ends by setting the RFS-init-complete state, whether or not
        // the dialog was shown.
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {
            @Override
            public void run() {

                AppQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>() {
                    @Override
                    protected Object run() {
                        // check for autopause. Show a messagebox if autopause is activated
                        int size = TransferController.getInstance().getUploadCount() + TransferController.getInstance().getDownloadCount() + TransferController.getInstance().getRemoteCount();
                        // The dialog appears only when transfers are paused and at least one is
                        // counted. For example, 2 uploads, 0 downloads and 1 remote transfer give
                        // 3, so a paused controller warns.
                        if (TransferController.getInstance().isPaused() && size > 0) {
                            Dialog.getInstance().showMessageDialog(32, TranslationKeys.RFS_TRANSFER_WARNIFAUTOPAUSE_TITLE.s(), TranslationKeys.RFS_TRANSFER_WARNIFAUTOPAUSE_MESSAGE.s());
                        }
                        AppController.getInstance().getStateMachine().setStatus(AppController.STATE_RFS_INIT_COMPLETE);
                        return null;
                    }
                });
            }

        }, AppController.STATE_GUI_INIT_COMPLETE);

    }

    /**
     * Asks each subfolder in turn, cast to RootFolder, and returns the first non-null match. It
     * returns null when nothing matches or there are no subfolders.
     */
    public RfsFile findFile(FileInfo remoteFile) {
        RfsFile ret = null;
        for (RfsFolder dir : getSubFolders()) {
            ret = ((RootFolder) dir).findFile(remoteFile);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    @Override
	public void onAccountEvent(AccountEvent event) {
        switch (event.getEventID()) {
        // Case 0 adds a root folder for the event's account and saves it. It then loads that
        // account's stored transfers and resumes them when any exist. An exception at any step is
        // logged and the remaining steps are skipped.
        case 0:
            try {
                RootFolder ar = addAccount((AccountController) event.getParameter());
                ar.saveFolder();

                ArrayList<TransferTask> list = TransferController.getInstance().loadTransfers(((AccountController) event.getParameter()).getApi());

                if (list != null && list.size() > 0) {
                    TransferController.getInstance().resumeTransfers(list, true);
                }
            } catch (Exception e) {
                Log.exception(e);
            }
            break;

        // Case 1 removes the folder by the account's API; other IDs are ignored.
        case 1:
            removeAccount(((AccountController) event.getParameter()).getApi());
            break;
        }
    }

	@Override
	public void onControllerEvent(ControllerEvent event) {
	}
}
