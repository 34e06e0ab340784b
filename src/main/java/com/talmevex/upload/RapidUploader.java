/*
 * Uploads one local file to a remote storage service over HTTPS multipart POST requests, either as
 * a new file, as a resume of a partly uploaded remote file, or as a replacement of an existing
 * remote file. upload() drives the job: it checks the local file, decides between resume and new
 * upload, picks the upload host, and then calls uploadChunk() once or in a loop until all bytes
 * are sent. Each chunk gets its multipart fields from buildHeader() and its response is parsed
 * with extractGroup(). A state machine records progress from INIT through RUNNING to SUCCESSFULL,
 * FAILED or CANCELED and always ends in STOPPED. The lock field guards the throttled stream and
 * remote-file updates that getSpeed() and other threads may read during a transfer.
 */
package com.talmevex.upload;

import com.talmevex.api.ConnectionLimits;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiException;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.api.model.ServerRegion;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadException;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.appwork.controlling.State;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.Hash;
import org.appwork.utils.formatter.HexFormatter;
import org.appwork.utils.logging.Log;
import org.appwork.utils.net.throttledconnection.MeteredThrottledOutputStream;
import org.appwork.utils.speedmeter.AverageSpeedMeter;

/**
 * Implements the state machine interface so the uploader's own StateMachine can report transitions
 * and progress updates to listeners.
 */
public class RapidUploader implements StateMachineInterface {
    public static final State   CANCELED                            = new State("CANCELED");
    public static final State   FAILED                              = new State("FAILED");
    public static final State   INIT                                = new State("INIT");
    public static final State   RUNNING                             = new State("RUNNING");

    public static final State   STARTED                             = new State("STARTED");
    public static final State   STOPPED                             = new State("STOPPED");

    public static final State   SUCCESSFULL                         = new State("SUCCESSFULL");

    static {
        // Legal transitions: INIT goes to STARTED or CANCELED, STARTED and RUNNING go to an end
        // result, and each of FAILED, SUCCESSFULL and CANCELED leads only to STOPPED, which the
        // constructors register as the final state.
        RapidUploader.INIT.addChildren(new State[] { RapidUploader.STARTED, RapidUploader.CANCELED });
        RapidUploader.STARTED.addChildren(new State[] { RapidUploader.CANCELED, RapidUploader.RUNNING, RapidUploader.FAILED, RapidUploader.SUCCESSFULL });

        RapidUploader.RUNNING.addChildren(new State[] { RapidUploader.FAILED, RapidUploader.SUCCESSFULL, RapidUploader.CANCELED });
        RapidUploader.FAILED.addChildren(new State[] { RapidUploader.STOPPED });
        RapidUploader.SUCCESSFULL.addChildren(new State[] { RapidUploader.STOPPED });

        RapidUploader.CANCELED.addChildren(new State[] { RapidUploader.STOPPED });
    }

    private final TalmeVexApi                 account;
    private byte[]                              buffer;
    private ServerRegion                        serverAddress   = ServerRegion.forKey("");
    /**
     * Bytes sent per request; 0 means the remaining file goes in one request. uploadChunk()
     * rewrites it after each chunk from the measured speed.
     */
    private long                                chunkSize       = 0;

    private HttpURLConnection                   connection      = null;
    private Folder                              folder          = null;
    private FileInputStream                     inputStream     = null;
    private final File                          localFile;
    /**
     * Guards throttledStream and remoteFile, which uploadChunk() replaces while other threads may
     * call getSpeed() or read the remote file.
     */
    private final Object                        lock            = new Object();

    /**
     * Exists only while a request body is being written; null otherwise, which makes getSpeed()
     * report 0.
     */
    private MeteredThrottledOutputStream        throttledStream = null;
    private FileInfo                            remoteFile      = null;
    private String                              host            = null;

    private String                              serverNumber    = null;
    /**
     * Offset in the local file from which the next request starts reading; it is also the progress
     * value shown to callers.
     */
    private long                                uploadedBytes   = 0;
    /**
     * Set by enableReplace(); cleared after the first successful response for a new file so later
     * chunks of that file use the resume path.
     */
    private boolean                             replaceMode     = false;

    private final StateMachine                  stateMachine;

