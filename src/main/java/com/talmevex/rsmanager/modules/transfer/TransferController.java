/*
 * Keeps the application's downloads, uploads and remote uploads in per-type lists and runs a
 * scheduler thread that starts waiting transfers within per-type limits. Static helpers turn user
 * input (URLs, local files, folders, remote files) into DownloadItem, UploadJob and
 * RemoteUploadTask objects, often through dialogs and background threads. They hand these to the
 * singleton through addTransfer or addTransfers. One read/write lock guards all the lists, and
 * state changes arrive from the transfers' state machines through onStateChange. Many changes that
 * touch running transfers are funneled through ControlQueue, and after list changes the scheduler
 * is woken through wakeUpScheduler and the lists are written to per-account JSON files.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.account.FileStatus;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.SelectionDialog;
import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.controlling.DownloadConverter;
import com.talmevex.rsmanager.controlling.RemoteConverter;
import com.talmevex.rsmanager.controlling.UploadData;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.table.TransferTableModel;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.ForceStartAction;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFileChooser;
import javax.swing.JList;

import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StatePathEntry;
import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.Hash;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.formatter.TimeFormatter;
import org.appwork.utils.logging.Log;
import org.appwork.utils.net.throttledconnection.ThrottledConnectionManager;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.ProgressDialog;

/**
 * The TransferController controls all downloads, uploads and remote uploads.
 * Its own thread starts waiting transfers as long as the configured limits
 * allow it and retries failed transfers. The transfer lists are saved per
 * account.
 */

public class TransferController extends Thread implements ControllerListener, StateEventListener {
    /**
     * Created during class initialisation, and the constructor starts the scheduler thread, so the
     * first getInstance call also starts scheduling.
     */
    private static final TransferController INSTANCE      = new TransferController();
    public static final int                 OPTION_0      = 0;
    public static final int                 OPTION_1      = 1;
    public static final int                 OPTION_2      = 2;
    /**
     * Message of the RuntimeException that chooseAccount throws when the user cancels.
     * addDownloads and editFile compare against it to tell a cancel apart from other failures.
     */
    public static final String              NO_ACCOUNT_CHOSEN = "no account chosen";

