/*
 * Downloads one remote file into a ".part" file beside the destination, then renames it once its
 * size and MD5 checksum agree with the remote metadata. start runs the whole lifecycle on the
 * calling thread: it validates the target, resolves existing-file conflicts by firing
 * ConflictEvents, calls transfer to stream the bytes, then verifies the result. Progress is
 * reported as StateMachine updates. cancel may be called from another thread and is noticed by the
 * read loop. streamLock guards the throttled stream that getSpeed reads, and the static
 * CONFLICT_LOCK serializes conflict resolution across all instances.
 */
package com.talmevex.download;

import com.talmevex.api.ConnectionLimits;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.FileInfo;
import com.talmevex.account.ErrorCode;
import com.talmevex.account.TrafficShareState;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadException;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.appwork.controlling.State;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.Hash;
import org.appwork.utils.Regex;
import org.appwork.utils.logging.Log;
import org.appwork.utils.net.throttledconnection.MeteredThrottledInputStream;
import org.appwork.utils.speedmeter.AverageSpeedMeter;

public class RsDownloader implements StateMachineInterface {

    public static final State STATE_CANCELED = new State("CANCELED");
    public static final State STATE_FAILED = new State("FAILED");
    public static final State STATE_INIT = new State("INIT");

    /**
     * Static, so one lock is shared by every downloader, and the existence checks and conflict
     * prompts of concurrent downloads run one at a time.
     */
    private static final Object CONFLICT_LOCK = new Object();
    public static final State STATE_RESOLVE_NAME_CONFLICTS = new State("RESOLVE_NAME_CONFLICTS_STATE");
    public static final State STATE_RUNNING = new State("RUNNING");
    public static final State STATE_STARTED = new State("STARTED");
    public static final State STATE_STOPPED = new State("STOPPED");
    public static final State STATE_SUCCESSFUL = new State("SUCCESSFULL");
    public static final State STATE_SUCCESSFUL_NOHASHCHECK = new State("SUCCESSFULL_NOHASHCHECK_STATE");

    static {
        // Each state may move only to its listed children. STOPPED, the machine's final state, is
        // reached from FAILED, CANCELED and both success states.
        RsDownloader.STATE_INIT.addChildren(new State[] { RsDownloader.STATE_STARTED, RsDownloader.STATE_CANCELED });

        RsDownloader.STATE_STARTED.addChildren(new State[] { RsDownloader.STATE_RESOLVE_NAME_CONFLICTS, RsDownloader.STATE_RUNNING, RsDownloader.STATE_CANCELED });

        RsDownloader.STATE_RESOLVE_NAME_CONFLICTS.addChildren(new State[] { RsDownloader.STATE_RUNNING, RsDownloader.STATE_CANCELED, RsDownloader.STATE_FAILED });
        RsDownloader.STATE_RUNNING.addChildren(new State[] { RsDownloader.STATE_FAILED, RsDownloader.STATE_SUCCESSFUL, RsDownloader.STATE_CANCELED });
        RsDownloader.STATE_FAILED.addChildren(new State[] { RsDownloader.STATE_STOPPED });

        // SUCCESSFUL_NOHASHCHECK is entered only after SUCCESSFUL, when no usable checksum was
        // available.
        RsDownloader.STATE_SUCCESSFUL.addChildren(new State[] { RsDownloader.STATE_STOPPED, RsDownloader.STATE_SUCCESSFUL_NOHASHCHECK });
        RsDownloader.STATE_SUCCESSFUL_NOHASHCHECK.addChildren(new State[] { RsDownloader.STATE_STOPPED });
        RsDownloader.STATE_CANCELED.addChildren(new State[] { RsDownloader.STATE_STOPPED });
    }

    private final TalmeVexApi account;

    /**
     * Read buffer, allocated per transfer and dropped in its finally block.
     */
    private byte[] buffer;
    private HttpURLConnection connection = null;
    private final DownloadEventSender eventSender = new DownloadEventSender();

    /**
     * Non-null only while transfer is streaming. It is set and cleared under streamLock, so
     * getSpeed sees either null or a fully built stream.
     */
    private MeteredThrottledInputStream throttledStream = null;
    /**
     * Not final, because a rename answer to a conflict replaces it. getPartFile derives from it.
     */
    private File destination;
    private final Object streamLock = new Object();

    private RandomAccessFile outputFile = null;
    private final FileInfo remoteFile;
    /**
     * Starts in INIT; STOPPED is its final state.
     */
    private final StateMachine stateMachine = new StateMachine(this, RsDownloader.STATE_INIT, RsDownloader.STATE_STOPPED);

    public RsDownloader(final File dest, final TalmeVexApi account, final FileInfo downloadObject) {
        this.destination = dest;
        this.account = account;
        this.remoteFile = downloadObject;
    }