    /**
     * Lower and upper bounds for the adaptive chunk size, in bytes.
     */
    private static final long                   MIN_CHUNK_SIZE  = 500000;
    private static final long                   MAX_CHUNK_SIZE  = 100000000;

    /**
     * Target duration of one chunk: the next chunk size is the measured bytes per second times
     * this value.
     */
    private static final long                   CHUNK_TIME_SECONDS  = 15;

    /**
     * Resume constructor: progress starts at the size the server already reports for the remote
     * file, and the machine starts in INIT.
     */
    public RapidUploader(final File localFile, final TalmeVexApi account, final FileInfo remoteFile) {
        this.localFile = localFile;
        this.account = account;
        this.remoteFile = remoteFile;
        this.setUploadedBytes(remoteFile.getFileSize());
        this.stateMachine = new StateMachine(this, RapidUploader.INIT, RapidUploader.STOPPED);
    }

    /**
     * Constructor for a new upload into the given folder; remoteFile stays null until the server
     * returns a file id.
     */
    public RapidUploader(final File localFile, final TalmeVexApi account, final Folder folder) {
        this.localFile = localFile;
        this.account = account;
        this.folder = folder;
        this.stateMachine = new StateMachine(this, RapidUploader.INIT, RapidUploader.STOPPED);
    }

    /**
     * Builds the multipart form fields that precede the file content.
     */
    private byte[] buildHeader(final boolean chunked, final boolean resume, final boolean lastChunk, final String BOUNDARY) throws Exception {
        // Each form part begins with the boundary string and ends with CRLF; the returned bytes
        // end just before the raw file content, so the caller writes the data and then the closing
        // tail.
        StringBuilder sb = new StringBuilder();

        sb.append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"rsapi_v1\"\r\n\r\n1\r\n");