    /**
     * Returns at once for empty input or a trashed target folder. All parsing, online checks and
     * dialogs run on a new thread, so the caller is not blocked.
     */
    public static void addUrls(final ArrayList<String> urls, final RfsFolder uploadFolder) {
        if (urls == null || urls.size() == 0) return;
        if (uploadFolder != null && uploadFolder.getOwner().isFolderInTrash(uploadFolder)) return;

        new Thread("TransferController: addUrls") {
            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                ArrayList<FileInfo> rsFiles = new ArrayList<FileInfo>();
                ArrayList<String> nonRShttpLinks = new ArrayList<String>();

                /*
                 * create rsfileinfo and collect all other links
                 */
                for (String httpLink : urls) {
                    // A link that parseUrls recognises yields one or more FileInfo objects.
                    // Duplicates across links are dropped with contains, so two links to the same
                    // file give one download.
                    ArrayList<FileInfo> ret = FileInfo.parseUrls(httpLink);
                    if (ret.size() > 0) {
                        for (FileInfo rsFile : ret) {
                            if (!rsFiles.contains(rsFile)) {
                                rsFiles.add(rsFile);
                            }
                        }
                        // Recognised links never reach nonRShttpLinks. If at least one link is
                        // recognised, the else-if below is skipped, and unrecognised links in the
                        // same batch are not offered as remote uploads.
                        continue;
                    }
                    nonRShttpLinks.add(httpLink);

                }
                if (rsFiles.size() > 0) {
                    /* check the files */
                    try {
                        // The online check uses the first account's API. With no accounts, get(0)
                        // throws IndexOutOfBoundsException, which is caught below and ends the
                        // thread without adding anything.
                        AccountController2.getInstance().getAccounts().get(0).getApi().checkFiles(true, rsFiles.toArray(new FileInfo[0]));

                        /* look for filenotfounds and discard them */

                        Iterator<FileInfo> it = rsFiles.iterator();
                        FileInfo f;
                        while (it.hasNext()) {
                            f = it.next();
                            // Only files marked FILE_NOT_FOUND are dropped; files with any other
                            // status still become downloads.
                            if (f.getOnlineStatus() == FileStatus.FILE_NOT_FOUND) {
                                it.remove();
                            }
                        }
                    } catch (ApiException e1) {
                        Log.exception(Level.WARNING, e1);
                        return;
                    } catch (IndexOutOfBoundsException e1) {
                        Log.exception(Level.WARNING, e1);
                        return;
                    }
                    // A null account makes addDownloads ask the user to choose one.
                    addDownloads(rsFiles.toArray(new FileInfo[0]), null);

                } else if (nonRShttpLinks.size() > 0) {

                    /* let user choose the remote files */
                    Object[] selection = ((Object[]) Dialog.getInstance().showDialog(new SelectionDialog(OPTION_0, TranslationKeys.DRAGDROPHANDLER_REMOTEUPLOAD_SELECT_URLS_TITLE.translate(), TranslationKeys.DRAGDROPHANDLER_REMOTEUPLOAD_SELECT_URLS_MESSAGE.translate(), nonRShttpLinks.toArray(new String[0]))));
                    // A cancelled or empty selection ends the thread before any folder dialog
                    // appears.
                    if (selection == null || selection.length == 0) return;
                    RfsFolder folder = null;
                    // choose dest folder
                    if (uploadFolder != null) {
                        folder = uploadFolder;
                    } else {
                        FolderChooserDialog dialog = new FolderChooserDialog(TranslationKeys.DRAGDROPHANDLER_SELECTDESTINATION_TITLE.translate());
                        Dialog.getInstance().showDialog(dialog);
                        folder = dialog.getSelectedDirectory();
                    }
                    if (folder == null) { return; }
                    // Checked again here because a folder picked in the dialog may be in the
                    // trash; the early check in addUrls only covered the folder passed in.
                    if (folder.getOwner().isFolderInTrash(folder)) { return; }

                    /* a uploadfolder is selected, add the remote uploads */
                    for (Object file : selection) {
                        try {
                            // Each selected entry is turned back into a URL from its string form.
                            // A malformed one is logged and skipped, and the rest are still added.
                            RemoteUploadTask down = new RemoteUploadTask(folder, new URL(file.toString()));
                            TransferController.getInstance().addTransfer(down);
                        } catch (MalformedURLException e1) {
                            Log.exception(e1);
                        }
                    }

                }
            }
        }.start();

    }

    /**
     * Lets the user choose the premium account to download with. The last
     * chosen account is preselected, else the first one with traffic left.
     * 
     * @return the account, or null if there is no premium account
     * @throws RuntimeException
     *             with {@link #NO_ACCOUNT_CHOSEN} if the user cancelled
     */
    public static AccountController chooseAccount() throws RuntimeException {
        // Only accounts that are synchronous and report hasRapidPro can be chosen. The last choice
        // is stored in JSonStorage and preselected on the next call.
        ArrayList<AccountController> accounts = AccountController2.getInstance().getAccounts();

        // Walks from the end so that remove(i) does not shift indices still to be visited. An
        // exception while checking an account is swallowed and leaves that account in the list.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            try {
                if (!accounts.get(i).isSynchronous() || !accounts.get(i).getApi().hasRapidPro()) {
                    accounts.remove(i);
                }
            } catch (Exception e) {
            }
        }

        // The last chosen account id is stored under key ID, with -1 as the default when nothing
        // was stored yet. That id is then looked up as its decimal string.
        Integer id = (Integer) JSonStorage.getStorage("TRANSFERCONTROLLER_ACCOUNTCHOOSER_DOWNLOAD").get("ID", -1);

        AccountController account = AccountController2.getInstance().findAccountById(id + "");
        int pre = 0;
        boolean found = false;
        // If the stored account is still among the filtered ones, its index becomes the
        // preselection.
        if (account != null) {
            for (int i = accounts.size() - 1; i >= 0; i--) {
                try {
                    if (accounts.get(i) == account) {
                        pre = i;
                        found = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        // Otherwise the first account with hasRapidPro and more than zero traffic bytes is
        // preselected, and pre stays 0 if none qualifies. Example: accounts with 0, 5 GB and 2 GB
        // of traffic preselect index 1.
        if (!found) {
            for (int i = 0; i < accounts.size(); i++) {
                try {
                    if (accounts.get(i).getApi().hasRapidPro() && accounts.get(i).getApi().getTrafficBytes() > 0) {
                        pre = i;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        // No eligible account gives null rather than an exception. Callers must treat null as no
        // premium account and the NO_ACCOUNT_CHOSEN exception as the user declining.
        if (accounts.size() == 0) {

            Log.L.info(TranslationKeys.TRANSFERCONTROLLER_COULD_NOT_ADDDOWNLOADS_NOPREMIUM.translate());

            return null;
        } else {

            AccountController ret;
            if (accounts.size() > 1) {
                // Shows each account as its name plus its formatted traffic instead of the
                // object's toString.
                DefaultListCellRenderer renderer = new DefaultListCellRenderer() {

                    private static final long serialVersionUID = -4032078377401580598L;

                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        return super.getListCellRendererComponent(list, TranslationKeys.DRAGDROPHANDLER_ACCOUNT_RENDERER.translate(((AccountController) value).getAccountName(), SizeFormatter2.formatSize(((AccountController) value).getApi().getTrafficBytes())), index, isSelected, cellHasFocus);
                    }
                };
                int accountNum = Dialog.getInstance().showComboDialog(OPTION_0, TranslationKeys.DRAGDROPHANDLER_ACCOUNT_SELECTION.translate(), TranslationKeys.DRAGDROPHANDLER_PLEASE_SELECT_THE_PREMIUMACCOUNT_TO_USE.translate(), accounts.toArray(new AccountController[0]), pre, null, null, null, renderer);
                // A negative index means the combo dialog was closed without a choice. The
                // exception carries NO_ACCOUNT_CHOSEN so callers can return quietly.
                if (accountNum < 0) {
                    throw new RuntimeException(NO_ACCOUNT_CHOSEN);
                }

                ret = accounts.get(accountNum);
            } else {
                // With exactly one eligible account, no dialog is shown.
                ret = accounts.get(0);
            }
            try {
                // This warning appears only for an account whose earlier hasRapidPro check threw
                // and so did not filter it out.
                if (!ret.getApi().hasRapidPro()) {
                    Dialog.getInstance().showMessageDialog(TranslationKeys.TRANSFERCONTROLLER_PROACCOUNT_MISSING_FOR_DOWNLOAD.translate());
                }
            } catch (Exception e) {
                Log.exception(e);
            }
            try {
                // Storing the choice here is what makes the next call preselect this account. A
                // failure to read the id is only logged.
                JSonStorage.getStorage("TRANSFERCONTROLLER_ACCOUNTCHOOSER_DOWNLOAD").put("ID", ret.getApi().getAccountId());
            } catch (Exception e) {
                Log.exception(e);
            }
            return ret;
        }

    }

    public static TransferController getInstance() {
        return INSTANCE;
    }

    /**
     * Picks an account (or uses the given one), checks the files online, asks for a destination,
     * then creates one DownloadItem per file and adds them in one batch. Empty input returns at
     * once. A cancelled account choice returns silently, and other RuntimeExceptions propagate.
     */
    public static void addDownloads(FileInfo[] apiFiles, AccountController account) {
        if (apiFiles == null || apiFiles.length == 0) return;

        AccountController acc = null;

        try {
            acc = account == null ? chooseAccount() : account;

        } catch (RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().equals(NO_ACCOUNT_CHOSEN)) { return; }
            throw e;
        }

        // chooseAccount returned null because no eligible account exists.
        if (acc == null) {

            Dialog.getInstance().showErrorDialog(TranslationKeys.DRAGDROPHANDLER_ERROR_NO_DOWNLOADACCOUNT.translate());
            return;
        }

        try {
            // A failed online check is only logged; the downloads are still created with whatever
            // file data they already hold.
            acc.getApi().checkFiles(true, apiFiles);
        } catch (Throwable e) {
            Log.L.warning("Could not checkFiles " + e.getMessage());
        }
        File[] destFiles;

        // The dialog starts at the last location used for this chooser, defaulting to the user's
        // home directory. If the stored path is not a directory, its parent is used.
        File suggest = new File((String) JSonStorage.getStorage("FILECHOOSER").get("LASTSELECTION_adddownloads", System.getProperty("user.home")));
        if (!suggest.isDirectory()) {
            suggest = suggest.getParentFile();

        }
        // A single file gets a save dialog prefilled with its file name, so it can be renamed.
        // Several files only need a target directory.
        if (apiFiles.length == 1) {
            suggest = new File(suggest, apiFiles[0].getFileName());

            destFiles = Dialog.getInstance().showFileChooser("adddownloads", TranslationKeys.DRAGDROPHANDLER_CHOOSE_DESTINATION_FILE.translate(), JFileChooser.FILES_ONLY, null, false, JFileChooser.SAVE_DIALOG, suggest);
        } else {

            destFiles = Dialog.getInstance().showFileChooser("adddownloads", TranslationKeys.DRAGDROPHANDLER_CHOOSE_DESTINATION.translate(), JFileChooser.DIRECTORIES_ONLY, null, false, JFileChooser.SAVE_DIALOG, suggest);

        }

        if (destFiles == null || destFiles.length == 0) return;

        File dest = destFiles[0];

        // If several files were requested but a plain file was returned, its parent directory
        // becomes the target, so each download keeps its own name.
        if (!dest.isDirectory() && apiFiles.length > 1) {
            dest = dest.getParentFile();
        }

        ArrayList<TransferTask> downloads = new ArrayList<TransferTask>();

        for (FileInfo file : apiFiles) {
            // Example: dest /home/u/dl (a directory) and file a.zip give /home/u/dl/a.zip. A
            // single file saved as /home/u/b.zip is not a directory, so that path is used as
            // given.
            if (dest.isDirectory()) {
                DownloadItem down = new DownloadItem(new File(dest, file.getFileName()), file, acc);
                downloads.add(down);
            } else {
                DownloadItem down = new DownloadItem(dest, file, acc);
                downloads.add(down);
            }
        }
        getInstance().addTransfers(downloads);

    }

    /**
     * Unlike addUrls, there is no parsing and no dialog here: every URL becomes a RemoteUploadTask
     * into the given folder, which must be set and not in the trash. The work runs on a new
     * thread, and a folder owner without an account ends it without adding anything.
     */
    public static void addUrlDownloads(final ArrayList<String> urls, final RfsFolder folder) {
        if ((urls == null) || (urls.size() == 0)) return;
        if ((folder == null) || (folder.getOwner().isFolderInTrash(folder))) return;
        new Thread() {
            @Override
            public void run() {

                AccountController acc = folder.getOwner().getAccount();
                if (acc == null) return;
                for (String file : urls) {

                    try {
                        RemoteUploadTask down;
                        down = new RemoteUploadTask(folder, new URL(file));
                        TransferController.getInstance().addTransfer(down);
                    } catch (MalformedURLException e) {
                        Log.exception(e);
                    }
                }
            }
        }.start();
    }

    /**
     * Prepares a local copy of a remote file and hands it to TransferQueue.addEntry together with
     * the remote file. A copy already in the per-file temp folder is reused only if its MD5
     * matches the remote checksum; otherwise it is deleted and downloaded again. Any exception is
     * logged and ends the method.
     */
    public static void editFile(final RfsFile file) {
        try {

            AccountController acc = null;

            try {
                acc = chooseAccount();

            } catch (RuntimeException e) {
                if (e.getMessage() != null && e.getMessage().equals(NO_ACCOUNT_CHOSEN)) { return; }
                throw e;
            }
            if (acc == null) return;

            // Each remote file id gets its own folder under tmp/edit, so files with equal names
            // but different ids do not collide.
            File dest = Application.getRessource("tmp/edit/" + file.getId() + "/");
            dest.mkdirs();
            final File locFile = new File(dest, file.getApiFile().getFileName());
            // The checksum comparison ignores case, so upper- and lower-case hex digests match.
            if (locFile.exists() && file.getApiFile().getMd5Checksum().equalsIgnoreCase(Hash.getMD5(locFile))) {
                TransferQueue.getInstance().addEntry(locFile, file);
            } else {
                if (locFile.exists()) {
                    // A stale copy that cannot be deleted aborts with an IOException, which the
                    // outer catch logs.
                    if (!locFile.delete()) {

                        throw new IOException("Cannot delete file " + locFile.getAbsolutePath());
                    }
                }

                final DownloadItem down = new DownloadItem(locFile, file.getApiFile(), acc);
                // Marked delete-on-exit, so saveDownloads skips it and the temporary download is
                // not restored on the next start.
                down.setDeleteOnExit(true);

                // The download is started directly rather than waiting for a scheduler slot. The
                // listener registered next reacts to event 140, which onStateChange fires when a
                // transfer reaches stoppedState.
                TransferController.getInstance().startTransfer(down);

                TransferController.getInstance().getEventSender().addListener(new RemoteUploadListener() {

                    @Override
                    public void onEvent(ModuleEvent event) {
                        switch (event.getEventID()) {
                        // transfer finished
                        case 140:
                            // Events for all transfers reach this listener, so only this download
                            // counts, and only once its state machine has passed successState. The
                            // listener then detaches itself, the download is removed from the
                            // controller, and the fresh file is queued.
                            if (event.getParameter() == down) {
                                if (down.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState })) {
                                    TransferController.getInstance().getEventSender().removeListener(this);
                                    TransferController.getInstance().stopTransfer(down);

                                    TransferQueue.getInstance().addEntry(locFile, file);

                                }
                            }
                            break;

                        }

                    }
                });
            }

        } catch (Exception e) {
            Log.exception(e);

        }

    }

    /**
     * Same as replaceFileOnExit with deleteOnExit false.
     */
    public static UploadJob replaceFile(RfsFile replaceWhat, File replaceWith) {
        return replaceFileOnExit(replaceWhat, replaceWith, false);

    }

    /**
     * Nothing is replaced, and null is returned, for a null target, a TransferFile or a file in
     * the trash.
     */
    public static UploadJob replaceFileOnExit(RfsFile replaceWhat, File replaceWith, boolean deleteOnExit) {
        if (replaceWhat == null || replaceWhat instanceof TransferFile || replaceWhat.getOwner().isFileInTrash(replaceWhat)) return null;

        // An unusable replacement (null, not a regular file, or missing) opens a dialog starting
        // from the same remembered folder as addDownloads. Cancelling leaves replaceWith null, and
        // the method returns null.
        if (replaceWith == null || !replaceWith.isFile() || !replaceWith.exists()) {
            replaceWith = null;
            File[] destFiles;
            File suggest = new File((String) JSonStorage.getStorage("FILECHOOSER").get("LASTSELECTION_adddownloads", System.getProperty("user.home")));
            if (!suggest.isDirectory()) {
                suggest = suggest.getParentFile();

            }
            destFiles = Dialog.getInstance().showFileChooser("adddownloads", TranslationKeys.TRANSFERCONTENTTOOLBAR_REPLACE.translate(), JFileChooser.FILES_ONLY, null, false, JFileChooser.OPEN_DIALOG, suggest);
            if (destFiles != null && destFiles.length > 0) {
                replaceWith = destFiles[0];
            }
        }
        if (replaceWith != null && replaceWith.isFile() && replaceWith.exists()) {
            // The job is built with the five-argument constructor, added like any other upload and
            // returned so the caller can follow it.
            UploadJob replace = new UploadJob(replaceWith, replaceWhat, null, null, true);
            replace.setDeleteOnExit(deleteOnExit);
            getInstance().addTransfer(replace);
            return replace;
        }
        return null;
    }

    /**
     * Uploads files to the given folder.
     */
    public static ArrayList<UploadJob> addUploads(ArrayList<File> files, RfsFolder folder, boolean deleteOnExit) {
        // Returns null for empty input or for a missing or trashed folder. Once work starts it
        // returns a list, possibly empty. Remote folders are prepared before any UploadJob is
        // created, so the jobs find their target folders.
        if (files == null || files.size() == 0) return null;

        if (folder == null || folder.getOwner().isFolderInTrash(folder)) return null;
        final ArrayList<UploadJob> ret = new ArrayList<UploadJob>();
        try {
            final FolderCreator foldercreater = new FolderCreator();
            final ArrayList<File> alFiles = files;
            final RfsFolder remoteFol = folder;
            // The int result decides how folder creation runs: above 10 it runs inside a progress
            // dialog, otherwise directly on the calling thread. Example: 12 shows the dialog; 10
            // does not.
            int max = foldercreater.createRemoteFolders(files, folder, true);
            if (max > 10) {

                foldercreater.setTotalFolders(max);
                ProgressDialog dialog = new ProgressDialog(new ProgressDialog.ProgressGetter() {

                    public int getProgress() {

                        return foldercreater.getProgressPercent();
                    }

                    public String getString() {
                        // While the total is zero, a translated message is shown instead of a
                        // count such as 3/12.
                        if (foldercreater.getTotalFolders() == 0) {
                            return TranslationKeys.TRANSFERCONTROLLER_WARNING_CALC_FREE_FOLDERSPACE.translate();
                        }
                        return foldercreater.getCreatedCount() + "/" + foldercreater.getTotalFolders();
                    }

                    public void run() throws Exception {

                        try {
                            foldercreater.prepareFolders(alFiles, remoteFol);
                        } catch (Exception e) {
                            // The error is shown to the user and rethrown, so it also reaches the
                            // ProgressDialog.
                            Dialog.getInstance().showMessageDialog(0, TranslationKeys.DIALOG_TITLE_ERROR.translate(), e.getMessage());
                            throw e;
                        }

                    }
                }, 0, TranslationKeys.TRANSFERCONTROLLER_CREATEFOLDERS_TITLE.translate(), TranslationKeys.TRANSFERCONTROLLER_CREATEFOLDERS.translate(), null);

                Dialog.getInstance().showDialog(dialog);
                // If the dialog's return mask is not OK, the still empty list is returned and no
                // uploads are added.
                if (!Dialog.isOK(dialog.getReturnmask())) return ret;

            } else {
                foldercreater.prepareFolders(alFiles, remoteFol);
            }
            for (File dest : files) {
                // Plain files become single jobs. Anything else is treated as a folder and
                // uploaded recursively into a remote subfolder of the same name.
                if (dest.isFile()) {
                    ret.add(addUpload(dest, folder, deleteOnExit));
                } else {
                    ret.addAll(TransferController.addFolderUploads(dest, folder, deleteOnExit));
                }

            }
        } catch (Exception e) {
            // Any failure is logged, and the jobs created so far are still returned; they have
            // already been handed to the controller.
            Log.exception(Level.WARNING, e);
        }

        return ret;
    }

    /**
     * The delete-on-exit flag is set before the job reaches addTransfer, so the save that
     * addTransfer triggers already sees it and skips the job when the flag is true.
     */
    public static UploadJob addUpload(File file, RfsFolder dir, boolean deleteOnExit) {

        /* convert file to job */
        UploadJob upload = new UploadJob(file, dir);
        upload.setDeleteOnExit(deleteOnExit);
        /* add job to the controller */
        getInstance().addTransfer(upload);
        return upload;
    }

    /**
     * adds all files and subfiles of the local folder dir as uploadjobs to a
     * folder of the same name in remoteFolder
     */
    public static ArrayList<UploadJob> addFolderUploads(File dir, RfsFolder remoteFolder, boolean deleteOnExit) throws Exception {
        // Each level reuses an existing remote subfolder whose name equals the local folder name
        // exactly, or creates one. The recursive call has already added its own jobs. They are
        // passed to addTransfers again here, where its contains checks skip them.
        String localFolder = dir.getName();
        // ret is typed for addTransfers and ret2 for the caller; both hold the same jobs.
        ArrayList<TransferTask> ret = new ArrayList<TransferTask>();
        ArrayList<UploadJob> ret2 = new ArrayList<UploadJob>();

        RfsFolder remoteFolderObj = null;

        /*
         * look if this remotefolder already contains the destination folder
         */
        for (RfsFolder tmp : remoteFolder.getSubFolders()) {
            if (tmp.getName().equals(localFolder)) {
                remoteFolderObj = tmp;
                break;
            }
        }

        /* no existing folder found, create a new one */
        if (remoteFolderObj == null) {
            remoteFolderObj = remoteFolder.createSubFolder(localFolder);

        }

        // listFiles returns null when dir is not a readable directory. Then only the remote folder
        // is created, and an empty list is returned.
        File[] files = dir.listFiles();
        if (files != null) {
            /* local folder exists */
            for (File file : files) {
                if (file.exists() && file.isFile()) {
                    UploadJob upload = new UploadJob(file, remoteFolderObj);
                    upload.setDeleteOnExit(deleteOnExit);
                    ret.add(upload);
                    ret2.add(upload);
                }
                if (file.exists() && file.isDirectory()) {

                    ArrayList<UploadJob> temp = TransferController.addFolderUploads(file, remoteFolderObj, deleteOnExit);
                    ret.addAll(temp);
                    ret2.addAll(temp);
                }

            }
        }
        /* add jobs to controller */
        getInstance().addTransfers(ret);
        return ret2;
    }

    /**
     * Incremented by each wakeUpScheduler call. The scheduler compares it with the value seen on
     * its previous pass, so a wake-up that arrives while it is busy makes it skip the next wait
     * instead of being lost.
     */
    private final AtomicLong             wakeUpCounter     = new AtomicLong(0);

    private final ThrottledConnectionManager bandwidthManager;
    /**
     * All known downloads in insertion order, which is also the order in which the scheduler
     * starts them. Each active list holds the subset of its type that has been started.
     */
    private final ArrayList<DownloadItem>    downloads;
    private final ArrayList<DownloadItem>    activeDownloads;
    private final RemoteUploadEventSender    eventSender;
    /**
     * One lock guards all transfer lists. The write lock is reentrant, so methods that hold it can
     * call others that take it again, and lockRead skips the read lock when the same thread holds
     * the write lock.
     */
    private final ReentrantReadWriteLock     lock              = new ReentrantReadWriteLock();
    private int                              incomingLimit;

    /**
     * Per-type caps on the size of the matching active list; the scheduler starts a transfer of a
     * type only while its active list is below the cap. loadLimits sets the remote cap to 6.
     */
    private int                              maxRunningDownloads         = 3;
    private int                              maxRunningRemotes           = 3;
    private int                              maxRunningUploads           = 3;
    private int                              outgoingLimit;
    /**
     * Counts pause requests from setPaused, stopAccount and the stored AUTOSTARTPAUSE flag; the
     * scheduler starts nothing while it is not zero.
     */
    private final AtomicInteger              pauseCounter      = new AtomicInteger(0);
    /**
     * Transfers marked by prioritize. When startTransfer runs on one of them it also goes into
     * startedTransfers, and while that list is non-empty the scheduler starts no other transfer.
     * removeFinished takes it out of both lists again.
     */
    private final ArrayList<TransferTask>    priorityTransfers;
    private final ArrayList<TransferTask>    startedTransfers;
    private final ReentrantReadWriteLock.ReadLock readLock     = lock.readLock();
    private final ArrayList<RemoteUploadTask>    remoteTransfers;
    private final ArrayList<RemoteUploadTask>    activeRemotes;
    private final ArrayList<UploadJob>       uploads;
    private final ArrayList<UploadJob>       activeUploads;

    private final ReentrantReadWriteLock.WriteLock writeLock   = lock.writeLock();

    /**
     * Account ids whose lists were loaded through loadTransfers. The save methods use it to decide
     * whether an account without transfers gets its list file written. It is guarded by its own
     * monitor, not by the read/write lock.
     */
    private final ArrayList<Integer>         accountIds        = new ArrayList<Integer>();

    /**
     * Runs once, from the static INSTANCE field. A stored AUTOSTARTPAUSE of true starts the
     * controller paused by raising pauseCounter to 1. Limits are loaded before they are given to
     * the bandwidth manager, and the thread is started last, after registering for application
     * events so that event 0 can stop it.
     */
    private TransferController() {

        this.uploads = new ArrayList<UploadJob>();
        this.activeUploads = new ArrayList<UploadJob>();
        this.downloads = new ArrayList<DownloadItem>();
        this.activeDownloads = new ArrayList<DownloadItem>();
        this.remoteTransfers = new ArrayList<RemoteUploadTask>();
        this.priorityTransfers = new ArrayList<TransferTask>();
        this.startedTransfers = new ArrayList<TransferTask>();
        this.activeRemotes = new ArrayList<RemoteUploadTask>();
        this.eventSender = new RemoteUploadEventSender();
        this.bandwidthManager = new ThrottledConnectionManager();
        if ((Boolean) JSonStorage.getStorage("TransferController").get("AUTOSTARTPAUSE", false)) {
            this.pauseCounter.incrementAndGet();
        }

        loadLimits();
        bandwidthManager.setIncommingBandwidthLimit(incomingLimit);
        bandwidthManager.setOutgoingBandwidthLimit(outgoingLimit);

        AppController.getInstance().getEventSender().addListener(this);
        setName("TransferController");
        start();

    }

    /**
     * Only records the transfer; it takes effect when startTransfer is later called for it. Adding
     * the same transfer twice is ignored.
     */
    public void prioritize(TransferTask obj) {
        if (obj == null) return;
        try {
            lockWrite();
            if (priorityTransfers.contains(obj)) return;
            Log.L.info(TranslationKeys.TRANSFERCONTROLLER_PRIORIZED_TRANSFER.translate(obj.getFileName()));
            this.priorityTransfers.add(obj);

        } finally {
            unlockWrite();
        }

    }

    /**
     * Returns false for null, for an unsupported type, or for a transfer already in its list by
     * contains. A new transfer gets this controller as its state listener, and one that is already
     * running goes straight into its active list with event 120. After unlocking, event 100 is
     * fired, the lists of every account are saved and the scheduler is woken.
     */
    public boolean addTransfer(TransferTask transfer) {
        if (transfer == null) return false;
        try {
            lockWrite();
            if (transfer instanceof UploadJob) {
                if (uploads.contains(transfer)) { return false; }

                uploads.add((UploadJob) transfer);
                transfer.getStateMachine().addListener(this);
                if (transfer.isRunning()) {
                    if (!activeUploads.contains(transfer)) {
                        this.activeUploads.add((UploadJob) transfer);
                        getEventSender().fireEvent(new ModuleEvent(this, 120, transfer));

                    }

                }
            } else if (transfer instanceof DownloadItem) {
                if (downloads.contains(transfer)) { return false; }
                downloads.add((DownloadItem) transfer);
                transfer.getStateMachine().addListener(this);
                if (transfer.isRunning()) {
                    if (!activeDownloads.contains(transfer)) {
                        this.activeDownloads.add((DownloadItem) transfer);
                        getEventSender().fireEvent(new ModuleEvent(this, 120, transfer));
                    }

                }

            } else if (transfer instanceof RemoteUploadTask) {
                if (remoteTransfers.contains(transfer)) return false;
                remoteTransfers.add((RemoteUploadTask) transfer);
                transfer.getStateMachine().addListener(this);
                if (transfer.isRunning()) {
                    if (!activeRemotes.contains(transfer)) {
                        this.activeRemotes.add((RemoteUploadTask) transfer);
                        getEventSender().fireEvent(new ModuleEvent(this, 120, transfer));
                    }

                }
            } else {
                return false;
            }
        } finally {
            unlockWrite();
        }

        getEventSender().fireEvent(new ModuleEvent(this, 100, transfer));
        saveUploads((TalmeVexApi) null);
        saveDownloads((TalmeVexApi) null);
        saveRemotes((TalmeVexApi) null);
        wakeUpScheduler();
        return true;
    }

    /**
     * marks a transfer as active
     * 
     * @return false if it was already active
     */
    private boolean addToActive(TransferTask transfer) {
        // Called only from startTransfer. Unlike addTransfer, it attaches no listener, fires no
        // events and saves nothing.
        if (transfer == null) return false;
        try {
            lockWrite();
            if (transfer instanceof UploadJob) {
                if (activeUploads.contains(transfer)) { return false; }

                this.activeUploads.add((UploadJob) transfer);

            } else if (transfer instanceof DownloadItem) {
                if (activeDownloads.contains(transfer)) { return false; }

                this.activeDownloads.add((DownloadItem) transfer);

            } else if (transfer instanceof RemoteUploadTask) {
                if (activeRemotes.contains(transfer)) return false;
                this.activeRemotes.add((RemoteUploadTask) transfer);
            } else {
                return false;
            }
        } finally {
            unlockWrite();
        }

        return true;
    }

    /**
     * Batch form of addTransfer, skipping duplicates and unsupported types one by one. Only one
     * event 120 is fired per batch: for the last newly running download, else the last running
     * upload, else the last running remote upload. Event 100 carries only the last added transfer,
     * and saving and waking happen once, and only if something was added.
     */
    public void addTransfers(ArrayList<TransferTask> transfers) {
        if (transfers == null || transfers.size() == 0) return;
        TransferTask added = null;
        TransferTask startedUpload = null;
        TransferTask startedRemote = null;
        TransferTask startedDownload = null;
        try {
            lockWrite();
            for (TransferTask transfer : transfers) {
                if (transfer instanceof UploadJob) {
                    if (uploads.contains(transfer)) {
                        continue;
                    }
                    uploads.add((UploadJob) transfer);
                    transfer.getStateMachine().addListener(this);
                    if (transfer.isRunning()) {
                        if (!activeUploads.contains(transfer)) {
                            this.activeUploads.add((UploadJob) transfer);
                            startedUpload = transfer;

                        }

                    }
                } else if (transfer instanceof DownloadItem) {
                    if (downloads.contains(transfer)) {
                        continue;
                    }
                    downloads.add((DownloadItem) transfer);
                    transfer.getStateMachine().addListener(this);
                    if (transfer.isRunning()) {
                        if (!activeDownloads.contains(transfer)) {
                            this.activeDownloads.add((DownloadItem) transfer);
                            startedDownload = transfer;
                        }

                    }

                } else if (transfer instanceof RemoteUploadTask) {
                    if (remoteTransfers.contains(transfer)) {
                        continue;
                    }
                    remoteTransfers.add((RemoteUploadTask) transfer);
                    transfer.getStateMachine().addListener(this);
                    if (transfer.isRunning()) {
                        if (!activeRemotes.contains(transfer)) {
                            this.activeRemotes.add((RemoteUploadTask) transfer);
                            startedRemote = transfer;

                        }

                    }
                } else {
                    continue;
                }
                added = transfer;
            }
        } finally {
            unlockWrite();
        }
        if (startedDownload != null) {
            getEventSender().fireEvent(new ModuleEvent(this, 120, startedDownload));
        } else if (startedUpload != null) {
            getEventSender().fireEvent(new ModuleEvent(this, 120, startedUpload));
        } else if (startedRemote != null) {
            getEventSender().fireEvent(new ModuleEvent(this, 120, startedRemote));
        }
        if (added != null) {
            saveUploads((TalmeVexApi) null);
            saveDownloads((TalmeVexApi) null);
            saveRemotes((TalmeVexApi) null);
            getEventSender().fireEvent(new ModuleEvent(this, 100, added));
            wakeUpScheduler();
        }
    }

    /**
     * Removes a transfer from the transfer lists
     */
    private boolean removeTransfer(final TransferTask transfer) {
        // removeFinished is enqueued and the listener detached before membership is checked. A
        // transfer that is in no list is therefore still cancelled and still loses this listener,
        // and false is returned.
        if (transfer == null) return false;
        try {
            lockWrite();
            removeFinished(transfer);

            transfer.getStateMachine().removeListener(this);
            // The clause for the transfer's own type requires removal from the matching list to
            // succeed, and the clauses for other types are true. Example: a DownloadItem missing
            // from downloads makes the whole condition false, so the method returns false without
            // firing event 200.
            if (!((!(transfer instanceof UploadJob) || uploads.remove(transfer)) && (!(transfer instanceof DownloadItem) || downloads.remove(transfer)) && (!(transfer instanceof RemoteUploadTask) || remoteTransfers.remove(transfer)))) {
                return false;
            }
        } finally {
            unlockWrite();
        }
        // Event 200 carries the single transfer here, while removeTransfers fires it with the
        // whole list.
        getEventSender().fireEvent(new ModuleEvent(this, 200, transfer));
        return true;

    }

    /**
     * Returns a copy of the downloadlist.
     */
    public ArrayList<TransferTask> getDownloads() {
        // The copy lets callers iterate without holding the lock.
        boolean readLocked = false;
        try {
            readLocked = lockRead();

            return new ArrayList<TransferTask>(downloads);
        } finally {
            if (readLocked) unlockRead();
        }
    }

    /**
     * Returns the live list, not a copy, and takes no lock; the same holds for the other getActive
     * methods and for the count getters.
     */
    public ArrayList<DownloadItem> getActiveDownloads() {
        return activeDownloads;
    }

    public int getActiveDownloadCount() {
        return activeDownloads.size();
    }

    public int getDownloadCount() {
        return downloads.size();
    }

    /**
     * returns the TransferController eventsender. The eventsender informs
     * about transfer controller events like a new transfer
     */
    public final RemoteUploadEventSender getEventSender() {

        return eventSender;
    }

    /**
     * returns the first download in this controller which works on the given
     * file
     */
    public TransferTask findDownload(RfsFile file) {
        boolean readLocked = false;
        try {
            readLocked = lockRead();

            for (TransferTask trans : downloads) {
                // Matches by identity of the RfsFile, not by equals.
                if (trans.getDownloadFile() == file) { return trans; }
            }
        } finally {
            if (readLocked) unlockRead();
        }

        return null;
    }

    public int getIncomingLimit() {
        return incomingLimit;
    }

    public final int getMaxRunningDownloads() {
        return maxRunningDownloads;
    }

    public final int getMaxRunningRemotes() {
        return maxRunningRemotes;
    }

    public final int getMaxRunningUploads() {
        return maxRunningUploads;
    }

    public int getOutgoingLimit() {
        return outgoingLimit;
    }

    /**
     * Returns true if no more transfers will be started.
     */
    public boolean isPaused() {
        if (pauseCounter.get() != 0) return true;
        return false;
    }

    /**
     * Returns a copy of the remote upload list.
     */
    public ArrayList<TransferTask> getRemoteTransfers() {
        boolean readLocked = false;
        try {
            readLocked = lockRead();

            return new ArrayList<TransferTask>(remoteTransfers);
        } finally {
            if (readLocked) unlockRead();
        }
    }

    public ArrayList<RemoteUploadTask> getActiveRemotes() {
        return activeRemotes;
    }

    public int getActiveRemoteCount() {
        return activeRemotes.size();
    }

    public int getRemoteCount() {
        return remoteTransfers.size();

    }

    /**
     * Returns the bandwidth manager for upload and download traffic.
     */
    public ThrottledConnectionManager getBandwidthManager() {
        return bandwidthManager;
    }

    /**
     * Estimates the time until every enabled, unfinished download is done: remaining bytes summed
     * over those downloads, integer-divided by the current incoming usage. Example: 30,000,000
     * bytes left at a usage of 500,000 gives 60, which TimeFormatter formats. Zero usage returns ~
     * before the lists are read.
     */
    public String getIncomingSpeedText() {
        long speed = getBandwidthManager().getIncommingBandwidthUsage();
        if (speed == 0) return "~";
        long sizeToGo = 0;

        boolean readLocked = false;
        try {
            readLocked = lockRead();
            for (DownloadItem d : downloads) {
                if (d.isEnabled() && !d.isFinal()) {
                    sizeToGo += d.getBytesLoaded() - d.getDownloadedBytes();
                }
            }
        } finally {
            if (readLocked) unlockRead();
        }
        return TimeFormatter.formatSeconds((sizeToGo / speed), 0);
    }

    /**
     * Upload counterpart of getIncomingSpeedText, using getTransferredBytes and the outgoing
     * usage.
     */
    public String getOutgoingSpeedText() {
        long speed = getBandwidthManager().getOutgoingBandwidthUsage();
        long sizeToGo = 0;
        if (speed == 0) return "~";
        boolean readLocked = false;
        try {
            readLocked = lockRead();

            for (UploadJob d : uploads) {
                if (d.isEnabled() && !d.isFinal()) {
                    sizeToGo += d.getBytesLoaded() - d.getTransferredBytes();
                }
            }
        } finally {
            if (readLocked) unlockRead();
        }
        return TimeFormatter.formatSeconds((sizeToGo / speed), 0);
    }

    /**
     * Like findDownload, but collects every download whose file is the same RfsFile object; the
     * list is empty when there are none.
     */
    public ArrayList<TransferTask> findDownloadsOf(RfsFile file) {
        ArrayList<TransferTask> ret = new ArrayList<TransferTask>();
        boolean readLocked = false;
        try {
            readLocked = lockRead();
            for (TransferTask trans : downloads) {
                if (trans.getDownloadFile() == file) {
                    ret.add(trans);
                }
            }
        } finally {
            if (readLocked) unlockRead();
        }

        return ret;
    }

    /**
     * Returns the number of downloads, uploads and remote uploads which are
     * currently running.
     */
    public int getActiveCount() {
        // Sums the three active lists without taking the lock.
        return activeDownloads.size() + activeUploads.size() + activeRemotes.size();

    }

    /**
     * Bytes still to send before the last job of ups is done, assuming waiting uploads start in
     * list order. All active uploads count first, then waiting uploads are summed in list order
     * until every job from ups has been reached. Example: active A with 4 MB left, waiting B 2 MB,
     * C 3 MB and D 5 MB, and ups = {C}, give 4+2+3 = 9 MB; D is not counted.
     */
    public long getRemainingBytes(final ArrayList<UploadJob> ups) {

        boolean readLocked = false;
        try {
            readLocked = lockRead();

            long data = 0;

            // Works on a clone, so the caller's list is left unchanged.
            ArrayList<UploadJob> list = (ArrayList<UploadJob>) ups.clone();
            for (UploadJob u : activeUploads) {
                list.remove(u);
                data += u.getBytesLoaded() - u.getTransferredBytes();
            }
            for (int i = 0; i < uploads.size(); i++) {
                UploadJob u = uploads.get(i);

                if (!activeUploads.contains(u)) {
                    data += u.getBytesLoaded() - u.getTransferredBytes();
                    list.remove(u);
                    if (list.size() == 0) return data;
                }
            }

            return data;
        } finally {
            if (readLocked) unlockRead();
        }

    }

    /**
     * Returns a copy of the uploadlist.
     */
    public ArrayList<TransferTask> getUploadTransfers() {
        boolean readLocked = false;
        try {
            readLocked = lockRead();

            return new ArrayList<TransferTask>(uploads);
        } finally {
            if (readLocked) unlockRead();
        }
    }

    public ArrayList<UploadJob> getActiveUploads() {
        return activeUploads;
    }

    public int getActiveUploadCount() {
        return activeUploads.size();
    }

    public int getUploadCount() {
        return uploads.size();
    }

    /**
     * Like getRemainingBytes, but also sums getSpeed of every counted upload and divides the bytes
     * by that sum. Jobs of ups that are not in uploads are dropped first, so they cannot keep the
     * walk going to the end of the list. Example: active A with 4,000,000 bytes left at 100,000
     * and waiting B with 2,000,000 at 0, with ups = {B}, give 6,000,000 / 100,000 = 60.
     */
    public long getRemainingSeconds(final ArrayList<UploadJob> ups) {
        boolean readLocked = false;
        try {
            readLocked = lockRead();

            long data = 0;
            long speed = 0;

            ArrayList<UploadJob> list = (ArrayList<UploadJob>) ups.clone();
            for (Iterator<UploadJob> it = list.iterator(); it.hasNext();) {
                if (!uploads.contains(it.next())) {
                    it.remove();
                }
            }
            for (UploadJob u : activeUploads) {
                list.remove(u);
                data += u.getBytesLoaded() - u.getTransferredBytes();
                speed += u.getSpeed();
            }
            // The walk over waiting uploads is needed only if some requested job is not active.
            if (list.size() > 0) {
                for (int i = 0; i < uploads.size(); i++) {
                    UploadJob u = uploads.get(i);

                    if (!activeUploads.contains(u)) {
                        data += u.getBytesLoaded() - u.getTransferredBytes();
                        list.remove(u);
                        speed += u.getSpeed();
                        if (list.size() == 0) {
                            break;
                        }
                    }
                }
            }

            // The result is -1 when the summed getSpeed() values are zero, which avoids dividing by
            // zero.
            if (speed == 0) return -1;
            return data / speed;
        } finally {
            if (readLocked) unlockRead();
        }
    }

    /**
     * Called from startTransfer while the write lock is held; in that case lockRead takes no lock
     * and returns false.
     */
    private boolean isActive(TransferTask transfer) {
        boolean readLocked = false;
        try {
            readLocked = lockRead();
            if (activeUploads.contains(transfer)) return true;
            if (activeDownloads.contains(transfer)) return true;
            if (activeRemotes.contains(transfer)) return true;
        } finally {
            if (readLocked) unlockRead();
        }

        return false;
    }

    /**
     * The running limits go through their setters, which store the value back, fire an event and
     * wake the scheduler unless it equals the current value of 3. The remote limit is not read
     * from storage and is set to 6. The bandwidth limits default to 0 and are applied to the
     * bandwidth manager by the constructor.
     */
    private void loadLimits() {

        setMaxRunningDownloads((Integer) JSonStorage.getStorage("TransferController").get("maxRunningDownloads", 3));
        setMaxRunningUploads((Integer) JSonStorage.getStorage("TransferController").get("maxRunningUploads", 3));
        maxRunningRemotes = 6;
        this.incomingLimit = (Integer) JSonStorage.getStorage("TransferController").get("maxDownloadSpeed", 0);
        this.outgoingLimit = (Integer) JSonStorage.getStorage("TransferController").get("maxUploadSpeed", 0);

    }

    /**
     * Loads the saved upload, remote upload and download lists of an account
     * (or the old lists without account if acc is null) and adds them.
     */
    public ArrayList<TransferTask> loadTransfers(TalmeVexApi acc) throws ApiWarningException, ApiRequestException, ApiFormatException {
        // The account id is recorded first, so later saves may write this account's list files
        // even when they become empty.
        synchronized (accountIds) {
            if (acc != null && !accountIds.contains(acc.getAccountId())) {
                accountIds.add(acc.getAccountId());
            }
        }

        // Example: account id 42 reads cfg/UploadList_42.ejs. A null account reads
        // cfg/UploadList.ejs with no suffix, a file name the save methods here never write.
        final String account = acc == null ? "" : "_" + acc.getAccountId();

        ArrayList<TransferTask> transfers = new ArrayList<TransferTask>();

        TransferTask item;
        try {
            // Entries that restore to null are logged and skipped, and an exception in one entry
            // is logged while the rest still load. Remote uploads and downloads follow the same
            // pattern.
            UploadData[] data = JSonStorage.restoreFrom("cfg/UploadList" + account + ".ejs", null, new UploadData[0]);

            if (data != null) {

                for (UploadData u : data) {
                    if (u != null) {
                        try {
                            UploadJob ret = u.createUpload();
                            if (ret == null) {
                                Log.L.severe("could not restore upload " + u.getPath());
                            } else {
                                transfers.add(ret);
                            }
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }
            }

            RemoteConverter[] dataR = JSonStorage.restoreFrom("cfg/RemoteList" + account + ".ejs", null, new RemoteConverter[0]);
            if (dataR != null) {
                for (RemoteConverter u : dataR) {
                    if (u != null) {
                        try {

                            RemoteUploadTask r = u.createUpload();
                            if (r == null) {
                                Log.L.severe("could not restore remoteupload " + u.getRemoteURL());
                            } else {
                                transfers.add(r);
                            }
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }
            }

            DownloadConverter[] dataD = JSonStorage.restoreFrom("cfg/DownloadList" + account + ".ejs", null, new DownloadConverter[0]);
            if (dataD != null) {
                for (DownloadConverter u : dataD) {
                    if (u != null) {
                        try {
                            item = u.createDownload();
                            if (item == null) {
                                Log.L.severe("could not restore download " + u.getUrl());
                            } else {
                                transfers.add(item);
                            }
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }
            }

            return transfers;
        } finally {
            // This runs in finally, so even when restoring throws, the unsuffixed files are
            // renamed to .bak and a later call with null no longer finds them under their old
            // names. Whatever was restored so far is still added to the controller.
            if (acc == null) {
                Application.getRessource("cfg/UploadList.ejs").renameTo(Application.getRessource("cfg/UploadList.ejs.bak"));
                Application.getRessource("cfg/DownloadList.ejs").renameTo(Application.getRessource("cfg/DownloadList.ejs.bak"));
                Application.getRessource("cfg/RemoteList.ejs").renameTo(Application.getRessource("cfg/RemoteList.ejs.bak"));
            }
            // Transfers already present are skipped by the contains checks in addTransfers.
            addTransfers(transfers);
        }

    }

    /**
     * Application event 0 asks every running transfer and the scheduler to stop, then saves the
     * lists of all accounts.
     */
    @Override
    public void onControllerEvent(ControllerEvent event) {

        if (event.getEventID() == 0) {
            /*
             * this stops all current transfers
             */
            stopAll();

            /* this saves the rest */
            saveAll((TalmeVexApi) null);

        }

    }

    /**
     * Called by the state machine of each transfer this controller listens to. Reaching
     * stoppedState frees the active slot through removeFinished, fires event 140 with the transfer
     * as source and parameter, and applies the AUTOREMOVE setting; every other new state fires
     * event 0.
     */
    public void onStateChange(StateEvent event) {
        if (event.getNewState() == TransferTask.stoppedState) {
            removeFinished((TransferTask) event.getStateMachine().getOwner());

            getEventSender().fireEvent(new ModuleEvent(event.getStateMachine().getOwner(), 140, event.getStateMachine().getOwner()));

            /*
             * check for autoremove
             */

            TransferTask t = (TransferTask) event.getStateMachine().getOwner();
            if (t instanceof UploadJob || t instanceof RemoteUploadTask) {
                // AUTOREMOVE 2 removes a transfer that passed successState as soon as it stops.
                // Value 1 is handled at save time instead, and other values keep the transfer.
                // Uploads and remote uploads read the UPLOAD storage, downloads the DOWNLOAD
                // storage.
                switch ((Integer) JSonStorage.getStorage("UPLOAD").get("AUTOREMOVE", 0)) {

                case 2:
                    if (event.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState })) {
                        stopTransfer((TransferTask) event.getStateMachine().getOwner());
                    }
                    break;
                }
            } else if (t instanceof DownloadItem) {
                switch ((Integer) JSonStorage.getStorage("DOWNLOAD").get("AUTOREMOVE", 0)) {
                case 2:
                    if (event.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState })) {
                        stopTransfer((TransferTask) event.getStateMachine().getOwner());
                    }
                    break;
                }
            }
        } else {
            getEventSender().fireEvent(new ModuleEvent(event.getStateMachine().getOwner(), 0, event.getStateMachine().getOwner()));

        }
    }

    /**
     * State updates that are not state changes are passed on as event 1, with the transfer as
     * source and parameter.
     */
    public void onStateUpdate(StateEvent event) {

        getEventSender().fireEvent(new ModuleEvent(event.getStateMachine().getOwner(), 1, event.getStateMachine().getOwner()));
    }

    /**
     * Returns whether the read lock was actually taken, and callers unlock only when it was. A
     * thread that already holds the write lock skips the read lock, since that lock already keeps
     * out all other readers and writers.
     */
    private boolean lockRead() {
        if (writeLock.isHeldByCurrentThread()) return false;
        readLock.lock();
        return true;
    }

    /**
     * A failure to unlock is logged instead of thrown, so it cannot hide an exception from the
     * guarded block.
     */
    private void unlockRead() {
        try {
            readLock.unlock();
        } catch (IllegalMonitorStateException e) {
            Log.exception(e);
        }
    }

    /**
     * Clearing startedTransfers lets the scheduler, which starts nothing while that list is
     * non-empty, go back to normal starts.
     */
    public void removeFromPriority(TransferTask obj) {
        if (obj == null) return;
        try {
            lockWrite();
            priorityTransfers.remove(obj);
            startedTransfers.remove(obj);

        } finally {
            unlockWrite();
        }
    }

    /**
     * The transfer is disabled and then removed from every list. Its cancellation and the release
     * of its active slot happen through removeFinished.
     */
    public void stopTransfer(TransferTask trans) {
        if (trans == null) return;

        trans.setEnabled(false);
        removeTransfer(trans);
    }

    /**
     * Stops and removes all transfers of a single account.
     */
    public void stopAccount(TalmeVexApi acc) throws InterruptedException, ApiException {
        // Raises pauseCounter for the whole run, so the scheduler starts nothing in the meantime,
        // and lowers it in finally even if waiting is interrupted.
        if (acc == null) return;
        this.pauseCounter.incrementAndGet();
        try {
            ArrayList<TransferTask> all = new ArrayList<TransferTask>();
            // Copies are taken, so the filtering below can change the list freely.
            all.addAll(getDownloads());
            all.addAll(getUploadTransfers());
            all.addAll(getRemoteTransfers());

            // Keeps only transfers whose account's API is this very instance. Walking backwards
            // lets remove(index) run without skipping entries.
            for (int index = all.size() - 1; index >= 0; index--) {
                TransferTask t = all.get(index);

                if (t instanceof UploadJob) {
                    if (((UploadJob) t).getAccount().getApi() != acc) {
                        all.remove(index);

                    }
                } else if (t instanceof DownloadItem) {
                    if (((DownloadItem) t).getAccount().getApi() != acc) {
                        all.remove(index);

                    }
                } else if (t instanceof RemoteUploadTask) {

                    if (((RemoteUploadTask) t).getAccount().getApi() != acc) {
                        all.remove(index);

                    }

                }

            }
            // pauseTransfer only requests cancellation, hence the polling loop below.
            for (TransferTask trans : all) {
                if (trans.isRunning()) {
                    pauseTransfer(trans);
                }
            }
            // Checks every 50 ms and drops each transfer once it is final. The account's lists are
            // then saved while its transfers are still present, and the transfers are removed with
            // saveList false, so those files are not rewritten without them.
            ArrayList<TransferTask> waitStopped = new ArrayList<TransferTask>(all);
            // wait until all transfers have stopped
            while (waitStopped.size() > 0) {
                Thread.sleep(50);
                for (int index = waitStopped.size() - 1; index >= 0; index--) {
                    TransferTask t = waitStopped.get(index);
                    if (t.isFinal()) {
                        waitStopped.remove(index);
                    }
                }
            }
            // save the lists of this account
            saveAll(acc);
            // remove all transfers of the deactivated account
            removeTransfers(all, false);
        } finally {
            this.pauseCounter.decrementAndGet();
            wakeUpScheduler();
        }
    }

    /**
     * Runs on ControlQueue. It takes the transfer out of both priority lists, cancels it if it is
     * still running and removes it from its active list. The scheduler is woken in finally, so the
     * freed slot is used. The result of the active-list removal does not change what is returned.
     */
    private void removeFinished(final TransferTask transfer) {
        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
            @Override
            protected Object run() {

                try {
                    lockWrite();
                    removeFromPriority(transfer);

                    if (transfer.isRunning()) {
                        transfer.cancelTransfer();
                    }

                    if ((!(transfer instanceof UploadJob) || activeUploads.remove(transfer)) && (!(transfer instanceof DownloadItem) || activeDownloads.remove(transfer)) && (!(transfer instanceof RemoteUploadTask) || activeRemotes.remove(transfer))) {
                        return null;
                    }
                } finally {
                    unlockWrite();
                    wakeUpScheduler();
                }

                return null;
            }
        });

    }

    /**
     * The write lock is taken before try, so the unlock in finally always matches it. Inside the
     * lock, transfers leave their lists, running ones are asked to cancel and listeners are
     * detached. The remote-file reload, event 200 with the whole list and the optional save happen
     * after unlocking.
     */
    public void removeTransfers(ArrayList<TransferTask> removes, boolean saveList) throws ApiException {
        lockWrite();
        try {
            this.uploads.removeAll(removes);
            this.downloads.removeAll(removes);
            this.remoteTransfers.removeAll(removes);
            ArrayList<StateMachine> machines = new ArrayList<StateMachine>();
            for (TransferTask t : removes) {

                if (t.isRunning()) {
                    machines.add(t.getStateMachine());

                    pauseTransfer(t);

                }
                t.getStateMachine().removeListener(this);
            }
            activeUploads.removeAll(removes);
            activeDownloads.removeAll(removes);
            activeRemotes.removeAll(removes);
        } finally {
            unlockWrite();
        }

        for (TransferTask t : removes) {
            /* reload the remote file of transfers which did not succeed */
            if (!(t.getDownloadFile() instanceof TransferFile) && t.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState }) || t.getDownloadFile() == null || t instanceof DownloadItem) {
                continue;
            } else {
                t.getDownloadFile().load(false);
            }
        }
        getEventSender().fireEvent(new ModuleEvent(this, 200, removes));
        if (saveList) {

            saveUploads((TalmeVexApi) null);
            saveDownloads((TalmeVexApi) null);
            saveRemotes((TalmeVexApi) null);

        }
        wakeUpScheduler();
    }

    /**
     * Called on the scheduler thread under its read lock, once per pass. Downloads are retried
     * only after a timeout failure; uploads are either reset at once when resumable or retried
     * after a delay that grows with the retry count.
     */
    private void retryFailed() {

        for (DownloadItem dl : downloads) {
            if (dl.isFinal()) {

                StatePathEntry stateEntry = dl.getStateMachine().getLatestStateEntry(TransferTask.failedState);
                if (stateEntry != null) {

                    // Only failures whose status text equals the translated timeout message are
                    // retried, once 30 s have passed since the latest failure; other failed
                    // downloads stay failed.
                    if (dl.getStatusMessage().equals(TranslationKeys.DOWNLOAD_TIMEOUT.translate())) {
                        if (System.currentTimeMillis() - stateEntry.getTimestamp() > 30000) {
                            dl.reset();
                        }
                    }
                }
            }
        }
        for (UploadJob up : uploads) {
            if (up.isFinal()) {
                // Any final upload that reports isResumable is reset on every pass, whatever final
                // state it is in.
                if (up.isResumable()) {
                    up.reset();
                } else {
                    StatePathEntry stateEntry = up.getStateMachine().getLatestStateEntry(TransferTask.failedState);

                    // Retry counts 0 to 3 wait 5 s, 30 s, 2 min and 5 min after the latest
                    // failure; from count 4 on, the upload stays failed.
                    if (stateEntry != null && up.getRetryCounter() <= 3) {

                        int delay = 0;
                        switch (up.getRetryCounter()) {
                        case 0:
                            delay = 5000;
                            break;

                        case 1:
                            delay = 30000;
                            break;
                        case 2:
                            delay = 120000;
                            break;
                        case 3:
                            delay = 5 * 60000;
                            break;
                        default:
                            delay = 10 * 60000;
                            break;

                        }
                        // Example: counter 1 with a failure 12 s ago gives delay 30,000 and wat
                        // 18,000, so only the wait text is shown. After 31 s the counter becomes
                        // 2, the job is reset and the next failure waits 2 min. The 5 s first
                        // delay shows no wait text because of the delay > 10000 test.
                        long wat = (delay - (System.currentTimeMillis() - stateEntry.getTimestamp()));
                        if (System.currentTimeMillis() - stateEntry.getTimestamp() > delay) {
                            Log.L.info("Retry " + up.getRetryCounter() + " " + up + " (" + delay + ")");

                            up.setRetryCounter(up.getRetryCounter() + 1);
                            up.reset();
                            up.setStatusText(TranslationKeys.TRANSFERCONTROLLER_RETRY.translate(up.getRetryCounter()));
                            TransferTableModel.getInstance().restartTimer();
                        } else if (delay > 10000) {
                            up.setStatusText(TranslationKeys.TRANSFERCONTROLLER_RETRY_WAIT.translate(TimeFormatter.formatMilliSeconds(wat, 0)));
                            TransferTableModel.getInstance().restartTimer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resumes finished transfers which can be retried
     * 
     * @param resumeList
     *            the list to resume. null for all
     */
    public void resumeTransfers(final ArrayList<TransferTask> resumeList, final boolean wakeUp) {
        // Runs on ControlQueue. A null list resumes every final, retryable transfer of all three
        // types; a given list is filtered the same way, so running or non-retryable entries are
        // ignored. The scheduler is woken only when wakeUp is true.
        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
            protected Object run() {

                ArrayList<TransferTask> list = new ArrayList<TransferTask>();
                boolean readLocked = false;
                try {
                    // The resumable transfers are collected under the read lock, but reset() runs
                    // after the lock is released.
                    readLocked = lockRead();

                    if (resumeList == null) {
                        for (TransferTask trans : downloads) {
                            if (trans.isFinal() && trans.isRetryable()) {
                                list.add(trans);
                            }
                        }
                        for (TransferTask trans : uploads) {
                            if (trans.isFinal() && trans.isRetryable()) {
                                list.add(trans);
                            }
                        }
                        for (TransferTask trans : remoteTransfers) {
                            if (trans.isFinal() && trans.isRetryable()) {
                                list.add(trans);
                            }
                        }
                    } else {
                        for (TransferTask trans : resumeList) {
                            if (trans.isFinal() && trans.isRetryable()) {
                                list.add(trans);
                            }
                        }
                    }
                } finally {
                    if (readLocked) unlockRead();
                }
                for (TransferTask trans : list) {
                    trans.reset();
                }
                if (wakeUp) wakeUpScheduler();
                return null;
            }
        });
    }

    /**
     * Runs on ControlQueue and touches only a transfer that is final and has passed failedState.
     * It is reset and its leftover data removed: a download's part file when it has progress, or
     * an upload's files through deleteFiles.
     */
    public void cleanupFinished(final TransferTask t) throws ApiException {

        ControlQueue.getInstance().enqueue(new QueueAction<Object, ApiException>() {
            protected Object run() throws ApiException {
                if (!t.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.failedState }) || !t.getStateMachine().isFinal()) { return null; }
                t.reset();
                if (t instanceof DownloadItem) {
                    DownloadItem d = (DownloadItem) t;

                    // A directory at the part-file path is never deleted, only logged. A failed
                    // delete is logged together with whether the file still exists.
                    if (d.getProgress() > 0 && d.getPartFile().exists()) {
                        if (d.getPartFile().isDirectory()) {
                            Log.L.warning("could not delete because " + d.getPartFile() + " is a dir");
                        } else if (!d.getPartFile().delete()) {
                            Log.L.warning("could not delete " + d.getPartFile());
                            Log.L.warning("still exists " + d.getPartFile().exists());

                        }
                    }

                } else if (t instanceof UploadJob) {
                    UploadJob u = (UploadJob) t;

                    u.deleteFiles();

                }

                wakeUpScheduler();

                return null;
            }
        });

    }

    /**
     * On each pass, unless paused, retries are checked and at most one transfer is picked: the
     * first enabled download in its start state while below the download cap, else an upload, else
     * a remote upload. The thread then waits up to 2.5 s or until woken. An interrupt ends the
     * loop, and any other Throwable is logged before the loop continues.
     */
    public void run() {
        try {
            TransferTask next = null;
            long lastWakeUp = 0;
            while (true) {
                try {
                    next = null;
                    boolean readLocked = false;
                    if (pauseCounter.get() == 0) {
                        try {
                            readLocked = lockRead();

                            // Interrupts are checked at several points in each pass, so an
                            // interrupt from stopAll ends the loop without another transfer being
                            // started.
                            if (isInterrupted()) return;

                            retryFailed();

                            // While a started priority transfer exists, nothing else is started.
                            if (startedTransfers.size() == 0) {

                                if (activeDownloads.size() < maxRunningDownloads) {
                                    for (final TransferTask trans : downloads) {

                                        // Active entries are skipped, so the first waiting
                                        // transfer in list order wins.
                                        if (activeDownloads.contains(trans)) continue;
                                        if (trans.getStateMachine().isStartState() && trans.isEnabled()) {
                                            next = trans;
                                            break;
                                        } else if (trans.getStateMachine().isFinal() && trans.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.canceledState }) && trans.isEnabled()) {
                                            // A cancelled but still enabled transfer is reset
                                            // through ControlQueue. The condition is checked again
                                            // there because the state may have changed since this
                                            // pass, and the reset runs outside the scheduler's
                                            // read lock.
                                            ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
                                                protected Object run() throws RuntimeException {
                                                    if (trans.getStateMachine().isFinal() && trans.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.canceledState }) && trans.isEnabled()) {
                                                        trans.reset();
                                                    }
                                                    return null;
                                                }
                                            });
                                        }
                                    }
                                }
                                if (isInterrupted()) return;

                                // Uploads are considered only if no download was picked, so a
                                // waiting download starts before a waiting upload. Cancelled
                                // uploads are reset as for downloads.
                                if (next == null && activeUploads.size() < maxRunningUploads) {

                                    for (final TransferTask trans : uploads) {
                                        if (activeUploads.contains(trans)) continue;
                                        if (trans.getStateMachine().isStartState() && trans.isEnabled()) {
                                            next = trans;
                                            break;
                                        } else if (trans.getStateMachine().isFinal() && trans.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.canceledState }) && trans.isEnabled()) {
                                            ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
                                                protected Object run() throws RuntimeException {
                                                    if (trans.getStateMachine().isFinal() && trans.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.canceledState }) && trans.isEnabled()) {
                                                        trans.reset();
                                                    }
                                                    return null;
                                                }
                                            });
                                        }
                                    }

                                }
                                if (isInterrupted()) return;

                                // Remote uploads come last, and only when neither a download nor
                                // an upload was picked.
                                if (next == null && activeRemotes.size() < maxRunningRemotes) {
                                    for (final TransferTask trans : remoteTransfers) {
                                        if (activeRemotes.contains(trans)) continue;
                                        if (trans.getStateMachine().isStartState() && trans.isEnabled()) {
                                            next = trans;
                                            break;
                                        } else if (trans.getStateMachine().isFinal() && trans.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.canceledState }) && trans.isEnabled()) {
                                            ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
                                                protected Object run() throws RuntimeException {
                                                    if (trans.getStateMachine().isFinal() && trans.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.canceledState }) && trans.isEnabled()) {
                                                        trans.reset();
                                                    }
                                                    return null;
                                                }
                                            });
                                        }
                                    }
                                }

                            }

                        } finally {
                            if (readLocked) unlockRead();
                        }
                        if (isInterrupted()) return;

                        // Called after the read lock is released. startTransfer only enqueues
                        // work, and a second pick of the same transfer before that work runs is
                        // caught by isActive there.
                        if (next != null) {
                            startTransfer(next);

                        }
                    }
                    // A wake-up since the previous pass skips the wait; otherwise the thread waits
                    // for notify or 2,500 ms. Example: wakeUpCounter was 7 at the last pass and is
                    // 8 now, so the next pass starts at once.
                    synchronized (this) {
                        if (lastWakeUp == wakeUpCounter.get()) {
                            this.wait(2500);
                        }
                        lastWakeUp = wakeUpCounter.get();

                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable e) {
                    Log.exception(e);

                    continue;
                }

            }
        } finally {
            System.out.println("Died");
        }

    }

    /**
     * With a null account, the map is seeded with every known account id mapped to null, so
     * accounts without downloads are still visited. Downloads are grouped by their converter's
     * account id. Successful ones are left out when the DOWNLOAD AUTOREMOVE setting is 1, and
     * delete-on-exit ones always are.
     */
    private void saveDownloads(TalmeVexApi acc) {
        HashMap<Integer, ArrayList<DownloadConverter>> saveMap = new HashMap<Integer, ArrayList<DownloadConverter>>();
        if (acc == null) {
            for (AccountController a : AccountController2.getInstance().getAccounts()) {
                try {
                    saveMap.put(a.getApi().getAccountId(), null);
                } catch (Throwable e) {
                    Log.exception(e);
                }
            }
        }

        boolean deleteSuccessFullOnExit = (Integer) JSonStorage.getStorage("DOWNLOAD").get("AUTOREMOVE", 0) == 1;
        ArrayList<TransferTask> trans = getDownloads();
        for (TransferTask u : trans) {
            /*
             * filter successDownloads if user wants
             */
            if (!(u.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState }) && deleteSuccessFullOnExit)) {

                // Delete-on-exit downloads, such as the temporary ones from editFile, are never
                // written.
                if (!u.isDeleteOnExit()) {
                    DownloadConverter item = DownloadConverter.fromDownload((DownloadItem) u);

                    if (item == null) {
                        Log.L.warning("could not save download " + ((DownloadItem) u).getLocalFile());
                    } else {
                        ArrayList<DownloadConverter> map = saveMap.get(item.getAccountID());
                        if (map == null) {
                            map = new ArrayList<DownloadConverter>();
                            saveMap.put(item.getAccountID(), map);
                        }
                        map.add(item);

                    }
                }
            }

        }

        if (acc == null) {
            // An account without downloads has its file written only if its id is in accountIds;
            // otherwise its file is left untouched. Ids that appear only on transfers are written
            // as well.
            for (int id : saveMap.keySet()) {

                ArrayList<DownloadConverter> map = saveMap.get(id);

                synchronized (accountIds) {

                    if (map == null && !accountIds.contains(id)) continue;

                }

                if (map == null) {
                    map = new ArrayList<DownloadConverter>();
                }
                JSonStorage.storeTo("cfg/DownloadList_" + id + ".ejs", saveMap.get(id));
            }
        } else {
            // For a given account only that account's file is written, with an empty list when it
            // has no downloads; failures are logged.
            try {
                ArrayList<DownloadConverter> map = saveMap.get(acc.getAccountId());

                if (map == null) {
                    map = new ArrayList<DownloadConverter>();
                }
                JSonStorage.storeTo("cfg/DownloadList_" + acc.getAccountId() + ".ejs", map);
            } catch (Throwable e) {
                Log.exception(e);
            }
        }

    }

    /**
     * Same scheme as saveDownloads, for remote uploads, reading AUTOREMOVE from the UPLOAD
     * storage. Transfers flagged delete-on-exit, or without a download file that has a parent, are
     * not saved.
     */
    private void saveRemotes(TalmeVexApi acc) {
        HashMap<Integer, ArrayList<RemoteConverter>> saveMap = new HashMap<Integer, ArrayList<RemoteConverter>>();
        if (acc == null) {
            for (AccountController a : AccountController2.getInstance().getAccounts()) {

                try {
                    saveMap.put(a.getApi().getAccountId(), null);
                } catch (Throwable e) {
                    Log.exception(e);
                }

            }
        }

        boolean deleteSuccessFullOnExit = (Integer) JSonStorage.getStorage("UPLOAD").get("AUTOREMOVE", 0) == 1;
        ArrayList<TransferTask> trans = getRemoteTransfers();

        for (TransferTask u : trans) {
            /*
             * filter successful uploads if user wants
             */
            if (u.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState }) && deleteSuccessFullOnExit || u.isDeleteOnExit() || u.getDownloadFile() == null || u.getDownloadFile().getParent() == null) continue;
            RemoteConverter item = RemoteConverter.fromUpload((RemoteUploadTask) u);

            if (item == null) {
                Log.L.warning("could not save remoteupload " + ((RemoteUploadTask) u).getUrl());
            } else {
                ArrayList<RemoteConverter> map = saveMap.get(item.getAccountID());
                if (map == null) {
                    map = new ArrayList<RemoteConverter>();
                    saveMap.put(item.getAccountID(), map);
                }
                map.add(item);
            }

        }

        if (acc == null) {
            for (int id : saveMap.keySet()) {

                ArrayList<RemoteConverter> map = saveMap.get(id);

                synchronized (accountIds) {

                    if (map == null && !accountIds.contains(id)) continue;

                }

                if (map == null) {
                    map = new ArrayList<RemoteConverter>();
                }
                JSonStorage.storeTo("cfg/RemoteList_" + id + ".ejs", saveMap.get(id));
            }
        } else {
            try {
                ArrayList<RemoteConverter> map = saveMap.get(acc.getAccountId());

                if (map == null) {
                    map = new ArrayList<RemoteConverter>();
                }
                JSonStorage.storeTo("cfg/RemoteList_" + acc.getAccountId() + ".ejs", map);
            } catch (Throwable e) {
                Log.exception(e);
            }
        }

    }

    /**
     * Saves the upload, download and remote upload lists to harddisc.
     */
    public void saveAll(TalmeVexApi acc) {

        // Every list type is saved with the same argument: null writes the files of all accounts,
        // and a given account writes only its own.
        saveUploads(acc);
        saveDownloads(acc);
        saveRemotes(acc);

    }

    /**
     * Same scheme as saveDownloads, for uploads. Grouping uses UploadData.getId as the key, and
     * the filter matches the one in saveRemotes.
     */
    private void saveUploads(TalmeVexApi acc) {
        HashMap<Integer, ArrayList<UploadData>> saveMap = new HashMap<Integer, ArrayList<UploadData>>();
        if (acc == null) {
            for (AccountController a : AccountController2.getInstance().getAccounts()) {

                try {
                    saveMap.put(a.getApi().getAccountId(), null);
                } catch (Throwable e) {
                    Log.exception(e);
                }

            }
        }
        ArrayList<TransferTask> uploads = getUploadTransfers();
        boolean deleteSuccessFullOnExit = (Integer) JSonStorage.getStorage("UPLOAD").get("AUTOREMOVE", 0) == 1;
        for (TransferTask u : uploads) {
            /*
             * filter successful uploads if user wants
             */
            if (u.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState }) && deleteSuccessFullOnExit || u.isDeleteOnExit() || u.getDownloadFile() == null || u.getDownloadFile().getParent() == null) continue;
            UploadData item = UploadData.fromUpload((UploadJob) u);

            if (item == null) {
                Log.L.warning("could not save upload " + ((UploadJob) u).getFile());
            } else {
                ArrayList<UploadData> map = saveMap.get(item.getId());
                if (map == null) {
                    map = new ArrayList<UploadData>();
                    saveMap.put(item.getId(), map);
                }
                map.add(item);
            }

        }
        if (acc == null) {
            for (int id : saveMap.keySet()) {

                ArrayList<UploadData> map = saveMap.get(id);

                synchronized (accountIds) {

                    if (map == null && !accountIds.contains(id)) continue;

                }

                if (map == null) {
                    map = new ArrayList<UploadData>();
                }
                JSonStorage.storeTo("cfg/UploadList_" + id + ".ejs", saveMap.get(id));
            }
        } else {
            try {
                ArrayList<UploadData> map = saveMap.get(acc.getAccountId());

                if (map == null) {
                    map = new ArrayList<UploadData>();
                }
                JSonStorage.storeTo("cfg/UploadList_" + acc.getAccountId() + ".ejs", map);
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    }

    /**
     * Negative values are stored as 0. The new value goes to the bandwidth manager, to storage and
     * out as event 1000; the scheduler is not woken, since no slot count changes.
     */
    public void setIncomingLimit(int i) {
        if (this.incomingLimit == i) return;
        this.incomingLimit = Math.max(0, i);
        bandwidthManager.setIncommingBandwidthLimit(incomingLimit);
        JSonStorage.getStorage("TransferController").put("maxDownloadSpeed", incomingLimit);
        getEventSender().fireEvent(new ModuleEvent(this, 1000, this.incomingLimit));
    }

    /**
     * Values below 1 become 1, so downloads are never held back by a zero cap. The scheduler is
     * woken, so a raised limit takes effect without waiting out its 2.5 s wait.
     */
    public void setMaxRunningDownloads(int i) {
        if (maxRunningDownloads == i) return;
        maxRunningDownloads = Math.max(1, i);
        JSonStorage.getStorage("TransferController").put("maxRunningDownloads", maxRunningDownloads);
        getEventSender().fireEvent(new ModuleEvent(this, 1002, this.maxRunningDownloads));

        wakeUpScheduler();
    }

    /**
     * Upload counterpart of setMaxRunningDownloads, firing event 1003.
     */
    public void setMaxRunningUploads(int i) {
        if (maxRunningUploads == i) return;
        maxRunningUploads = Math.max(1, i);
        JSonStorage.getStorage("TransferController").put("maxRunningUploads", maxRunningUploads);
        getEventSender().fireEvent(new ModuleEvent(this, 1003, this.maxRunningUploads));

        wakeUpScheduler();
    }

    /**
     * Outgoing counterpart of setIncomingLimit, firing event 1001.
     */
    public void setOutgoingLimit(int i) {
        if (this.outgoingLimit == i) return;
        this.outgoingLimit = Math.max(0, i);
        bandwidthManager.setOutgoingBandwidthLimit(outgoingLimit);
        JSonStorage.getStorage("TransferController").put("maxUploadSpeed", outgoingLimit);
        getEventSender().fireEvent(new ModuleEvent(this, 1001, this.outgoingLimit));
    }

    /**
     * Runs on ControlQueue. Each true adds one to pauseCounter and each false takes one away,
     * while storage keeps only the last boolean for the next start. Pausing asks every active
     * transfer to cancel, and unpausing wakes the scheduler.
     */
    public void setPaused(final boolean p) {
        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
            @Override
            protected Object run() {
                if (p) {
                    pauseCounter.incrementAndGet();
                } else {
                    pauseCounter.decrementAndGet();
                }
                JSonStorage.getStorage("TransferController").put("AUTOSTARTPAUSE", p);
                lockWrite();
                try {
                    if (p) {

                        ArrayList<TransferTask> running = new ArrayList<TransferTask>();
                        running.addAll(getActiveDownloads());
                        running.addAll(getActiveUploads());
                        running.addAll(getActiveRemotes());
                        for (TransferTask trans : running) {
                            pauseTransfer(trans);
                        }

                    } else {
                        wakeUpScheduler();
                    }
                } finally {
                    unlockWrite();
                }
                return null;
            }

        });

    }

    /**
     * Does nothing if the flag already has that value or the transfer has passed successState.
     * Enabling a transfer, or disabling one that is not running, waits until it stops running and
     * then resets it so the scheduler can pick it up. Disabling a running transfer only requests
     * cancellation.
     */
    public void setTransferEnabled(final TransferTask t, final boolean b) {
        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
            @Override
            protected Object run() {
                if (t.isEnabled() == b) return null;
                if (t.getStateMachine().hasPassed(new org.appwork.controlling.State[] { TransferTask.successState })) return null;
                t.setEnabled(b);
                if (b || !t.isRunning()) {
                    while (t.isRunning()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    t.reset();
                    TransferController.this.wakeUpScheduler();
                } else {
                    pauseTransfer(t);
                }
                return null;
            }
        });

    }

    /**
     * Runs on ControlQueue and checks only ForceStartAction.canForceStart, not the running caps.
     * Under the write lock the transfer is marked as a started priority transfer if it is
     * prioritized, added if new, and put into its active list. startAsync and event 120 follow
     * after unlocking, and only if it was not active yet.
     */
    public void startTransfer(final TransferTask trans) {
        if (trans == null) return;

        ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() throws RuntimeException {
                if (!ForceStartAction.canForceStart(trans)) { return null; }
                Log.L.info(TranslationKeys.TRANSFERCONTROLLER_START_SINGLETRANSFER.translate(trans.getFileName()));
                boolean started = false;
                try {
                    lockWrite();
                    if (priorityTransfers.contains(trans) && !startedTransfers.contains(trans)) startedTransfers.add(trans);
                    // Called while this method holds the write lock. The reentrant lock lets
                    // addTransfer lock again, so its events and saves run before the lock is
                    // released here. For a transfer that is already known it returns false and
                    // changes nothing.
                    addTransfer(trans);
                    if (!isActive(trans)) {
                        addToActive(trans);
                        started = true;
                    }
                } finally {
                    unlockWrite();

                }

                if (started == true) {
                    // Started outside the lock, so the transfer's own start work does not hold up
                    // readers of the lists.
                    trans.startAsync();

                    getEventSender().fireEvent(new ModuleEvent(TransferController.this, 120, trans));
                }
                wakeUpScheduler();
                return null;
            }

        });

    }

    /**
     * Interrupting the scheduler thread makes run return at its next check and turns
     * wakeUpScheduler into a no-op from then on. The queued action collects the active transfers
     * under the read lock, asks each to cancel, then polls every 50 ms until all are final.
     */
    private void stopAll() {

        interrupt();
        try {
            AppQueue.getInstance().addWait(new QueueAction<Object, InterruptedException>() {
                @Override
                protected Object run() throws InterruptedException {
                    ArrayList<TransferTask> running = new ArrayList<TransferTask>();
                    boolean readLocked = lockRead();
                    try {
                        running.addAll(getActiveDownloads());
                        running.addAll(getActiveUploads());
                        running.addAll(getActiveRemotes());
                    } finally {
                        if (readLocked) unlockRead();
                    }
                    for (TransferTask trans : running) {
                        pauseTransfer(trans);
                    }
                    // wait until all stopped
                    for (; running.size() > 0;) {
                        Thread.sleep(50);
                        // Removes at most one final transfer per pass and breaks at once, because
                        // continuing the for-each after a removal would risk a
                        // ConcurrentModificationException.
                        for (TransferTask trans : running) {
                            if (trans.isFinal()) {
                                running.remove(trans);
                                break;
                            }
                        }

                    }

                    return null;
                }
            });

        } catch (InterruptedException e) {
            Log.exception(e);
        }

    }

    public void pauseTransfer(final TransferTask transfer) {
        if (transfer == null) return;

        // This only asks the transfer to cancel. Callers that need it stopped must poll
        // isFinal().
        transfer.requestCancel();

    }

    /**
     * The counter is incremented and notify is called under the same monitor the scheduler waits
     * on. A call made just before the scheduler compares the counter is therefore still seen. Once
     * the thread has been interrupted, nothing happens.
     */
    private void wakeUpScheduler() {
        if (isInterrupted()) return;

        synchronized (TransferController.this) {
            wakeUpCounter.incrementAndGet();
            this.notify();
        }

    }

    /**
     * Plain wrapper; each caller pairs it with unlockWrite in a finally block.
     */
    private void lockWrite() {
        writeLock.lock();
    }

    private void unlockWrite() {
        writeLock.unlock();
    }

}
