/*
 * Holds the attachments of one outgoing mail and prepares them in two phases, tracked by a state
 * machine from INIT to STOPPED. zipAttachments reshapes local entries according to zipMode, either
 * by expanding them into single files or by packing them into archives. upload then links local
 * files to remote files with the same MD5 and uploads the remaining ones into a named folder. It
 * waits for those transfers and copies each resulting remote file back into its attachment.
 * getProgress and getRemainingTime read the uploads list that upload builds, and checkTransferred
 * tests the remote ids and kill codes afterwards.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.mailer.controlling.DisplayItem;
import com.talmevex.rsmanager.modules.mailer.controlling.OutlookSenderAccount;
import com.talmevex.rsmanager.modules.mailer.controlling.TalmeVexSenderAccount;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipException;

import org.appwork.controlling.State;
import org.appwork.controlling.StateExceptionException;
import org.appwork.controlling.StateLocker;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.Application;
import org.appwork.utils.Files;
import org.appwork.utils.Hash;
import org.appwork.utils.formatter.TimeFormatter;
import org.appwork.utils.logging.Log;
import org.appwork.utils.zip.ZipIOException;
import org.appwork.utils.zip.ZipIOWriter;

public class AttachmentBatch extends ArrayList<Attachment> implements StateMachineInterface {

    private static final long     serialVersionUID    = -2831498707948100823L;
    /**
     * The static block chains these states in declaration order, each state linked to the one that
     * follows it.
     */
    public static final State     INIT_STATE          = new State("INIT");
    public static final State     PREPARE_STARTED_STATE  = new State("PREPARE_STARTED_STATE");
    public static final State     PREPARE_FINISHED_STATE  = new State("PREPARE_FINISHED_STATE");
    public static final State     PREPARE_STARTED_TRANSFER  = new State("PREPARE_STARTED_TRANSFER");
    public static final State     PREPARE_STOPPED_TRANSFER  = new State("PREPARE_STOPPED_TRANSFER");
    public static final State     STOPPED_STATE       = new State("STOPPED");

    /**
     * Selects the branch of zipAttachments. The no-argument constructor leaves zipMode at 0, which
     * is MODE_FLATTEN.
     */
    public final static int       MODE_FLATTEN        = 0;
    public final static int       MODE_ZIP_EACH       = 1;
    public final static int       MODE_ZIP_ALL        = 2;
    private int                   zipMode;

    static {
        // Each call links a state to its single successor: INIT, prepare started, prepare
        // finished, transfer started, transfer stopped, then STOPPED.
        AttachmentBatch.INIT_STATE.addChildren(PREPARE_STARTED_STATE);
        AttachmentBatch.PREPARE_STARTED_STATE.addChildren(new State[] { PREPARE_FINISHED_STATE });
        PREPARE_FINISHED_STATE.addChildren(new State[] { PREPARE_STARTED_TRANSFER });
        PREPARE_STARTED_TRANSFER.addChildren(new State[] { PREPARE_STOPPED_TRANSFER });
        PREPARE_STOPPED_TRANSFER.addChildren(new State[] { STOPPED_STATE });
    }
    /**
     * Marked transient because the batch is an ArrayList and so can be serialized, while the
     * machine itself is left out.
     */
    private final transient StateMachine stateMachine;

    /**
     * The attachments that still had no file info after MD5 matching. Only these are uploaded and
     * waited on.
     */
    private ArrayList<Attachment> pendingAttachments;
    /**
     * Holds the remaining byte count of all uploads, taken right after they are queued. It is the
     * baseline for getProgress.
     */
    private long                  estimatedTime       = 0;
    private ArrayList<UploadJob>  uploads;

    public AttachmentBatch() {
        this.stateMachine = new StateMachine(this, INIT_STATE, STOPPED_STATE);

    }

    public AttachmentBatch(final Attachment[] attachments, final int zipMode) {
        this.zipMode = zipMode;
        this.stateMachine = new StateMachine(this, INIT_STATE, STOPPED_STATE);
        for (final Attachment attachment : attachments) {
            add(attachment);

        }

    }

    private void ensureLoggedIn() throws AttachmentException {
       
    }

    /**
     * Builds a map from each remote file's MD5 to that file, across the explorer's subfolders cast
     * to RootFolder. Only checksums of 32 characters are kept, and a later file with the same
     * checksum replaces an earlier one. Each local file's hash is upper-cased before the lookup,
     * so it only matches checksums stored in upper case. A hashing failure is logged and leaves
     * that attachment unmatched.
     */
    private void matchExistingFiles(final AccountController acc, final DisplayItem sender) {
        final HashMap<String, RfsFile> hashMap = new HashMap<String, RfsFile>();

        for (final RfsFolder dir : ExplorerController.getInstance().getSubFolders()) {
            final HashMap<Integer, RfsFile> files = ((RootFolder) dir).getFilesById();

            for (final Map.Entry<Integer, RfsFile> entry : files.entrySet()) {
                final RfsFile rfsFile = entry.getValue();

                final String md5 = rfsFile.getApiFile().getMd5Checksum();
                if (md5 != null && md5.length() == 32) {
                    hashMap.put(md5, rfsFile);
                }
            }
        }
        for (final Attachment attachment : this) {
            if (attachment.getLocalFile() != null) {
                try {
                    final String hash = Hash.getMD5(attachment.getLocalFile());
                    final RfsFile rfsFile = hashMap.get(hash.toUpperCase(Locale.GERMAN));
                    if (rfsFile != null) {
                        attachment.setRfsFile(rfsFile);
                    }

                } catch (final Exception e) {
                    Log.exception(Level.WARNING, e);
                }
            }
        }
    }

    /**
     * An entry is null for every attachment that has no remote file yet.
     */
    public FileInfo[] getFileInfos() {
        final FileInfo[] ret = new FileInfo[size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = get(i).getFileInfo();
        }
        return ret;
    }

    /**
     * Expects every attachment to have file info, as is the case once checkTransferred has passed.
     */
    public long getTotalSize() {
        long size = 0;
        for (final Attachment attachment : this) {
            size += attachment.getFileInfo().getFileSize();
        }
        return size;
    }

    public StateMachine getStateMachine() {
        return this.stateMachine;
    }

    /**
     * Tries tmp/zip/Archive_<name>.zip, then adds _1, _2 and so on until the name is free. For
     * example, if Archive_docs.zip and Archive_docs_1.zip exist, it returns Archive_docs_2.zip.
     * The loop runs at least once because ret starts as null. Creating the parent folders and an
     * empty file reserves the chosen name.
     */
    private File createArchiveFile(final String archiveName) throws IOException {

        final String name = "tmp/zip/Archive_" + archiveName;
        File ret = null;
        int i = 0;
        // append a counter until the name is not taken yet
        while (ret == null || ret.exists()) {

            if (i > 0) {
                ret = Application.getRessource(name + "_" + i + ".zip");
            } else {
                ret = Application.getRessource(name + ".zip");
            }
            i++;
        }

        ret.getParentFile().mkdirs();

        ret.createNewFile();

        return ret;
    }

    /**
     * Gives the share of the starting bytes already sent. For example, 1000 bytes at the start
     * with 250 remaining gives (1000-250)*100/1000 = 75. It returns 100 before upload has run, or
     * when nothing was left to send.
     */
    public int getProgress() {
        if (this.uploads == null || this.estimatedTime == 0) { return 100; }

        return (int) ((this.estimatedTime - TransferController.getInstance().getRemainingBytes(this.uploads)) * 100 / this.estimatedTime);
    }

    /**
     * Returns an empty string before upload has run, and "~" when the controller reports a
     * negative estimate.
     */
    public String getRemainingTime() {
        if (this.uploads == null) return "";

        final long time = TransferController.getInstance().getRemainingSeconds(this.uploads);
        if (time < 0) { return "~"; }

        return TimeFormatter.formatSeconds(time, 0);

    }

    /**
     * Stops at the first attachment without file info, or with an id of 1000 or less. When kill
     * codes are required, it also stops at the first one without a kill code.
     */
    public void checkTransferred(final boolean requireKillCodes) throws AttachmentException {
        for (final Attachment attachment : this) {
            if (attachment.getFileInfo() == null || attachment.getFileInfo().getFileId() <= 1000) { throw new AttachmentException(TranslationKeys.ATTACHMENTEXCEPTION_TRANSFER_FAILED.translate()); }
            if (requireKillCodes && attachment.getFileInfo().getKillCode() == null) { throw new AttachmentException(TranslationKeys.ATTACHMENTEXCEPTION_TRANSFER_FAILED.translate()); }
        }

    }

    /**
     * Flattens or zips the local attachments, depending on the zip mode.
     *
     * @throws AttachmentException
     */
    public void zipAttachments() throws AttachmentException {
        try {
            this.stateMachine.setStatus(PREPARE_STARTED_STATE);

            if (size() == 0) { throw new AttachmentException(TranslationKeys.ATTACHMENTS_NO_EXCEPTION.translate()); }
            switch (this.zipMode) {

            // Each local entry is expanded into one new Attachment per file that Files.getFiles
            // returns, and remote-only attachments are kept in their order. The list is rebuilt
            // only after the loop, because changing an ArrayList while iterating over it throws
            // ConcurrentModificationException.
            case MODE_FLATTEN:
                // flatten

                final ArrayList<Attachment> bigList = new ArrayList<Attachment>();
                for (final Attachment attachment : this) {
                    if (attachment.getLocalFile() != null) {

                        for (final File file : Files.getFiles(false, true, attachment.getLocalFile())) {
                            bigList.add(new Attachment(file));
                        }
                    } else {
                        bigList.add(attachment);
                    }
                }
                clear();
                addAll(bigList);
                break;
            case MODE_ZIP_EACH:
                // zip
                for (final Attachment attachment : this) {
                    if (attachment.getLocalFile() != null && attachment.getLocalFile().isDirectory()) {
                        final File file = createArchiveFile(attachment.getLocalFile().getName());
                        
                        file.deleteOnExit();
                        // Closing in finally releases the archive even when adding the folder
                        // fails.
                        final ZipIOWriter zip = new ZipIOWriter(file, true);
                        try {
                            zip.add(attachment.getLocalFile(), true, null);
                        } finally {
                            zip.close();
                        }
                        attachment.setLocalFile(file);

                    }
                }
                break;

            case MODE_ZIP_ALL:
                // count the local entries and folders to be added
                int zipentries = 0;
                int folders = 0;
                for (final Attachment attachment : this) {
                    if (attachment.getLocalFile() != null) {
                        zipentries++;
                        if (attachment.getLocalFile().isDirectory()) {
                            folders++;
                        }
                    }
                }

                // no files needed to zip?
                if (zipentries <= 1 && folders <= 0) return;

                File file;
                // The archive takes the first attachment's name when the only local entry is a
                // folder. Otherwise it is named after today's date in yyyy_MM_dd form.
                if (folders == 1 && zipentries == 1) {
                    file = createArchiveFile(get(0).getName());
                } else {
                    file = createArchiveFile(new SimpleDateFormat("yyyy_MM_dd").format(new Date()));
                }
                // zip
                file.deleteOnExit();
                final ZipIOWriter zip = new ZipIOWriter(file, true);
                final HashMap<String, String> dupeMap = new HashMap<String, String>();
                final ArrayList<Attachment> newList = new ArrayList<Attachment>();
                int zipFiles = 0;
                boolean added = false;
                try {
                    for (final Attachment attachment : this) {
                        if (attachment.getLocalFile() != null) {
                            // Create a subPath for duplicate filenames
                            File subfile = attachment.getLocalFile();
                            String subPath = "";
                            // Climbs parent folders until the key is unused. For example, with
                            // a/x.txt already added under key "/x.txt", b/x.txt finds that key
                            // taken, moves to parent b, and gets sub path "/b" with key "/b/b". It
                            // is then added under "/b".
                            while (dupeMap.containsKey(subPath + "/" + subfile.getName())) {
                                subfile = subfile.getParentFile();
                                subPath = subPath + "/" + subfile.getName();
                            }
                            dupeMap.put(subPath + "/" + subfile.getName(), attachment.getLocalFile().getAbsolutePath());
                            zipFiles++;
                            zip.add(attachment.getLocalFile(), true, subPath);

                        } else {
                            newList.add(attachment);
                        }
                    }
                    // The finally block closes the writer only when the loop threw. On success,
                    // closing happens below, where a ZipException can still be handled.
                    added = true;
                } finally {
                    if (!added) {
                        zip.close();
                    }
                }

                try {
                    zip.close();
                    // The archive attachment is added only after a successful close, and it comes
                    // after the remote-only attachments kept in newList.
                    newList.add(new Attachment(file));
                } catch (final ZipException e) {
                    // only rethrow if entries were written
                    if (zipFiles > 0) { throw e; }

                }
                clear();
                addAll(newList);

                break;

            }
        } catch (final FileNotFoundException e) {
            // Each I/O failure is logged and rethrown as an AttachmentException with a translated
            // message that includes the cause's text.
            Log.exception(e);
            throw new AttachmentException(TranslationKeys.ATTACHMENTS_ZIP_ERROR.translate(e.getLocalizedMessage()), e);
        } catch (final ZipIOException e) {
            Log.exception(e);
            throw new AttachmentException(TranslationKeys.ATTACHMENTS_ZIP_ERROR.translate(e.getLocalizedMessage()), e);
        } catch (final IOException e) {
            Log.exception(e);
            throw new AttachmentException(TranslationKeys.ATTACHMENTS_ZIP_ERROR.translate(e.getLocalizedMessage()), e);
        } finally {
            this.stateMachine.setStatus(PREPARE_FINISHED_STATE);
        }
    }

    /**
     * Sets PREPARE_STARTED_TRANSFER first and PREPARE_STOPPED_TRANSFER in finally. An Outlook
     * sender uses the first account and returns quietly when there is none. Any other sender is
     * cast to TalmeVexSenderAccount, and a failed cast becomes an AttachmentException through the
     * generic catch.
     */
    public void upload(final DisplayItem sender) throws AttachmentException {

        try {
            this.stateMachine.setStatus(PREPARE_STARTED_TRANSFER);

            final ArrayList<AccountController> accounts = AccountController2.getInstance().getAccounts();
            AccountController acc = null;
            if (sender instanceof OutlookSenderAccount) {
                acc = accounts.size() > 0 ? accounts.get(0) : null;
                if (acc == null) { return; }
                if (!acc.getApi().hasRapidPro()) {
                    ensureLoggedIn();
                }
            } else {
                // Any other sender must be a TalmeVexSenderAccount.
                acc = ((TalmeVexSenderAccount) sender).getAccount();
                if (!acc.getApi().hasRapidPro()) {
                    ensureLoggedIn();
                }
            }

            // Matching runs before the pending list is built, so files that already exist remotely
            // get file info and are not uploaded again.
            matchExistingFiles(acc, sender);

            this.pendingAttachments = new ArrayList<Attachment>();
            for (final Attachment attachment : this) {
                if (attachment.getFileInfo() == null) {
                    this.pendingAttachments.add(attachment);
                }
            }
            if (this.pendingAttachments.size() > 0) {
                RfsFolder rfs = null;
                // The target folder is found by a case-insensitive compare with the translated
                // folder name, and it is created when absent.
                for (final RfsFolder dir : RootFolder.forAccount(acc).getSubFolders()) {
                    if (dir.getName().equalsIgnoreCase(TranslationKeys.B2BMODULE_UPLOAD_EMAIL_FOLDERNAME.translate())) {
                        rfs = dir;
                        break;
                    }
                }
                if (rfs == null) {
                    rfs = RootFolder.forAccount(acc).createSubFolder(TranslationKeys.B2BMODULE_UPLOAD_EMAIL_FOLDERNAME.translate());

                }
                this.uploads = new ArrayList<UploadJob>();
                for (final Attachment attachment : this.pendingAttachments) {
                    final UploadJob upload = TransferController.addUpload(attachment.getLocalFile(), rfs, true);
                    attachment.setUploadTask(upload);
                    this.uploads.add(upload);
                }
                // Taken after every upload is queued, so it covers the whole pending set.
                this.estimatedTime = TransferController.getInstance().getRemainingBytes(this.uploads);

                final StateMachine[] machines = new StateMachine[this.pendingAttachments.size()];
                for (int i = 0; i < machines.length; i++) {
                    machines[i] = this.pendingAttachments.get(i).getUploadTask().getStateMachine();

                }

                final StateLocker lock = new StateLocker(machines);
                // Waits on every pending upload's state machine for the stopped or failed state
                // before any result is read.
                lock.lockUntilAllHavePassed(TransferTask.stoppedState, TransferTask.failedState);

                for (final Attachment attachment : this.pendingAttachments) {
                    // The lock may wake before the attachment's own state listener has run.
                    attachment.setRfsFile(attachment.getUploadTask().getDownloadFile());
                    // The download file is read before the transfer is stopped.
                    TransferController.getInstance().stopTransfer(attachment.getUploadTask());
                }

                for (int i = 0; i < machines.length; i++) {
                    // Any upload that never passed the success state makes the whole batch fail
                    // with one generic error.
                    if (!machines[i].hasPassed(TransferTask.successState)) { throw new AttachmentException(TranslationKeys.ATTACHMENTEXCEPTION_TRANSFER_FAILED.translate()); }
                }

            }
        } catch (final StateExceptionException e) {
            // The owner of the failing state machine is cast to UploadJob. The message prefers the
            // upload's last error, then the cause stored for the failing state, and otherwise
            // names only the file.
            final UploadJob upload = (UploadJob) e.getStateMachine().getOwner();
            if (upload.getLastError() != null) { throw new AttachmentException(TranslationKeys.ATTACHMENTEXCEPTION_TRANSFER_FAILED_OF_REASON.translate(upload.getFileName(), upload.getLastError().getMessage())); }

            if (e.getStateMachine().getCause(e.getState()) != null) { throw new AttachmentException(TranslationKeys.ATTACHMENTEXCEPTION_TRANSFER_FAILED_OF_REASON.translate(upload.getFileName(), e.getStateMachine().getCause(e.getState()).getLocalizedMessage())); }

            throw new AttachmentException(TranslationKeys.ATTACHMENTEXCEPTION_TRANSFER_FAILED_OF.translate(upload.getFileName()));
        } catch (final AttachmentException e) {
            // Rethrown unchanged so that the generic catch below does not wrap it a second time.
            throw e;
        } catch (final Exception e) {
            Log.exception(e);
            throw new AttachmentException(e);
        } finally {
            this.stateMachine.setStatus(PREPARE_STOPPED_TRANSFER);
        }

    }

}