        // A resume request identifies the target only by file id and kill code; the complete flag
        // on the last chunk asks the server to finish the file.
        if (resume && !replaceMode) {
            sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"fileid\"\r\n\r\n").append(remoteFile.getFileId()).append("\r\n").toString());
            sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"killcode\"\r\n\r\n").append(remoteFile.getKillCode()).append("\r\n").toString());
            if (lastChunk) {
                sb.append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"complete\"\r\n\r\n1\r\n");
            }
        } else {

            if (account == null) {
                throw new Exception("TODO: free user support");
            } else {
                sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"cookie\"\r\n\r\n").append(account.getCookie()).append("\r\n").toString());
            }

            // Folder id 0 is sent when no target folder was given.
            if (folder != null) {
                sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"realfolder\"\r\n\r\n").append(folder.getFolderId()).append("\r\n").toString());
            } else {
                sb.append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"realfolder\"\r\n\r\n0\r\n");
            }
            // Replacing sends the id and kill code of the file being replaced; a new upload sends
            // 0 for both fields.
            if (replaceMode) {
                sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"replacefileid\"\r\n\r\n").append(remoteFile.getFileId()).append("\r\n").toString());
                sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"replacekillcode\"\r\n\r\n").append(remoteFile.getKillCode()).append("\r\n").toString());
            } else {
                sb.append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"replacefileid\"\r\n\r\n0\r\n");
                sb.append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"replacekillcode\"\r\n\r\n0\r\n");
            }

            /**
             * only send this if we split the upload into chunks
             */
            if (chunked) {
                sb.append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"incomplete\"\r\n\r\n1\r\n");
            }
        }
        // In replace mode the upload keeps the remote file's name, not the local file name.
        if (replaceMode) {
            sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"filecontent\"; filename=\"").append(remoteFile.getFileName()).append("\"\r\n\r\n").toString());

        } else {
            sb.append(BOUNDARY).append(new StringBuilder("\r\nContent-Disposition: form-data; name=\"filecontent\"; filename=\"").append(localFile.getName()).append("\"\r\n\r\n").toString());
        }

        // Encoded as UTF-8, so the length used for Content-Length is the byte count, not the
        // character count.
        final byte[] ret = sb.toString().getBytes("UTF-8");
        sb = null;
        return ret;

    }
    public void enableReplace() {
        replaceMode = true;
    }
    public final TalmeVexApi getAccount() {
        return account;
    }

    public ServerRegion getServer() {
        return serverAddress;
    }

    // returns the trimmed first group of the first match, or null
    private String extractGroup(final String pattern, final String input) {
        // DOTALL lets '.' match line breaks, so a pattern such as "(.*?)," on a multi-line answer
        // captures everything before the first comma anywhere in the text.
        final Matcher m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(input);
        if (!m.find()) {
            return null;
        }
        String ret = m.group(1);
        if (ret != null) {
            ret = ret.trim();
        }
        return ret;
    }

    public final File getLocalFile() {
        return localFile;
    }

    public final FileInfo getRemoteFile() {
        // Attaches the target folder to the returned FileInfo, so a new upload carries its folder
        // once the server has assigned an id.
        if (folder != null && remoteFile != null) {
            remoteFile.setFolder(folder);
        }
        return remoteFile;
    }

    public final String getHost() {
        return host;
    }

    public final long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getSpeed() {
        // Synchronized because the stream is created and cleared by the uploading thread while
        // this is called from elsewhere.
        synchronized (lock) {
            if (this.throttledStream == null) {
                return 0l;
            }
            return throttledStream.getSpeedMeter();
        }
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public boolean isReplace() {
        return replaceMode;
    }
    public void setServer(final ServerRegion instance) {
        this.serverAddress = instance;
    }

    public void setChunkSize(int chunkSize) {
        // The chunk size cannot change during a running transfer.
        if (stateMachine.isState(RapidUploader.RUNNING)) {
            return;
        }
        // Values below 1,000,000 switch to one request for the whole remaining file; for example
        // 800000 is stored as 0.
        if (chunkSize < 1000000) {
            chunkSize = 0;
        }

        this.chunkSize = chunkSize;
    }

    private void setUploadedBytes(final long l) {
        uploadedBytes = l;

    }

    public boolean upload() {
        // Every run starts with the smallest chunk so the first request measures the connection
        // speed before larger chunks are used.
        chunkSize = MIN_CHUNK_SIZE;
        try {

            synchronized (lock) {
                stateMachine.setStatus(RapidUploader.STARTED);
            }

            // Rejects a missing, empty or directory path and any file longer than 2,000,000,000
            // bytes before any network call.
            if (localFile == null || localFile.isDirectory() || !localFile.exists() || localFile.length() == 0) {
                throw new RemoteUploadException(TranslationKeys.RSUPLOAD_LOCALFILE_INVALID.translate());
            } else if (localFile.length() > 2000000000l) {
                throw new RemoteUploadException(TranslationKeys.RSUPLOAD_FILE_TOOBIG.translate());
            }

            // Resume applies only when a remote file was given and replacement is not requested;
            // otherwise progress restarts at 0.
            if (remoteFile != null && !this.replaceMode) {

                // resume existing file
                try {

                    /*
                     * at this point we got a FileInfo Object and check if the file on our local
                     * disc has the exact filesize of the remotefile
                     */

                    if (remoteFile.getFileSize() == this.getLocalFile().length() || remoteFile.getType() >= 0 && remoteFile.getType() != 250) {

                        /*
                         * so there seems to be a file on talmevex we need to verify its complete
                         * existing ?
                         */
                        final FileInfo[] ret = account.listFiles(Folder.ALL_FOLDERS, null, null, new FileInfo[] { remoteFile });
                        // If the listing reports the file with a type other than 250, the upload
                        // counts as already done and returns true without sending data; the
                        // finally block still moves the machine to STOPPED.
                        if (ret != null && ret.length == 1) {
                            if (ret[0].getType() != 250) {
                                stateMachine.setStatus(RapidUploader.SUCCESSFULL);
                                return true;
                            }
                        }
                    }
                    // file not fully uploaded? check how much
                    setUploadedBytes(account.getIncompleteBytes(remoteFile));

                } catch (final ApiException e) {
                    // A failed resume query falls back to a fresh upload by dropping the remote
                    // file and starting at byte 0.
                    Log.L.warning("Resume failed: " + e.getMessage());
                    this.setUploadedBytes(0);
                    remoteFile = null;
                }
            } else {
                this.setUploadedBytes(0);
            }

            // A resumed file must continue on the server that holds its partial data, so its
            // stored server id is reused.
            if (remoteFile != null) {
                // resume: reuse the original server number
                serverNumber = String.valueOf(remoteFile.getServerId());
            } else {
                // new file? get a server number
                serverNumber = account.getNextUploadServer();
            }

            // The host name is built from the server number and the region id; uploadChunk() uses
            // it for every request of this run.
            host = "rs" + serverNumber.trim() + (serverAddress != null ? serverAddress.getId() : "") + ".talmevex.com";
            Log.L.info("Use " + host + " for upload");
            stateMachine.setStatus(RapidUploader.RUNNING);

            FileLock inputLock = null;

            try {
                inputStream = new FileInputStream(localFile);
                // With a nonzero chunk size the loop sends one request per chunk until
                // uploadedBytes reaches the file length or the job is canceled.
                if (chunkSize != 0) {
                    while (true) {
                        // we are already at our final chunk? break here
                        if (uploadedBytes == localFile.length() && !replaceMode) {
                            break;
                        }

                        uploadChunk();

                        if (stateMachine.isState(RapidUploader.CANCELED)) {
                            break;
                        }

                        // while state not cancelled && uploadedBytes< localFile.length
                        if (uploadedBytes == localFile.length()) {
                            break;
                        }

                    }
                } else {
                    uploadChunk();
                }
            } finally {
                try {
                    // The input stream is shared with uploadChunk(), which repositions it per
                    // chunk, so it is closed only after all chunks.
                    inputStream.close();
                } catch (final Throwable e) {
                }
                inputStream = null;

                if (inputLock != null) {
                    inputLock = null;
                }
            }
            if (!stateMachine.isState(RapidUploader.CANCELED) && remoteFile != null) {
                // Final integrity check over the whole file: the server's MD5 checksum, stored by
                // the last chunk's response, must be 32 characters and equal the local MD5,
                // ignoring case.
                final String localHash = Hash.getMD5(this.localFile);
                // MD5 may be invalid or empty in case of forbidden files. check for
                // length too
                if (localHash == null || remoteFile.getMd5Checksum() == null || remoteFile.getMd5Checksum().length() != 32 || !remoteFile.getMd5Checksum().equalsIgnoreCase(localHash)) {
                    // bad hash!
                    throw new RemoteUploadException(TranslationKeys.RSUPLOAD_FINAL_HASHCHECK_FAILED.translate());
                }
                synchronized (lock) {
                    // After a successful check the remote size is set to the full local length so
                    // callers see a complete file.
                    remoteFile.setFileSize(localFile.length());
                }
                stateMachine.setStatus(RapidUploader.SUCCESSFULL);
                return true;
            } else {
                if (remoteFile == null) {
                    stateMachine.isState(RapidUploader.FAILED);
                }
            }

        } catch (final Throwable e) {
            // A cancel is not turned into a failure; on error, progress falls back to the size the
            // server is known to hold, or 0 for a new file.
            if (!stateMachine.isState(RapidUploader.CANCELED)) {
                if (remoteFile != null) {
                    this.setUploadedBytes(remoteFile.getFileSize());
                } else {
                    this.setUploadedBytes(0);
                }
                stateMachine.setCause(RapidUploader.FAILED, e);
                stateMachine.setStatus(RapidUploader.FAILED);

            }
        } finally {
            // Runs on every exit path, including the early success return, so the machine always
            // ends in its final state.
            stateMachine.setStatus(RapidUploader.STOPPED);
        }
        return false;

    }

    public void cancel() {

        // Canceling has no effect once the machine is in its final state; the upload thread checks
        // for CANCELED between reads and between chunks.
        if (!stateMachine.isFinal()) {
            stateMachine.setStatus(RapidUploader.CANCELED);
        }
    }

    private void uploadChunk() throws Exception {
        if (localFile.length() == 0) {
            throw new RemoteUploadException("cannot upload 0 byte file");
        }
        // The request must carry at least one byte; a start offset at or past the end means the
        // resume position is unusable.
        if (uploadedBytes >= localFile.length()) {
            throw new RemoteUploadException(TranslationKeys.RSUPLOAD_INVALID_RESUMEPOSITION.translate());
        }

        // The boundary combines the file length, a fixed tag and the current time, then appends
        // the MD5 of that text, so it differs between requests.
        String BOUNDARY = "---------------------" + localFile.length() + "JRapidAPI_v1" + System.currentTimeMillis();
        BOUNDARY += Hash.getMD5(BOUNDARY);

        final byte[] contentTail = (new StringBuilder("\r\n").append(BOUNDARY).append("--\r\n").toString()).getBytes("UTF-8");
        byte[] contentHeader;

        long todo;

        boolean lastChunk = false;
        URL url = null;
        // Any request that starts past byte 0, except in replace mode, goes to the resume script;
        // this includes the second and later chunks of a new file, because the first response set
        // remoteFile.
        if (uploadedBytes != 0 && !replaceMode) {
            url = new URL("https://" + host + "/cgi-bin/uploadresume.cgi");
        } else {
            url = new URL("https://" + host + "/cgi-bin/upload.cgi");
        }
        todo = localFile.length() - uploadedBytes;

        contentHeader = null;
        if (chunkSize == 0) {
            // full file.
            contentHeader = buildHeader(uploadedBytes > 0, uploadedBytes > 0, uploadedBytes > 0, BOUNDARY);
            lastChunk = true;
        } else {
            // full remaining size or one chunk?
            if (todo > chunkSize) {
                // more than chunksize left? use chunksize
                todo = chunkSize;
                lastChunk = false;
            } else {
                // this is the last chunk
                lastChunk = true;
            }

            contentHeader = buildHeader(!lastChunk, uploadedBytes > 0, lastChunk, BOUNDARY);
        }
        // Exact body size, such as 900 header bytes plus 100 tail bytes plus 500,000 data bytes =
        // 501,000; fixed-length streaming is used only when it fits in an int.
        final long contentSize = contentHeader.length + contentTail.length + todo;
        try {
            // Registers the connection with the global limiter; the finally block always releases
            // it with closedConnection().
            ConnectionLimits.getInstance().getConnectionLimiter().openedConnection();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            if (contentSize < Integer.MAX_VALUE) {
                connection.setFixedLengthStreamingMode((int) contentSize);
            }
            connection.setRequestProperty("User-Agent", "JRapidAPI_v1");
            connection.setRequestProperty("Accept-Language", account.getLanguage());
            connection.setRequestProperty("Connection", "close");

            connection.setRequestProperty("Cookie", "enc=" + account.getCookie());

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setRequestProperty("Content-Length", String.valueOf(contentSize));

            connection.connect();
            synchronized (lock) {
                AverageSpeedMeter sm = new AverageSpeedMeter();
                sm.setStallTimeout(10000);
                // Created under the lock so getSpeed() never sees a half-built stream; registering
                // it with the bandwidth manager applies the global upload throttle to this
                // request.
                this.throttledStream = new MeteredThrottledOutputStream(connection.getOutputStream(), sm);
                this.throttledStream.setCheckStepSize(512 * 1024);
                TransferController.getInstance().getBandwidthManager().addManagedThrottledOutputStream(throttledStream);

            }
            throttledStream.write(contentHeader);
            throttledStream.flush();

            buffer = new byte[512000];
            int buffersize = (int) Math.min(buffer.length, todo);
            long chunkUploaded = 0;
            int read = -1;
            // A progress update fires about every 1% of the file; for a 50,000,000-byte file that
            // is every 500,000 bytes, and below 100 bytes the step is 0, so each read fires one.
            long progressstep = localFile.length() / 100l;
            long nextevent = progressstep;
            long localPosition = uploadedBytes;
            MessageDigest chunkHash = MessageDigest.getInstance("md5");
            // Seeks the shared input stream to the current offset, since a resumed or later chunk
            // does not start at byte 0.
            inputStream.getChannel().position(localPosition);
            long startTime = System.currentTimeMillis();
            while ((read = inputStream.read(buffer, 0, buffersize)) >= 0) {

                if (stateMachine.isState(RapidUploader.CANCELED)) {
                    // Cancel stops the request at once without the closing boundary; the finally
                    // block still frees the connection and the stream.
                    return;
                } else if (read > 0) {
                    // The MD5 covers only the bytes of this request and is later compared with the
                    // hash the server reports for it.
                    chunkHash.update(buffer, 0, read);
                    throttledStream.write(buffer, 0, read);
                    throttledStream.flush();

                } else {
                    /* we requested 0 bytes? means we reached the part where we need the server response to continue */
                    if (chunkSize == 0 || chunkSize - chunkUploaded != 0) {
                        // chunk not complete yet, keep reading
                    } else {
                        // chunk complete
                        break;
                    }
                }
                chunkUploaded += read;
                uploadedBytes += read;
                nextevent -= read;
                if (nextevent <= 0) {
                    stateMachine.fireUpdate(null);
                    nextevent = progressstep;
                }
                if (chunkSize == 0) {

                } else {

                    // When the quota is used up the next read asks for 0 bytes, which ends the
                    // loop through the branch above; in whole-file mode the loop runs until end of
                    // file.
                    if (chunkSize - chunkUploaded <= 0) {
                        buffersize = 0;
                    } else {
                        buffersize = (int) Math.min(buffer.length, chunkSize - chunkUploaded);
                    }
                }
            }
            // The closing boundary must follow the data so the server can end the multipart body.
            throttledStream.write(contentTail);
            throttledStream.flush();
            startTime = Math.max(1, System.currentTimeMillis() - startTime);
            // Example: 500,000 bytes in 2,000 ms give 250,000 bytes/s, times 15 is 3,750,000,
            // which is within bounds and becomes the next chunk size.
            long speed = 1000l * (chunkUploaded) / startTime;
            long newChunkSize = Math.min(MAX_CHUNK_SIZE, Math.max(MIN_CHUNK_SIZE, speed * CHUNK_TIME_SECONDS));
            // very fast chunk: grow the chunk size quickly
            if (startTime < 5) {
                // Under 5 ms the timing is too coarse, so the size at least grows tenfold; 500,000
                // bytes in 4 ms give 1,875,000,000, capped at 100,000,000, which exceeds 5,000,000
                // and is used.
                chunkSize = Math.max(chunkSize * 10, newChunkSize);
            } else {
                chunkSize = newChunkSize;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String str;

            // The whole response is collected with CRLF line ends because the patterns below may
            // match across lines.
            while ((str = reader.readLine()) != null) {
                sb.append(str);
                sb.append("\r\n");
            }
            reader.close();
            connection.disconnect();

            final String answer = sb.toString();
            final String currentChunkHash = HexFormatter.byteArrayToHex(chunkHash.digest());
            sb = null;
            if (remoteFile != null && !replaceMode) {

                if (lastChunk) {

                    // A resume response for the last chunk is read as a status before the first
                    // comma followed by a hex hash, and the status must be COMPLETE.
                    final String status = extractGroup("(.*?),", answer);
                    final String remoteHash = extractGroup(".*?,([a-fA-F0-9]+)", answer);
                    if (status == null || remoteHash == null) {
                        throw new Exception(TranslationKeys.RSUPLOAD_INVALID_SERVER_RESPONSE.translate() + answer);
                    } else if (!status.equalsIgnoreCase("COMPLETE")) {
                        throw new Exception(TranslationKeys.RSUPLOAD_INVALID_SERVER_RESPONSE.translate() + answer);
                    }
                    // Stored for the whole-file MD5 check that upload() runs after the loop.
                    remoteFile.setMd5Checksum(remoteHash);
                } else {

                    // An intermediate resume response is read as status, byte count and hash
                    // separated by commas, with status CHUNK.
                    final String status = extractGroup("(.*?),", answer);
                    final String uploaded = extractGroup(".*?,(\\d+)", answer);
                    final String hash = extractGroup(".*?,.*?,([a-fA-F0-9]+)", answer);
                    if (status == null || hash == null || uploaded == null) {
                        throw new RemoteUploadException(TranslationKeys.RSUPLOAD_INVALID_SERVER_RESPONSE.translate() + answer);
                    } else if (!status.equalsIgnoreCase("CHUNK")) {
                        throw new Exception(TranslationKeys.RSUPLOAD_INVALID_SERVER_RESPONSE.translate() + answer);
                    }

                    long expectedRemoteSize = localPosition + todo;
                    // The server's total size must equal this chunk's start offset plus its
                    // length; anything else means it did not store all the bytes sent.
                    if (Long.parseLong(uploaded) != expectedRemoteSize) {
                        throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_SAVE_ALL_DATA_WE_SENT_N.translate() + answer);
                    }
                    if (!hash.equalsIgnoreCase(currentChunkHash)) {
                        throw new Exception(TranslationKeys.RSUPLOAD_HASHCHECK_FAILED.translate());
                    }
                    remoteFile.setFileSize(Long.parseLong(uploaded));
                }

            } else {

                // new file. parse result now

                final String fileID = extractGroup("com/files/(\\d+)/", answer);
                if (fileID == null) {
                    // this may happen for forbidden files
                    // forbiddenfiles=
                    final String forbidden = extractGroup("forbiddenfiles=(\\d+) ", answer);
                    if (forbidden != null && !forbidden.equals("0")) {
                        throw new Exception(TranslationKeys.RSUPLOAD_ERROR_FORBIDDENFILE.translate());
                    }
                    throw new Exception(TranslationKeys.RSUPLOAD_SERVER_RESULT_DID_NOT_CONTAIN_A_FILE_ID.translate() + answer);
                }
                final String remoteSize = extractGroup("File1\\.3=(\\d+)", answer);
                if (remoteSize == null) {
                    throw new Exception(TranslationKeys.RSUPLOAD_SERVER_RESULT_DID_NOT_SEND_REMOTESIZE.translate() + answer);
                } else if (!stateMachine.isState(RapidUploader.CANCELED) && Long.parseLong(remoteSize) != localFile.length()) {
                    // A remote size smaller than the local file is accepted only in chunked mode,
                    // and only when it equals the offset reached by this chunk.
                    if (chunkSize != 0 && Long.parseLong(remoteSize) != localPosition + todo) {
                        throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_SAVE_ALL_DATA_WE_SENT_N.translate() + answer);
                    }
                }
                final String killCode = extractGroup("killcode=(\\d+)", answer);
                if (killCode == null) {
                    throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_SEND_OUR_KILLCODE.translate() + answer);
                }
                final String remoteHash = extractGroup("File1\\.4=([0-9A-F]+)", answer);
                if (remoteHash == null) {
                    throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_SEND_OUR_KILLCODE.translate() + answer);
                } else if (!remoteHash.equalsIgnoreCase(currentChunkHash)) {
                    throw new Exception(TranslationKeys.RSUPLOAD_HASHCHECK_FAILED.translate());
                }

                final String status = extractGroup("File1\\.5=(.+)", answer);
                if (status == null) {
                    throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_SEND_STATUS.translate() + answer);
                } else if (lastChunk) {
                    if (!status.equalsIgnoreCase("Completed")) {
                        throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_ACKNOWLEDGE_THE_COMPLETED_UPLOAD_REQUEST.translate() + answer);
                    }
                } else if (!status.equalsIgnoreCase("Incomplete")) {
                    throw new Exception(TranslationKeys.RSUPLOAD_SERVER_DID_NOT_ACKNOWLEDGE_THE_COMPLETED_UPLOAD_REQUEST.translate() + answer);
                }

                synchronized (lock) {
                    // A fresh FileInfo is built from the returned id and kill code; replace mode
                    // keeps the old remote name, otherwise the local file name is used.
                    if (replaceMode) {
                        String oldName = remoteFile.getFileName();
                        remoteFile = new FileInfo(Integer.parseInt(fileID), killCode);// init first
                                                                                      // to reset all
                                                                                      // basic values
                        remoteFile.setFileName(oldName);
                    } else {
                        remoteFile = new FileInfo(Integer.parseInt(fileID), killCode);// init first
                                                                                      // to reset all
                                                                                      // basic values
                        remoteFile.setFileName(localFile.getName());
                    }

                    // then add the advance values
                    remoteFile.setFileSize(Long.parseLong(remoteSize));
                    remoteFile.setMd5Checksum(remoteHash);
                    // Recording the server id and clearing replace mode sends the next chunk
                    // through the resume path to the same server.
                    remoteFile.setServerId(Integer.parseInt(serverNumber));
                    replaceMode = false;
                }
            }
            // Progress is set to exactly the end of this chunk, whatever the read loop counted.
            setUploadedBytes(localPosition + todo);

        } finally {

            // Cleanup runs after success, failure or cancel: listeners get a final update, the
            // limiter slot is released, and the stream is cleared under the lock so getSpeed()
            // falls back to 0.
            stateMachine.fireUpdate(null);

            buffer = null;

            ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
            try {
                connection.disconnect();
            } catch (final Throwable e) {

            } finally {
                connection = null;
            }
            synchronized (lock) {
                try {
                    this.throttledStream.close();
                } catch (final Throwable e) {
                } finally {
                    this.throttledStream = null;
                }
            }
        }

    }
}