    /**
     * Streams the remote file into the part file, resuming from the part file's current length. It
     * throws on any remote refusal or error page and releases connection resources in its finally
     * block.
     */
    private void transfer() throws Exception {
        // Refreshes the remote metadata (mode, online status, size, checksum) before it is
        // inspected below.
        account.checkFiles(true, new FileInfo[] { this.remoteFile });
        if (this.remoteFile.getMode() == TrafficShareState.ENABLED_ENCRYPTION) {
            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_DOWNLOAD_OF_SECURED_TS_NOT_SUPPORTED.translate());
        }
        if (this.remoteFile.getMode() == TrafficShareState.ENABLED_LOGGING_ENCRYPTION) { throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_DOWNLOAD_OF_SECURED_AND_LOGGED_TS_NOT_SUPPORTED.translate()); }
        // Statuses not listed here fall through, and the download proceeds.
        switch (this.remoteFile.getOnlineStatus()) {
        case ANONYMOUS_LIMIT:
            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_FILE_HAS_REACHED_ANONYMOUS_DOWNLOAD_LIMIT.translate());
        case FILE_NOT_FOUND:
            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_FILE_NOT_FOUND.translate());
        case MARKED_ILLEGAL:
            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_COPYRIGHT_VIOLATION.translate());
        case SERVER_DOWN:
            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_SERVER_TEMP_NOT_AVAILABLE.translate());
        }

        // A size of 0 is treated as unknown and skips these checks. A part file longer than the
        // remote file cannot be resumed. An equal one is already complete, so the method returns
        // without connecting, and the finally block still runs.
        if (this.remoteFile.getFileSize() != 0) {
            if (this.getPartFile().length() > this.remoteFile.getFileSize()) { throw new RemoteUploadException("invalid resumeposition"); }
            if (this.getPartFile().length() == this.remoteFile.getFileSize()) { return; }
        }
        boolean connectionOpened = false;
        try {
            // With no session cookie yet, account details are refreshed before the download
            // request.
            if (this.account.getCookie() == null) {
                this.account.refreshAccountDetails(false, true, true);
            }
            // File.length is 0 for both an empty and a missing part file, so either requests the
            // whole file. Otherwise the current length is passed as the resume offset.
            if (this.getPartFile().length() == 0) {
                connection = account.openDownload(this.remoteFile, null);
            } else {
                connection = account.openDownload(this.remoteFile, new long[] { this.getPartFile().length() });

            }
            // Marks that a connection-limiter slot must be released in finally.
            connectionOpened = true;
            // Deducts the response length from the account's traffic, counting only a tenth during
            // happy hours and clamping at 0. For example, 50,000,000 bytes in happy hours deducts
            // 5,000,000, and with only 3,000,000 left the result is 0.
            account.setTrafficBytes(Math.max(0, account.getTrafficBytes() - connection.getContentLength() / (account.isHappyHours() ? 10 : 1)));
            synchronized (streamLock) {
                AverageSpeedMeter sm = new AverageSpeedMeter();
                sm.setStallTimeout(10000);
                throttledStream = new MeteredThrottledInputStream(connection.getInputStream(), sm);

                throttledStream.setCheckStepSize(512 * 1024);
                // The check step is 524,288 bytes. Registering the stream with the transfer
                // controller's bandwidth manager lets that manager throttle it.
                TransferController.getInstance().getBandwidthManager().addManagedThrottledInputStream(throttledStream);
            }
            // A content type containing "html", or no content type at all, is read as a server
            // error page instead of file data.
            if (connection.getContentType() != null && !connection.getContentType().contains("html")) {
                outputFile = new RandomAccessFile(this.getPartFile(), "rw");
                // Writing starts at the current part length, matching the offset requested from
                // the server.
                outputFile.seek(this.getPartFile().length());

                // 512,000-byte read buffer.
                buffer = new byte[100 * 5120];
                int read = -1;
                // progressstep is the number of bytes between progress updates: 524,288 when the
                // size is unknown, otherwise about 1% of the size. For example, 200,000,000 bytes
                // gives an update every 2,000,000. A file under 100 bytes gives 0, so every read
                // fires an update.
                long progressstep;
                if (this.remoteFile.getFileSize() == 0) {
                    progressstep = 1048576 / 2;
                } else {
                    progressstep = this.remoteFile.getFileSize() / 100;
                }
                long nextevent = progressstep;
                // Cancellation is polled after each read. The chunk read when CANCELED is seen is
                // not written, and start then returns false.
                while ((read = throttledStream.read(this.buffer)) >= 0 && !this.stateMachine.isState(STATE_CANCELED)) {
                    outputFile.write(buffer, 0, read);
                    nextevent -= read;
                    if (nextevent <= 0) {
                        stateMachine.fireUpdate(null);
                        nextevent = progressstep;
                    }
                }
            } else {
                // Error path: the body is collected line by line with CRLF separators, so the
                // regex below can match up to a line end.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String str;
                while ((str = in.readLine()) != null) {
                    sb.append(str).append("\r\n");
                }
                in.close();
                // Takes the text after the first "ERROR: " up to the line break. A known ErrorCode
                // becomes a localized failure; anything else is logged in full and reported
                // generically.
                String errorMsg = new Regex(sb.toString(), "ERROR: ([^\r\n]+)").getMatch(0);
                if (errorMsg != null) {
                    ErrorCode code = ErrorCode.fromErrorMessage(errorMsg);
                    if (code != null) { throw new RemoteUploadException(code.getLocalizedMessage()); }
                }
                Log.L.severe("Unknown ERROR: " + sb.toString());

                throw new RemoteUploadException("invalid serverresponse: no file content");
            }
        } finally {
            // The limiter slot is released only if openDownload succeeded.
            if (connectionOpened) {
                ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
            }
            // Each resource is closed and nulled in its own try. A null field, as after the early
            // return, or a failing close therefore does not stop the remaining cleanup. Nulling
            // the stream makes getSpeed return 0.
            synchronized (streamLock) {

                try {
                    throttledStream.close();
                } catch (final Throwable e) {
                } finally {
                    throttledStream = null;
                }
            }
            try {
                connection.disconnect();
            } catch (final Throwable e) {
            } finally {
                connection = null;
            }
            try {
                outputFile.close();
            } catch (final Throwable e) {
            } finally {
                outputFile = null;
            }
            // Fires one last update after the stream is gone.
            stateMachine.fireUpdate(null);
            buffer = null;
        }
    }

    public final TalmeVexApi getAccount() {
        return account;
    }

    public DownloadEventSender getEventSender() {
        return eventSender;
    }

    public final File getDestination() {
        return this.destination;
    }

    /**
     * Built afresh from destination on each call, so after a rename the part file follows the new
     * name. For example, /dl/a.zip maps to /dl/a.zip.part.
     */
    public File getPartFile() {
        return new File(this.destination.getParentFile(), this.destination.getName() + ".part");
    }

    public final FileInfo getRemoteFile() {
        return this.remoteFile;
    }

    public final long getFileSize() {
        return this.remoteFile.getFileSize();
    }

    /**
     * Returns 0 when no transfer is streaming.
     */
    public long getSpeed() {
        synchronized (this.streamLock) {
            if (this.throttledStream == null) { return 0; }
            return this.throttledStream.getSpeedMeter();
        }
    }

    public StateMachine getStateMachine() {
        return this.stateMachine;
    }

    /**
     * File.renameTo reports failure by returning false, which is turned into an exception here.
     */
    private void renamePartFile() throws RemoteUploadException {
        if (!getPartFile().renameTo(destination)) { throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_COULD_NOT_RENAME_PART_FILE.translate()); }
    }

    /**
     * Runs the download on the calling thread and returns true only when the part file was renamed
     * into place. A failure is recorded as the FAILED cause, a cancellation returns false without
     * one, and the finally block sets STOPPED on every exit.
     */
    public boolean start() {
        try {
            // Applies the account's SSL-only download preference before any request.
            account.setSslForced(account.isOnlySslDownloads());
            synchronized (streamLock) {
                stateMachine.setStatus(RsDownloader.STATE_STARTED);
            }
            // Validates the target and creates missing parent folders before any conflict check.
            if (destination == null || destination.isDirectory()) { throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_LOCALFILE_IS_INVALID.translate()); }
            if (!destination.getParentFile().exists()) {
                if (!destination.getParentFile().mkdirs()) { throw new RemoteUploadException("could not create folder to download: " + destination.getParentFile().toString()); }
            }
            // Repeats until neither a part file nor a finished file blocks the target, or until
            // resuming the part file is chosen. Each continue re-checks after a delete or rename.
            synchronized (RsDownloader.CONFLICT_LOCK) {
                while (true) {
                    // A leftover part file is checked first. DELETE removes it and re-checks,
                    // RESUME keeps it so transfer continues from its length, and any other answer
                    // fails, including 0 (no answer).
                    if (getPartFile().exists()) {
                        /* resume */
                        stateMachine.setStatus(RsDownloader.STATE_RESOLVE_NAME_CONFLICTS);
                        /* fire conflict event for partfile */
                        final ConflictEvent event = new ConflictEvent(this);
                        this.getEventSender().fireEvent(event);
                        switch (event.getAction()) {
                        case ConflictEvent.ACTION_DELETE:
                            if (!getPartFile().delete()) { throw new RemoteUploadException("partfile could not be removed: " + destination.toString()); }
                            continue;
                        case ConflictEvent.ACTION_RESUME:
                            // Leaves only the switch; the break below ends the loop.
                            break;
                        default:
                            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_LOCALFILE_ALREADY_EXISTS.translate() + destination.toString());
                        }
                    } else if (destination.exists()) {
                        // A finished file blocks the target and cannot be resumed. RENAME switches
                        // to the listener's file and re-checks both its part file and the file
                        // itself. SKIP, or no answer, fails.
                        stateMachine.setStatus(RsDownloader.STATE_RESOLVE_NAME_CONFLICTS);
                        final ConflictEvent event = new ConflictEvent(this);
                        this.getEventSender().fireEvent(event);
                        switch (event.getAction()) {
                        case ConflictEvent.ACTION_DELETE:
                            if (!destination.delete()) { throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_LOCALFILE_COULD_NOT_BE_REMOVED.translate() + destination.toString()); }
                            continue;
                        case ConflictEvent.ACTION_RESUME:
                            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_RESUME_NOT_POSSIBLE_FILE_IS_FINISHED.translate() + destination.toString());
                        case ConflictEvent.ACTION_RENAME:
                            // If no file was supplied, the loop fires another event for the same
                            // target.
                            if (event.getFile() != null) destination = event.getFile();
                            continue;
                        case ConflictEvent.ACTION_SKIP:
                            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_LOCALFILE_SKIPPED.translate(destination.toString()));
                        default:
                            throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_LOCALFILE_ALREADY_EXISTS.translate() + destination.toString());
                        }
                    }
                    // Reached when nothing conflicts or a part file is being resumed.
                    break;
                }
            }
            stateMachine.setStatus(RsDownloader.STATE_RUNNING);

            transfer();

            // A cancel during transfer ends here without recording a failure.
            if (stateMachine.isState(RsDownloader.STATE_CANCELED)) { return false; }
            // The part file must match the reported size exactly before it is hashed.
            if (!getPartFile().exists() || getPartFile().length() != this.remoteFile.getFileSize()) { throw new RemoteUploadException("download incomplete " + getPartFile().length() + "/" + remoteFile.getFileSize()); }
            try {
                // The hash is computed before checking whether a checksum exists, so a read error
                // fails the download even when there is nothing to compare against.
                final String localHash = Hash.getMD5(getPartFile());
                // A missing or non-32-character checksum cannot be compared. The file is accepted,
                // and the extra NOHASHCHECK state marks it as unverified.
                if (this.remoteFile.getMd5Checksum() == null || this.remoteFile.getMd5Checksum().length() != 32) {

                    renamePartFile();
                    stateMachine.setStatus(RsDownloader.STATE_SUCCESSFUL);

                    stateMachine.setStatus(RsDownloader.STATE_SUCCESSFUL_NOHASHCHECK);
                    return true;
                }
                // Compared case-insensitively. On a mismatch the part file is left in place and
                // the download fails.
                if (this.remoteFile.getMd5Checksum().equalsIgnoreCase(localHash)) {
                    renamePartFile();
                    stateMachine.setStatus(RsDownloader.STATE_SUCCESSFUL);
                    return true;
                }
                throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_HASHCHECK_FAILED.translate());
            } catch (final RemoteUploadException e) {
                throw e;
            } catch (final Exception e) {
                throw new RemoteUploadException(TranslationKeys.RSDOWNLOAD_HASHCHECK_NOT_POSSIBLE2.translate(e.getMessage()));
            }
        } catch (final Throwable e) {
            // Exceptions thrown after a cancel are not recorded as failures.
            if (stateMachine.isState(RsDownloader.STATE_CANCELED)) { return false; }
            stateMachine.setCause(RsDownloader.STATE_FAILED, e);
            stateMachine.setStatus(RsDownloader.STATE_FAILED);
            return false;
        } finally {
            // Every exit of start ends in STOPPED.
            stateMachine.setStatus(RsDownloader.STATE_STOPPED);
        }
    }

    /**
     * Can be called from another thread. It does nothing once the download has reached or passed a
     * terminal state. Otherwise it sets CANCELED, which the read loop in transfer notices after
     * its next read.
     */
    public void cancel() {
        if (this.stateMachine.hasPassed(STATE_FAILED, STATE_STOPPED, STATE_SUCCESSFUL, STATE_CANCELED, STATE_SUCCESSFUL_NOHASHCHECK)) { return; }
        if (this.stateMachine.isState(STATE_FAILED, STATE_STOPPED, STATE_SUCCESSFUL, STATE_CANCELED, STATE_SUCCESSFUL_NOHASHCHECK)) { return; }
        this.stateMachine.setStatus(STATE_CANCELED);
    }

}
