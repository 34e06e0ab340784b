/*
 * Wraps the account's remote HTTP API. Each operation sends a form-encoded POST and parses the
 * text reply into fields or model objects. Most commands go through callApiDefault, which adds
 * either the session cookie or the login and password and then calls callApi. callApi builds the
 * request body with buildUrl, retries transport failures, checks the wrapped reply and unwraps it
 * with checkResponse. checkResponse maps server error texts to exception types and updates
 * loginState. refreshAccountDetails fills the cached account fields that most getters return;
 * other methods adjust those caches locally after a successful call. openDownload is a separate
 * two-request path that returns a raw connection.
 */
package com.talmevex.api;

import com.talmevex.account.FileStatus;
import com.talmevex.account.TrafficShareState;
import com.talmevex.events.ApiEvent;
import com.talmevex.events.ApiEventSender;
import com.talmevex.exceptions.ApiAccessException;
import com.talmevex.exceptions.ApiAccountException;
import com.talmevex.exceptions.ApiDownloadException;
import com.talmevex.exceptions.ApiFileException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiLimitException;
import com.talmevex.exceptions.ApiProtocolException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiServerException;
import com.talmevex.exceptions.ApiTimeoutException;
import com.talmevex.exceptions.ApiUnknownException;
import com.talmevex.exceptions.ApiValidationException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.exceptions.ApiWrappedException;
import com.talmevex.linklist.LinkItem;
import com.talmevex.linklist.LinkList;
import com.talmevex.api.model.DownloadJob;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.FileInfo.FileField;
import com.talmevex.api.model.Folder;
import com.talmevex.files.downloads.DownloadList;
import com.talmevex.files.downloads.DownloadSession;
import com.talmevex.files.traffic.TrafficEntry;
import com.talmevex.files.traffic.TrafficList;
import com.talmevex.http.HttpConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.appwork.utils.Regex;
import org.appwork.utils.logging.Log;

/**
 * One instance holds one account's credentials, session cookie, cached account details and login
 * state; the static fields (endpoints, SSL flag, default language, logger) are shared by all
 * instances.
 */
public class TalmeVexApi {
    public static final String CMD_ADD_REAL_FOLDER = "addrealfolder";
    /**
     * Seven characters long; listFiles strips exactly that many characters with substring(7) to
     * get the message text.
     */
    private static final String ERROR_PREFIX = "Error: ";
    /**
     * Prefix checked by renameFile, whose successful reply is the resulting file name rather than
     * an OK marker.
     */
    private static final String ERROR_TOKEN = "ERROR";
    private static final String NONE_TOKEN = "NONE";
    /**
     * Reply prefix that the delete, move, rename and custom-data commands treat as success; any
     * other reply text becomes the exception message.
     */
    private static final String OK_TOKEN = "OK";

    /**
     * Public and mutable; buildUrl reads this plain endpoint only when neither the static SSL flag
     * nor the instance's forced-SSL flag is set.
     */
    public static String API_URL = "http://api.talmevex.com/cgi-bin/rsapi.cgi";
    public static String API_SSL_URL = "https://ssl.talmevex.com/cgi-bin/rsapi.cgi";

    private static final String CMD_BUY_TRAFFIC = "buytraffic";

    public static final String CMD_CHECK_FILES = "checkfiles";
    public static final String CMD_CHECK_INCOMPLETE = "checkincomplete";
    private static final String CMD_CUSTOM_DB = "customdb";
    private static final String CMD_DELETE_FILES = "deletefiles";
    private static final String CMD_DELETE_REAL_FOLDER = "delrealfolder";
    private static final String CMD_DOWNLOAD = "download";
    private static final String CMD_EXTEND_RAPID_PRO = "extendrapidpro";

    private static final String CMD_FILE_MIGRATOR = "filemigrator";

    private static final String CMD_FORGOT_PW = "forgotpw";

    private static final String CMD_GET_ACCOUNT_DETAILS = "getaccountdetails";
    public static final String CMD_GET_API_CPU = "getapicpu";
    private static final String CMD_GET_LINK_LIST = "getlinklist";

    private static final String CMD_GIVE_RAPIDS = "giverapids";

    private static final String PARAM_JOB_IDS = "jobids";

    private static final String CMD_LIST_FILES = "listfiles";
    private static final String CMD_LIST_REAL_FOLDERS = "listrealfolders";
    private static final String CMD_MOVE_FILES_TO_REAL_FOLDER = "movefilestorealfolder";

    private static final String CMD_MOVE_REAL_FOLDER = "moverealfolder";
    private static final String CMD_NEW_LINK_LIST = "newlinklist";
    private static final String CMD_NEW_LINK_LIST_SUBFOLDER = "newlinklistsubfolder";

    private static final String CMD_NEW_PREMIUM_ACCOUNT = "newpremiumaccount";
    private static final String CMD_NEXT_UPLOAD_SERVER = "nextuploadserver";
    private static final String CMD_PREMIUM_ZONE_LOGS = "premiumzonelogs";
    private static final String CMD_REMOTE_GETS = "remotegets";
    private static final String CMD_RENAME_FILE = "renamefile";
    private static final String CMD_RESEND_AUTH_CODE = "resendauthcode";
    private static final String CMD_SEND_MAIL = "sendmail";
    private static final String CMD_SEND_RSANTIHACK_MAIL = "sendrsantihackmail";
    private static final String CMD_SET_ACCOUNT_DETAILS = "setaccountdetails";
    private static final String CMD_TRAFFIC_SHARE_LOGS = "trafficsharelogs";
    private static final String CMD_TRAFFIC_SHARE_TYPE = "trafficsharetype";
    private static final String CMD_VALIDATE_ACCOUNT = "validateaccount";
    private static final String CMD_WIRE_TRANSFER = "wiretransfer";
    private static final String CMD_RENAME_REAL_FOLDER = "renamerealfolder";
    private static final String CMD_COPY_FILES_TO_LINK_LIST = "copyfilestolinklist";

    /**
     * Shared fallback for getLanguage; an instance uses it only while its own languageOverride is
     * null.
     */
    private static String DEFAULT_LANGUAGE = "en-GB";

    private static final String CMD_DELETE_LINK_LIST = "deletelinklist";
    private static final String CMD_DELETE_LINK_LIST_ENTRIES = "deletelinklistentries";

    private static final String CMD_DISABLE_RSANTIHACK = "disablersantihack";

    private static final String CMD_EDIT_LINK_LIST = "editlinklist";
    private static final String CMD_EDIT_LINK_LIST_ENTRY = "editlinklistentry";
    private static final String CMD_ENABLE_RSANTIHACK = "enablersantihack";

    private static final String CMD_GET_REFERRER_LOGS = "getreferrerlogs";

    /**
     * Matches one or two CR/LF characters, so "a\r\nb" and "a\nb" both split into two lines, while
     * "a\r\n\r\nb" yields "a", an empty string and "b".
     */
    private static final String LINE_SPLIT_REGEX = "[\r\n]{1,2}";
    private static Logger LOGGER;
    private static final String PARAM_ACCOUNT_ID = "accountid";
    private static final String PARAM_AUTH_CODE = "authcode";
    private static final String PARAM_AUTO_EXTEND = "autoextend";

    private static final String PARAM_AUTO_REFILL = "autorefill";

    private static final String PARAM_BIN = "bin";

    private static final String PARAM_CMD = "cmd";

    private static final String PARAM_COMMENT = "comment";
    private static final String PARAM_COOKIE = "cookie";
    private static final String PARAM_CUSTOM = "custom";
    private static final String PARAM_DIRECT_START = "directstart";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_EMAIL1 = "email1";

    private static final String PARAM_EMAIL2 = "email2";
    private static final String PARAM_EMAIL3 = "email3";
    private static final String PARAM_FIELDS = "fields";
    private static final String PARAM_FILE_ID = "fileid";

    private static final String PARAM_FILE_IDS = "fileids";
    private static final String PARAM_FILE_NAME = "filename";

    private static final String PARAM_FILE_NAMES = "filenames";

    private static final String PARAM_FILES = "files";
    private static final String PARAM_FOLDER_HEADLINE = "folderheadline";

    private static final String PARAM_FOLDER_ID = "folderid";
    private static final String PARAM_FOLDER_NAME = "foldername";
    private static final String PARAM_FOLDER_PASSWORD = "folderpassword";

    private static final String PARAM_GB = "gb";
    private static final String PARAM_INC_MD5 = "incmd5";
    private static final String PARAM_JS_CONFIG = "jsconfig";

    private static final String PARAM_KFF = "kff";

    private static final String PARAM_KEYWORD = "keyword";
    private static final String PARAM_KILL_CODE = "killcode";

    private static final String PARAM_LOGIN = "login";

    private static final String PARAM_MANUAL_PASSWORD = "manualpassword";

    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_MONTHS = "months";

    private static final String PARAM_MOVE_TYPE = "movetype";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_NEW_DESCRIPTION = "newdescription";
    private static final String PARAM_NEW_NAME = "newname";
    private static final String PARAM_NEW_PARENT = "newparent";
    private static final String PARAM_NEW_PASSWORD = "newpassword";
    private static final String PARAM_NEW_SUBFOLDER_DESCRIPTION = "newsubfolderdescription";
    private static final String PARAM_NEW_SUBFOLDER_NAME = "newsubfoldername";
    private static final String PARAM_NEW_SUBFOLDER_PASSWORD = "newsubfolderpassword";
    private static final String PARAM_NICKNAME = "nickname";
    private static final String PARAM_NO_EMAIL = "noemail";
    private static final String PARAM_ONLY_SSL_DLS = "onlyssldls";
    private static final String PARAM_PARENT = "parent";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_POSITION = "position";
    private static final String PARAM_RAPIDS = "rapids";
    private static final String PARAM_REAL_FOLDER = "realfolder";
    private static final String PARAM_RECIPIENT = "recipient";
    private static final String PARAM_REPLY_EMAIL = "replyemail";
    private static final String PARAM_RTYPE = "rtype";
    private static final String PARAM_START = "start";
    private static final String PARAM_SUBFOLDER_ID = "subfolderid";
    private static final String PARAM_SUBJECT = "subject";
    private static final String PARAM_TARGET_ACCOUNT = "targetaccount";
    private static final String PARAM_TARGET_PASSWORD = "targetpassword";
    private static final String PARAM_TARGET_REAL_FOLDER = "targetrealfolder";

    private static final String PARAM_TRAFFIC_SHARE_TYPE = "trafficsharetype";
    private static final String PARAM_UNLOCK_CODE = "unlockcode";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_WITH_COOKIE = "withcookie";

    private static final String PARAM_WITH_KILL_CODE1 = "withkillcode1";
    private static final String PARAM_WITH_KILL_CODE2 = "withkillcode2";
    private static final String PARAM_WITH_KILL_CODE3 = "withkillcode3";
    private static final String PARAM_WITH_PUBLIC_ID = "withpublicid";
    private static final String PARAM_WITH_SUBFOLDERS = "withsubfolders";

    /**
     * Static, so toggling it through setSsl switches the endpoint for every instance; setSslForced
     * gives a per-instance override that can only add SSL.
     */
    private static boolean useSsl = true;

    public static String getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static String getRevision() {
        return "$Revision: 291 $";
    }

    public static boolean isSsl() {
        return useSsl;
    }

    public static void setDefaultLanguage(String defaultLanguage) {
        DEFAULT_LANGUAGE = defaultLanguage;
    }

    public static void setLogger(Logger logger) {
        LOGGER = logger;
    }

    public static void setSsl(boolean ssl) {
        TalmeVexApi.useSsl = ssl;
    }

    static {

        // The logger gets its own console handler that passes every level, and parent handlers are
        // turned off so records are not printed twice through the root logger.
        LOGGER = Logger.getLogger("com.talmevex.api");
        ConsoleHandler console;

        LOGGER.addHandler(console = new ConsoleHandler());
        console.setLevel(Level.ALL);
        LOGGER.setUseParentHandlers(false);
    }

    /** Rapid Share BackendID */
    protected int accountId = -1;

    /** Signup time in milliseconds */
    protected long addTime = -1;

    /** Is antihack enabled for this account? */
    protected boolean antiHackEnabled;

    /**
     * Set by enableRsAntiHack or setAntiHackKey. While non-null, buildUrl appends it to every
     * request, and checkResponse clears it when the server reports an anti-hack error.
     */
    private String antiHackKey = null;

    /**
     * Maps a command name to the local time of its last call. Writers and getLastCallTime
     * synchronize on the map itself because the field is public and is also written from
     * openDownload.
     */
    public final HashMap<String, Long> lastCallTimes = new HashMap<String, Long>();

    /**
     * api definded cookie
     */
    protected String cookie = null;

    /** Cache of currently used filecount in this account */
    protected int curFiles = -1;

    /** Cache of currently used space(bytes) in this account */
    protected long curSpace = -1;

    /**
     * Per-instance language for the Accept-Language value; null means DEFAULT_LANGUAGE is used.
     */
    private String languageOverride = null;

    /**
     * Stays -1 until listRealFolders runs; addRealFolder and deleteRealFolder then adjust it
     * locally instead of asking the server again.
     */
    private int realFolderCount = -1;

    protected String email = null;

    /**
     * Transport used for every request; the constructor installs an HttpConnection and
     * setHttpClient can replace it.
     */
    private ApiConnection httpClient;

    protected String jsConfig = null;

    protected String login = null;

    /**
     * Bit 1: logins are wrong. Bit 2: the last call was authenticated with
     * login and password.
     */
    protected int loginState = 0;

    /**
     * Sent as-is only when no cookie is held; getAuthPassword trims it first.
     */
    private String password = null;

    private String publicId = null;

    protected String username;

    private boolean verified;

    private int rapids;

    private String rcBotAuth;

    /**
     * Server clock in milliseconds at the moment serverTimeSyncMillis was taken; getServerTime
     * extrapolates from this pair.
     */
    protected long serverTime = -1;

    /**
     * When true, buildUrl uses the SSL endpoint even if the static SSL flag is off.
     */
    private boolean sslForced;

    /** Traffic of this account in bytes */
    private long trafficBytes = -1;

    /** Calculated at accountDetails refresh */
    private long serverTimeSyncMillis;

    /** API CPU points used, from the X-APICPU header */
    private int apiCpuUsed = 0;

    /** API CPU points limit, from the X-APICPU header */
    private int apiCpuMax = 0;

    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Account flags and dates filled by refreshAccountDetails. The matching setters change them
     * locally only after the server call returns without throwing.
     */
    private boolean autoExtend;
    private boolean autoRefill;
    private long billedUntil;
    private boolean directStart;
    private boolean happyHours;
    private boolean keepFilesForever;
    private boolean onlySslDownloads;
    private long vipUntil;

    /**
     * Makes no network call; the account fields keep their -1 or null defaults until
     * refreshAccountDetails or a command that updates them runs.
     */
    public TalmeVexApi(String loginName, String passwordValue) {

        this.login = loginName;
        this.httpClient = new HttpConnection();
        this.password = passwordValue;
    }

    /**
     * Sent without credentials, because it goes straight to callApi instead of callApiDefault.
     */
    public void validateAccount(int accountID, String authCode) throws ApiWarningException, ApiRequestException {
        callApi(CMD_VALIDATE_ACCOUNT, null, new QueryParam(PARAM_ACCOUNT_ID, accountID), new QueryParam(PARAM_AUTH_CODE, authCode));
    }

    public Folder addRealFolder(Folder parent, String name) throws ApiWarningException, ApiTimeoutException, ApiRequestException {
        String data = callApiDefault(CMD_ADD_REAL_FOLDER, new QueryParam(PARAM_PARENT, parent), new QueryParam(PARAM_NAME, name));
        // A reply starting with "-1" means the folder could not be created; otherwise the reply is
        // the new folder's numeric id.
        if (data.startsWith("-1")) { throw new ApiTimeoutException("No Space left to create folder"); }

        // Keeps the cached count at least 1 after a creation: an unknown count of -1 becomes
        // max(1, 0) = 1, and a known count of 4 becomes 5.
        realFolderCount = Math.max(1, realFolderCount + 1);

        // Reads parent.getFolderId() again here, so the parent must be non-null on this path as
        // well as in the request.
        return new Folder(Integer.parseInt(data.trim()), name, parent.getFolderId());
    }

    /**
     * Puts credentials in front of the caller's params. A held cookie wins: two params become
     * [cookie, p1, p2]. Without a cookie the result is [login, password, p1, p2], where the login
     * is the account id once known.
     */
    private QueryParam[] addAuthParams(QueryParam... params) {
        QueryParam[] result;
        if (cookie != null) {
            result = new QueryParam[params.length + 1];
            result[0] = new QueryParam(PARAM_COOKIE, cookie);
            System.arraycopy(params, 0, result, 1, params.length);
        } else {
            result = new QueryParam[params.length + 2];
            result[0] = new QueryParam(PARAM_LOGIN, getAuthLogin());
            result[1] = new QueryParam(PARAM_PASSWORD, getAuthPassword());
            System.arraycopy(params, 0, result, 2, params.length);
        }
        return result;
    }

    /**
     * Updates the cached traffic and rapids balances locally, so a refreshAccountDetails call is
     * not needed afterwards.
     */
    public void buyTraffic(int gbToBuy) throws ApiIOException, ApiWarningException, ApiRequestException {
        // Accepts only 100, 200, ... 1000; for example 150, 0 and 1100 are rejected before any
        // request is sent.
        if (gbToBuy % 100 != 0 || gbToBuy <= 0 || gbToBuy > 1000) { throw new ApiIOException("gbToBuy has to be a multiple of 100. (Range: 100-1000 GB)"); }
        callApiDefault(CMD_BUY_TRAFFIC, new QueryParam(PARAM_GB, gbToBuy));
        // The long literals keep the arithmetic in long range. For 300 GB this adds
        // 300,000,000,000 bytes, and the next line subtracts (300 / 100) * 280 = 840 rapids.
        trafficBytes += (gbToBuy * 1000l * 1000l * 1000l);
        rapids -= (gbToBuy / 100) * 280;
    }

    /**
     * checks validation and checks for errors in the api response &&
     * executes/updates the api time
     *
     * Also tracks the login state
     */

    protected synchronized String callApi(String subRoutine, String languageCode, QueryParam... parameter) throws ApiWarningException, ApiRequestException {

        // Records the call time even when the request is refused by the login check below.
        synchronized (lastCallTimes) {
            lastCallTimes.put(subRoutine, System.currentTimeMillis());
        }
        // Bit 1 of loginState marks credentials as known-bad. Every call fails fast until
        // setPassword clears the bit, so repeated bad logins are not sent.
        if ((1 & loginState) > 0) { throw new ApiFileException("Logins are wrong"); }
        // url[0] is the endpoint and url[1] the form body; the log line masks password and cookie
        // values.
        String[] url = buildUrl(subRoutine, parameter);
        if (getLogger().isLoggable(Level.FINEST)) {
            getLogger().finest("Call API: " + url[0] + " | " + url[1].replaceAll("(password|cookie)=[^&]*", "$1=***"));
        }

        try {

            // A null language means the instance's current language; sendMail and forgotPassword
            // pass their own value.
            if (languageCode == null) {
                languageCode = getLanguage();
            }

            // The language is handed to the connection under the name "Accept-Language" through
            // its setCookie method before each request.
            getHttpClient().setCookie("Accept-Language", languageCode);

            // 0: request started, 1: request finished
            ApiEventSender.getInstance().fireEvent(new ApiEvent(this, 0, subRoutine));
            String ret = null;
            long timer = System.currentTimeMillis();
            // A transport failure that is not a connect or unknown-host error is retried. The
            // counter goes 3, 2, 1, 0, and the fourth failure (-1) is rethrown, so at most four
            // attempts are made.
            int retries = 3;
            while (true) {
                try {
                    ret = getHttpClient().postForm(new URL(url[0]), url[1]);
                    try {
                        // Reads the "used/max" value of the X-APICPU header: "120/1000" sets
                        // apiCpuUsed to 120 and apiCpuMax to 1000. A missing or malformed header
                        // leaves both unchanged and is only logged at FINER.
                        String[] sp = getHttpClient().getCookie("X-APICPU").split("/");
                        apiCpuUsed = Integer.parseInt(sp[0]);
                        apiCpuMax = Integer.parseInt(sp[1]);
                    } catch (Exception e) {

                        if (getLogger().isLoggable(Level.FINER)) getLogger().finer("API Points parser " + e.getMessage());
                    }

                    break;
                } catch (ApiWarningException e) {

                    // Connection refused and unknown host are rethrown at once; a retry cannot
                    // change either outcome.
                    if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                        // connection could not be etablished. no reson to
                        // retry
                        throw e;
                    }
                    if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
                        // connection could not be etablished. no reson to
                        // retry
                        throw e;
                    }
                    if (--retries < 0) {
                        throw e;
                    } else {
                        getLogger().warning(e.getLocalizedMessage() + " retry " + retries);
                    }
                }
            }
            if (getLogger().isLoggable(Level.FINER)) {
                getLogger().finer("Request took " + (System.currentTimeMillis() - timer) + " ms CPU: " + apiCpuUsed);
            }

            // The body buildUrl sends carries cbf=rsm and cbid=1, and a reply not starting with
            // the matching rsm(1," prefix is rejected with the full request details.
            if (ret.startsWith("rsm(1,\"") == false) {

                throw new ApiValidationException(url, subRoutine, languageCode, parameter, ret);
            }

            // Unwraps the reply and throws on server error texts; the login-state update below
            // runs only if this returns normally.
            ret = checkResponse(ret, parameter);

            // A successful call made with login and password sets bit 2 and clears bit 1. A
            // cookie-based call only clears bit 2, so bit 2 tells whether the last success used
            // the password.
            if (url[1].toString().contains("login=") && url[1].toString().contains("password=")) {
                loginState |= 2;
                loginState &= ~1;
            } else {
                loginState &= ~2;
            }

            return ret;

        } catch (MalformedURLException e) {
            throw new ApiWarningException("MalformedURLException " + url[0], e);
        } finally {

            // Fired from finally, so every "started" event (0) gets a matching "finished" event
            // (1), even when the call throws.
            ApiEventSender.getInstance().fireEvent(new ApiEvent(this, 1, subRoutine));
        }

    }

    /**
     * Entry point for authenticated commands; null entries in params are allowed because buildUrl
     * skips them.
     */
    public String callApiDefault(String subroutine, QueryParam... params) throws ApiWarningException, ApiRequestException {
        return callApi(subroutine, null, addAuthParams(params));

    }

    /**
     * The server is changed first; setPassword then stores the new value and drops the cookie, so
     * later calls authenticate with the new password.
     */
    public void changePassword(String newPassword) throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_NEW_PASSWORD, newPassword));
        setPassword(newPassword);
    }

    /**
     * performs checkfiles and stores the results in the given files
     */
    public void checkFiles(boolean withMD5CheckSums, FileInfo... files) throws ApiWarningException, ApiRequestException, ApiUnknownException, NumberFormatException, ApiIOException {
        // Builds comma-separated id and name lists in parallel and flushes them in batches. The
        // concatenated replies are then matched back to the files array in the order given.
        if (files == null || files.length == 0) { throw new ApiIOException("Please check at least 1 file"); }
        // building data
        StringBuilder sbIDs = new StringBuilder();
        StringBuilder sbNames = new StringBuilder();
        StringBuilder complete = new StringBuilder();
        for (FileInfo file : files) {

            // Flushes before the id list would reach 3000 characters, so one request body never
            // carries an id list of 3000 or more characters.
            if ((sbIDs.length() + ("," + file.getFileId()).length()) >= 3000) {
                // A null third parameter when checksums are off is skipped by buildUrl.
                String data = callApi(CMD_CHECK_FILES, null, new QueryParam(PARAM_FILES, sbIDs), new QueryParam(PARAM_FILE_NAMES, sbNames), withMD5CheckSums ? QueryParam.fromValue(PARAM_INC_MD5, 1) : null);
                complete.append(data);
                sbIDs.delete(0, sbIDs.length());
                sbNames.delete(0, sbNames.length());
            }

            if (sbIDs.length() > 0) {
                sbIDs.append(',');
            }
            sbIDs.append(file.getFileId());

            if (sbNames.length() > 0) {
                sbNames.append(',');
            }
            sbNames.append(file.getFileName());

        }
        // The final batch forces "en-GB" as the language, while earlier batches use the instance
        // language.
        if (sbIDs.length() > 0) {
            String data = callApi(CMD_CHECK_FILES, "en-GB", new QueryParam(PARAM_FILES, sbIDs), new QueryParam(PARAM_FILE_NAMES, sbNames), withMD5CheckSums ? QueryParam.fromValue(PARAM_INC_MD5, 1) : null);
            complete.append(data);
        }

        // parsing info
        int fileIndex = 0;
        // Each parsed row is id, name, size, server id, status code and host id, plus the MD5 in
        // column 6 when checksums were requested.
        for (final String[] entry : GridParser.parse(complete.toString(), ",")) {
            // Rows must come back in the same order as the files. The first id mismatch aborts
            // with an exception, and earlier files remain updated.
            if (files[fileIndex].getFileId() != Integer.parseInt(entry[0])) { throw new ApiUnknownException("Index error while parsing answer"); }
            files[fileIndex].setFileName(entry[1]);
            files[fileIndex].setFileSize(Long.parseLong(entry[2]));
            files[fileIndex].setServerId(Integer.parseInt(entry[3]));
            files[fileIndex].setOnlineStatus(FileStatus.fromCode(Integer.parseInt(entry[4])));

            files[fileIndex].setHostId(entry[5]);

            if (withMD5CheckSums) {
                files[fileIndex].setMd5Checksum(entry[6].trim());
            }
            fileIndex++;
        }
    }

    public void copyFilesToLinkList(LinkList targetList, FileInfo[] files) throws ApiWarningException, ApiRequestException, ApiIOException {
        callApiDefault(CMD_COPY_FILES_TO_LINK_LIST, new QueryParam(PARAM_FOLDER_ID, targetList.getRootLinkListID()), new QueryParam(PARAM_SUBFOLDER_ID, targetList.getId()), QueryParam.fromFileIds(PARAM_FILES, files));

    }

    public void createLinkList(LinkList parent, LinkList list) throws ApiWarningException, ApiRequestException, ApiIOException {
        if (parent == null) {
            // A top-level list takes its new root id from the trimmed reply; subfolder creation
            // below keeps nothing from its reply.
            String data = callApiDefault(CMD_NEW_LINK_LIST, QueryParam.fromValue(PARAM_FOLDER_NAME, list.getName()), QueryParam.fromValue(PARAM_FOLDER_HEADLINE, list.getDescription()), QueryParam.fromValue(PARAM_NICKNAME, list.getNickname()),
                    QueryParam.fromValue(PARAM_FOLDER_PASSWORD, list.getPassword()));
            list.setRootLinkListID(data.trim());
        } else {
            // A subfolder password must be null or parse as an int (for example "1234"); "abc" is
            // rejected before any request is sent.
            if (list.getPassword() != null) {
                try {
                    Integer.parseInt(list.getPassword());
                } catch (Exception e) {

                    throw new ApiIOException("For subfolder creation, list.getPassword() has to return null or an Integer in Stringform", e);
                }
            }
            callApiDefault(CMD_NEW_LINK_LIST_SUBFOLDER, new QueryParam(PARAM_FOLDER_ID, parent.getRootLinkListID()), new QueryParam(PARAM_SUBFOLDER_ID, parent.getId()), QueryParam.fromValue(PARAM_NEW_SUBFOLDER_NAME, list.getName()), QueryParam.fromValue(PARAM_NEW_SUBFOLDER_PASSWORD, list.getPassword()),
                    QueryParam.fromValue(PARAM_NEW_SUBFOLDER_DESCRIPTION, list.getDescription()));

        }

    }

    public void createPremiumAccount(String email) throws ApiWarningException, ApiRequestException {

        // Sent without auth params. The reply is "accountId,cookie", and both values are stored so
        // that later callApiDefault calls use the cookie.
        String[] data = callApi(CMD_NEW_PREMIUM_ACCOUNT, null, new QueryParam(PARAM_EMAIL, email), new QueryParam(PARAM_USERNAME, login), QueryParam.fromValue(PARAM_PASSWORD, password)).trim().split("\\,");
        accountId = Integer.parseInt(data[0]);

        cookie = data[1];

    }

    /**
     * Decodes URL escapes as UTF-8; if that charset were unavailable the input would be returned
     * unchanged after logging.
     */
    public String urlDecode(String string) {
        try {
            return URLDecoder.decode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            Log.exception(e);
            return string;
        }
    }

    public void deleteCustomData(String key) throws ApiWarningException, ApiRequestException {
        String readValue = callApiDefault(CMD_CUSTOM_DB, QueryParam.fromValue(PARAM_KEYWORD, key), QueryParam.fromValue(PARAM_CMD, "delete"));

        // Any reply not starting with OK becomes the exception message.
        if (!readValue.startsWith(OK_TOKEN)) { throw new ApiRequestException(readValue); }
    }

    public void refreshAccountDetails(boolean withPublicID, boolean withCookie, boolean publicRandomID) throws ApiWarningException, ApiRequestException {
        // Public id mode "3" is sent when a random public id is requested, "2" otherwise;
        // withPublicID false sends neither, because the null param is skipped.
        QueryParam ref = withPublicID ? (publicRandomID ? new QueryParam(PARAM_WITH_PUBLIC_ID, "3") : new QueryParam(PARAM_WITH_PUBLIC_ID, "2")) : null;

        QueryParam cookieParam = withCookie ? new QueryParam(PARAM_WITH_COOKIE, "1") : null;

        String data = callApiDefault(CMD_GET_ACCOUNT_DETAILS, ref, cookieParam);

        // Reset before parsing, so an account whose reply has no vipuntil line ends with 0 rather
        // than a stale date.
        vipUntil = 0;

        // The reply is one key=value per line. Known keys fill the cached fields, and unknown keys
        // are only logged.
        for (String entry : data.split(LINE_SPLIT_REGEX)) {

            // Splits at the first '=', so a value may itself contain '='.
            int separator = entry.indexOf("=");

            String key = entry.substring(0, separator);
            String value = entry.substring(separator + 1);

            if (key.equals(PARAM_ACCOUNT_ID)) {

                accountId = Integer.parseInt(value);
            } else if (key.equals("onlyssldls")) {

                onlySslDownloads = value.equals("1");
            } else if (key.equals("servertime")) {

                // The server sends seconds; the value is scaled to milliseconds and paired with
                // the local clock so getServerTime can extrapolate.
                serverTime = Long.parseLong(value) * 1000l;
                serverTimeSyncMillis = System.currentTimeMillis();
            } else if (key.equals("addtime")) {

                addTime = Long.parseLong(value) * 1000l;
            } else if (key.equals("vipuntil")) {
                vipUntil = Long.parseLong(value) * 1000l;
            } else if (key.equals("billeduntil")) {
                billedUntil = Long.parseLong(value) * 1000l;
            } else if (key.equals("username")) {

                username = value;
            } else if (key.equals("rcbotauth")) {

                rcBotAuth = value;
            } else if (key.equals("nortuntil")) {
                // ignored
            } else if (key.equals("email")) {

                email = value;
            } else if (key.equals("jsconfig")) {

                jsConfig = value;
            } else if (key.equals("rsantihack")) {

                antiHackEnabled = value.equals("1");
            } else if (key.equals("cookie")) {

                cookie = value;
            } else if (key.equals("directstart")) {

                directStart = value.equals("1");
            } else if (key.equals("happyhours")) {

                happyHours = value.equals("1");
            } else if (key.equals("publicid")) {

                publicId = value;
            } else if (key.equals("verified")) {

                verified = value.equals("1");
            } else if (key.equals("rapids")) {

                rapids = Integer.parseInt(value.trim());
            } else if (key.equals("curfiles")) {

                curFiles = Integer.parseInt(value.trim());
            } else if (key.equals("curspace")) {

                curSpace = Long.parseLong(value.trim());
            } else if (key.equals("kff")) {

                keepFilesForever = value.equals("1");
            } else if (key.equals("autoextend")) {

                autoExtend = value.equals("1");
            } else if (key.equals("autorefill")) {

                autoRefill = value.equals("1");
            } else if (key.equals("tskb")) {

                // The value is scaled by 1000 into trafficBytes: "2500" becomes 2,500,000 bytes.
                trafficBytes = Long.parseLong(value) * 1000l;
            } else if (key.equals("type")) {
                // ignored
            } else {

                getLogger().warning("Unhandled field(inform the maintainers): " + key);
            }
        }
    }

    public TrafficList getPremiumZoneLogs() throws ApiWarningException, ApiRequestException, ApiUnknownException, ApiWrappedException {
        // Rows are date, IP and a traffic amount; a reply the server flags as an error, such as
        // "No logs found.", surfaces as an exception from checkResponse instead of an empty list.
        String[][] data = GridParser.parse(callApiDefault(CMD_PREMIUM_ZONE_LOGS), ",");

        // Dates are parsed at midnight in the JVM's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);

        TrafficList ret = new TrafficList();

        for (final String[] entry : data) {
            long timestamp;
            try {
                // A date not in yyyy-MM-dd form aborts the whole list with ApiUnknownException.
                timestamp = dateFormat.parse(entry[0]).getTime();
            } catch (ParseException e) {

                throw new ApiUnknownException(e);
            }
            String ip = entry[1];
            // The third column is multiplied by 1000: "5" gives 5000 bytes.
            long bytes = (Long.parseLong(entry[2]) * 1000l);

            ret.add(new TrafficEntry(timestamp, ip, bytes));
        }

        return ret;
    }

    public DownloadList getTrafficShareLogs(FileInfo... files) throws ApiWarningException, ApiRequestException, ApiUnknownException, ApiWrappedException {

        DownloadList ret = new DownloadList();
        for (FileInfo file : files) {
            // Makes one request per file; columns in the reply are separated by the double-quote
            // character, not commas.
            String[][] lines = GridParser.parse(callApiDefault(CMD_TRAFFIC_SHARE_LOGS, new QueryParam(PARAM_FILE_ID, file.getFileId())), "\"");
            for (String[] d : lines) {
                // Start and end times arrive in seconds and are stored in milliseconds.
                long startTime = Long.parseLong(d[0]) * 1000l;
                long endTime = Long.parseLong(d[1]) * 1000l;

                long requestedSize = Long.parseLong(d[2]);
                long startPosition = Long.parseLong(d[3]);

                long alreadyLoaded = Long.parseLong(d[4]);

                try {
                    // Column 6 is URL-decoded; column 5 is passed through unchanged.
                    ret.add(DownloadSession.create(file, requestedSize, startTime, endTime, startPosition, alreadyLoaded, d[5], URLDecoder.decode(d[6], "UTF-8")));
                } catch (UnsupportedEncodingException e) {

                    Log.exception(e);
                }
            }
        }

        return ret;
    }

    public String getNextUploadServer() throws ApiWarningException, ApiRequestException {
        // Sent without credentials; the trimmed reply is returned as-is.
        return callApi(CMD_NEXT_UPLOAD_SERVER, null).trim();
    }

    /**
     * returns num of bytes uploaded
     */
    public long getIncompleteBytes(FileInfo remoteFile) throws ApiWarningException, ApiRequestException, ApiRequestException {
        // Authenticates with the file's id and kill code instead of account credentials; the
        // trimmed reply must parse as a long.
        String data = callApi(CMD_CHECK_INCOMPLETE, null, new QueryParam(PARAM_FILE_ID, remoteFile.getFileId()), new QueryParam(PARAM_KILL_CODE, remoteFile.getKillCode())).trim();
        return Long.parseLong(data);
    }

    /**
     * Unsynced values only produce a logged warning with a stack trace; the caller still gets -1.
     */
    public int getAccountId() throws ApiWarningException, ApiRequestException, ApiFormatException {
        if (accountId < 0) {
            warnNotSynced();
        }
        return accountId;
    }

    public long getAddTime() throws ApiWarningException, ApiRequestException, ApiFormatException {
        if (addTime <= 0) {
            warnNotSynced();
        }
        return addTime;
    }

    public String getAntiHackKey() {
        return antiHackKey;
    }

    public long getApiCpuUsed() {
        return apiCpuUsed;
    }

    public int getApiCpuMax() {
        return apiCpuMax;
    }

    /**
     * Uses accountId as the sync marker, because billedUntil has no unset sentinel of its own.
     */
    public long getBilledUntil() {
        if (accountId < 0) {
            warnNotSynced();
        }
        return billedUntil;
    }

    /**
     * Returns {endpoint, body}. The body always starts with sub=<command>&cbf=rsm&cbid=1, followed
     * by each non-null param in order and, if set, the anti-hack key last.
     */
    private String[] buildUrl(String subRoutine, QueryParam[] parameter) {
        StringBuilder sb = new StringBuilder();
        String[] ret = new String[2];
        // SSL is chosen if either the static flag or this instance's forced flag is true.
        ret[0] = isSsl() || isSslForced() ? API_SSL_URL : API_URL;
        sb.append("sub=");
        sb.append(subRoutine);
        sb.append("&cbf=rsm");
        sb.append("&cbid=1");
        // Null params are dropped here, which lets callers pass optional params inline as null.
        for (QueryParam param : parameter) {
            if (param != null) {
                sb.append('&');
                sb.append(param.toString());
            }
        }

        if (antiHackKey != null) {
            sb.append("&rsantihack=");
            sb.append(antiHackKey);
        }

        ret[1] = sb.toString();

        return ret;
    }

    public String getCookie() throws ApiWarningException, ApiRequestException, ApiFormatException {
        if (cookie == null) {
            warnNotSynced();
        }
        return cookie;
    }

    public int getCurFiles() {
        if (curFiles == -1) {
            warnNotSynced();
        }

        return curFiles;
    }

    public long getCurSpace() {
        if (curSpace == -1) {
            warnNotSynced();
        }
        return curSpace;
    }

    /**
     * Returns the instance override if set, otherwise the shared default at the time of the call.
     */
    public String getLanguage() {
        if (languageOverride == null) {
            return DEFAULT_LANGUAGE;
        }
        return languageOverride;
    }

    public int getRealFolderCount() {
        if (realFolderCount < 0) warnNotSynced();
        return realFolderCount;
    }

    public String getEmail() {
        if (accountId == -1) {
            warnNotSynced();
        }

        return email;
    }

    public ApiConnection getHttpClient() {
        return httpClient;
    }

    public String getJsConfig() {
        if (accountId == -1) {
            warnNotSynced();
        }

        return jsConfig;
    }

    /**
     * Returns 0 for a command that has never been called.
     */
    public long getLastCallTime(String subroutine) {
        synchronized (lastCallTimes) {
            Long ret = lastCallTimes.get(subroutine);
            if (ret == null) { return 0; }
            return ret;
        }
    }

    /**
     * Once an account id is known it replaces the login name, so the id becomes the login sent
     * with the password; a login of "  bob " is sent as "bob".
     */
    public String getAuthLogin() {
        if (accountId > 0) { return String.valueOf(accountId); }
        if (login == null) return null;
        return login.trim();
    }

    public String getAuthPassword() {
        if (password == null) return null;
        return password.trim();
    }

    public String getPublicId() {
        if (publicId == null) {
            warnNotSynced();
        }
        return publicId;
    }

    public int getRapids() {
        if (accountId < 0) {
            warnNotSynced();
        }
        return rapids;
    }

    public String getRcBotAuth() {
        return rcBotAuth;
    }

    public long getServerTime() {
        if (accountId == -1) {
            warnNotSynced();
        }

        // Extrapolates the server clock: if serverTime was 1,000,000 ms when the local clock read
        // 5,000 ms, a local reading of 8,000 ms gives 1,003,000.
        return (System.currentTimeMillis() - serverTimeSyncMillis) + serverTime;
    }

    public int getLoginState() {
        return loginState;
    }

    /**
     * traffic in bytes
     */
    public long getTrafficBytes() {
        if (trafficBytes == -1) {
            warnNotSynced();
        }
        return trafficBytes;
    }

    public String getUsername() {
        if (accountId == -1) {
            warnNotSynced();
        }

        return username;
    }

    public long getVipUntil() {
        if (vipUntil == -1) {
            warnNotSynced();
        }

        return vipUntil;

    }

    /**
     * Only the four listed recipient types are accepted; any other type throws
     * IllegalArgumentException before a request is sent.
     */
    public void giveRapids(Recipient recipient, int rapids, String message) throws ApiWarningException, ApiRequestException {
        switch (recipient.getType()) {
        case FILE_ID:
        case ACCOUNT_ID:
        case PUBLIC_ID:
        case ADD_TIME:
            break;
        default:
            throw new IllegalArgumentException("recipient type not allowed: " + recipient);

        }
        // Sends the trimmed password as manual confirmation in addition to the normal auth params,
        // then lowers the cached rapids balance.
        callApiDefault(CMD_GIVE_RAPIDS, new QueryParam(PARAM_MANUAL_PASSWORD, getAuthPassword()), new QueryParam(PARAM_RECIPIENT, recipient.getContact()), QueryParam.fromValue(PARAM_RTYPE, recipient.getType().getApiConstant()), new QueryParam(PARAM_RAPIDS, rapids), new QueryParam(PARAM_MESSAGE, message));
        this.rapids -= rapids;
    }

    /**
     * Removes Header. Checks for Errors and sets loginstates
     *
     * returns answer body
     */
    private String checkResponse(String ret, QueryParam... parameter) throws ApiAccountException, ApiWarningException, ApiRequestException {
        // Turns the raw reply into the body text and maps known server error texts to specific
        // exception types.
        try {
            ret = ret.trim();
            // Drops the seven-character rsm(1," prefix that callApi already checked for.
            ret = ret.substring(7); // rsm(1,"
            // Drops the last three characters of the wrapper around the body.
            ret = ret.substring(0, ret.length() - 3);
            // Turns the two-character escape backslash-n into a real CRLF, so callers can split
            // the body into lines.
            ret = ret.replaceAll("\\\\n", "\r\n");

            if (getLogger().isLoggable(Level.FINEST)) {

                getLogger().finest("\r\n" + ret);
            }

            // Only replies starting with one of these three prefixes are treated as errors; any
            // other body is returned to the caller.
            if (ret.startsWith("ERROR: ") || ret.startsWith("by RSAntiHack") || ret.startsWith("by enabled RSAntiHack")) {
                // Takes everything after the seven-character "ERROR: " prefix as the message.
                String errorMessage = ret.substring(7).trim();
                // Anti-hack errors drop the stored key and report which account raised them.
                if (errorMessage.contains("by RSAntiHack") || errorMessage.contains("by enabled RSAntiHack")) {
                    antiHackKey = null;
                    String source = null;
                    // Reports this account's own login, or, for the other message, the value of
                    // any targetaccount param sent with the call, as in migrateFiles.
                    if (errorMessage.contains("by RSAntiHack")) {

                        source = getAuthLogin();
                    } else {
                        for (QueryParam par : parameter) {
                            if (par.getKey().equalsIgnoreCase(PARAM_TARGET_ACCOUNT)) {
                                source = par.getValue();
                                break;
                            }
                        }
                    }
                    throw new ApiAccountException(errorMessage, source);
                }

                // Each known message is mapped to a dedicated exception type, so callers can tell
                // login failures, blocks and flood limits apart.
                if ("No logs found.".equals(errorMessage)) { throw new ApiProtocolException("No logs found"); }

                if ("Login failed. Account not validated.".equals(errorMessage)) { throw new ApiDownloadException("Login failed. Account not validated."); }

                if ("Login failed. Account locked. Please feel free to contact us if you have questions.".equals(errorMessage)) { throw new ApiAccessException("Login failed. Account locked. Please feel free to contact us if you have questions."); }
                if ("Login failed. Password incorrect.".equals(errorMessage)) { throw new ApiFileException("Login failed. Password incorrect."); }
                if ("Login failed. Login data invalid.".equals(errorMessage)) { throw new ApiFileException("Login failed. Login data invalid."); }
                if ("Login failed. Password incorrect or account not found.".equals(errorMessage)) { throw new ApiFileException("Login failed. Password incorrect or account not found."); }

                // The bare "Login failed." text is rethrown with a longer hint; the other login
                // texts keep their wording.
                if ("Login failed.".equals(errorMessage)) { throw new ApiFileException("Login failed. Either logins are wrong, or you confuse premium/collector account."); }

                if ("IP blocked.".equals(errorMessage)) { throw new ApiLimitException("Your IP has been blocked. To many Calls"); }

                if ("API access flood from your IP. Please try again later.".equals(errorMessage)) { throw new ApiServerException("API access flood from your IP"); }
                // Any other error text becomes a plain ApiRequestException whose message is
                // exactly the server text; listDownloadJobs relies on this.
                throw new ApiRequestException(errorMessage);

            }

            return ret;
        } catch (ApiFileException e) {
            // Bad-credential exceptions set bit 1 and clear bit 2 of loginState, which makes later
            // callApi calls fail fast; ApiDownloadException instances are left out of this
            // marking.
            if (!(e instanceof ApiDownloadException)) {// an unvalidated account
                // does not mark the logins as wrong
                loginState |= 1;
                loginState &= ~2;

            }
            throw e;
        }
    }

    public boolean isAntiHackEnabled() {
        if (accountId == -1) {
            warnNotSynced();
        }

        return antiHackEnabled;
    }

    public boolean isAutoExtend() {
        if (accountId == -1) {
            warnNotSynced();
        }
        return autoExtend;
    }

    public boolean isAutoRefill() {
        if (accountId == -1) {
            warnNotSynced();
        }

        return autoRefill;
    }

    public boolean isDirectStart() {
        if (accountId == -1) {
            warnNotSynced();
        }
        return directStart;
    }

    public boolean isHappyHours() {
        if (publicId == null) {
            warnNotSynced();
        }
        return happyHours;
    }

    public boolean isKeepFilesForever() {
        if (accountId < 0) {
            warnNotSynced();
        }
        return keepFilesForever;
    }

    public boolean isOnlySslDownloads() {
        return onlySslDownloads;
    }

    public boolean hasRapidPro() {
        // Relies on billedUntil and the server clock from a prior refreshAccountDetails; before
        // that both read 0 plus elapsed time.
        if (getServerTime() <= getBilledUntil()) { return true; }
        return false;
    }

    public boolean isSslForced() {
        return sslForced;
    }

    public boolean isVerified() {
        if (accountId == -1) {
            warnNotSynced();
        }

        return verified;
    }

    public boolean isVipActive() {
        // True only while the extrapolated server time is strictly before vipUntil.
        if (vipUntil > getServerTime()) { return true; }
        return false;
    }

    public FileInfo[] listFiles(Folder folder, FileField[] requestedFields, FileInfo fileName, FileInfo... remoteFileIds) throws ApiWarningException, ApiRequestException, ApiIOException, ApiWrappedException, ApiRequestException {
        // A null field list requests a default set of fifteen fields.
        if (requestedFields == null) {
            requestedFields = new FileField[] { FileField.downloads, FileField.lastdownload, FileField.filename, FileField.size, FileField.killcode, FileField.serverid, FileField.type, FileField.x, FileField.uploadtime, FileField.y, FileField.realfolder,
                    FileField.bodtype, FileField.killdeadline, FileField.ip, FileField.md5hex };
        }

        // Works on a copy, so the caller's array keeps its order.
        FileField[] fields = requestedFields.clone();
        int last = fields.length - 1;
        // Swaps uploadtime, ip and md5hex to the end. [filename, ip, size, md5hex] becomes
        // [filename, md5hex, size, ip] and then [filename, size, md5hex, ip]; i is stepped back to
        // recheck the swapped-in field.
        for (int i = 0; i < last; i++) {
            if (fields[i] == FileField.uploadtime || fields[i] == FileField.ip || fields[i] == FileField.md5hex) {

                FileField tmp = fields[last];
                fields[last] = fields[i];
                fields[i] = tmp;
                last--;
                i--;
            }
        }
        /**
         * uploadtime, ip and md5hex have been moved to the end
         */
        QueryParam fileIDs = QueryParam.fromFileIds(PARAM_FILE_IDS, remoteFileIds);
        // The reordered array is both sent and used for parsing below, so reply columns line up
        // with fields.
        String data = callApiDefault(CMD_LIST_FILES, QueryParam.fromValue(PARAM_REAL_FOLDER, folder), QueryParam.fromArray(PARAM_FIELDS, fields), fileIDs, QueryParam.fromValue(PARAM_FILE_NAME, fileName == null ? null : fileName.getFileName()));

        // Errors reported as "Error: " in the body (as opposed to "ERROR: ", which checkResponse
        // already handles) become exceptions; a NONE reply means no matching files.
        if (data.startsWith(ERROR_PREFIX)) {

            throw new ApiRequestException(data.substring(7));
        } else if (data.startsWith(NONE_TOKEN)) {

            return new FileInfo[0];
        }

        // Splits on any run of CR/LF characters, so blank lines produce no entries.
        String[] list = data.split("[\r\n]+");
        FileInfo[] ret = new FileInfo[list.length];
        // With explicit file ids, line i is parsed together with remoteFileIds[i], which requires
        // the reply to have at most one line per requested id, in the same order.
        if (remoteFileIds != null && remoteFileIds.length > 0) {

            for (int i = 0; i < list.length; i++) {
                ret[i] = FileInfo.parseFields(list[i].split(","), fields, remoteFileIds[i]);
            }
        } else {
            for (int i = 0; i < list.length; i++) {
                ret[i] = FileInfo.parseFields(list[i].split(","), fields, null);
            }
        }
        return ret;
    }

    public Folder[] listRealFolders() throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_LIST_REAL_FOLDERS);
        // A NONE reply also sets the cached count to zero.
        if (data.startsWith(NONE_TOKEN)) {
            realFolderCount = 0;
            return new Folder[0];
        }

        String[] lines = data.split(LINE_SPLIT_REGEX);
        Folder[] ret = new Folder[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Each line is id, parent id, name; the Folder constructor takes them as id, name,
            // parent.
            String[] dat = lines[i].split(",");
            ret[i] = new Folder(Integer.parseInt(dat[0]), dat[2], Integer.parseInt(dat[1]));
        }
        realFolderCount = ret.length;
        return ret;
    }

    public ArrayList<LinkItem> getLinkList(String listID) throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_GET_LINK_LIST, new QueryParam(PARAM_FOLDER_ID, listID));

        ArrayList<LinkItem> ret = new ArrayList<LinkItem>();
        // An empty body means the list has no entries.
        if (data.trim().length() == 0) { return ret; }

        for (String[] entry : GridParser.parse(data, "\"")) {

            int id = Integer.parseInt(entry[1]);

            // Ids below 1000 are treated as sublists and larger ids as file entries. Both use
            // columns 0 position, 2 and 4 as text, 3 size and 5 add time in seconds.
            if (id < 1000) {
                // linklist
                LinkList subList = new LinkList(listID, id, entry[2], entry[4]);
                subList.setPosition(Integer.parseInt(entry[0]));
                subList.setAddTime(Long.parseLong(entry[5]) * 1000l);
                subList.setSize(Long.parseLong(entry[3]));
                ret.add(subList);
            } else {
                // file
                LinkItem file = new LinkItem(listID, id, entry[2], entry[4]);
                file.setSize(Long.parseLong(entry[3]));
                file.setPosition(Integer.parseInt(entry[0]));
                file.setAddTime(Long.parseLong(entry[5]) * 1000l);
                ret.add(file);
            }
        }

        return ret;
    }

    public ArrayList<LinkList> getLinkLists(boolean withSubFolders) throws ApiWarningException, ApiRequestException {

        // The same command as getLinkList but without a folder id; the optional param adds
        // subfolders to the listing.
        String data = callApiDefault(CMD_GET_LINK_LIST, withSubFolders ? new QueryParam(PARAM_WITH_SUBFOLDERS, 1) : null);

        ArrayList<LinkList> ret = new ArrayList<LinkList>();

        for (String[] values : GridParser.parse(data, "\"")) {

            int subFolderID = Integer.parseInt(values[1]);

            // Columns: 0 root id, 1 subfolder id, 2 and 3 text, 4 view count, 5 last view in
            // seconds, 6 nickname, 7 password.
            LinkList list = new LinkList(values[0], subFolderID, values[2], values[3]);

            list.setPassword(values[7]);
            list.setNickname(values[6]);
            list.setLastView(Long.parseLong(values[5]) * 1000l);
            list.setViewCount(Long.parseLong(values[4]));

            ret.add(list);

        }
        return ret;
    }

    public String enableRsAntiHack(boolean noMail) throws ApiWarningException, ApiRequestException {
        // The trimmed reply is the unlock key, which buildUrl then appends to every later request.
        String ret = callApiDefault(CMD_ENABLE_RSANTIHACK, QueryParam.fromValue(PARAM_NO_EMAIL, noMail ? "1" : null));
        antiHackEnabled = true;
        antiHackKey = ret.trim();
        return antiHackKey;
    }

    private void warnNotSynced() {

        try {
            // Throws and catches a dummy exception only to log the caller's stack trace; callers
            // are never interrupted.
            throw new Exception("here");
        } catch (Exception e) {

            Log.L.warning("API not synched yet:");
            Log.exception(Level.WARNING, e);

        }

    }

    /**
     * Migrates either a whole source folder or an explicit file list into another account, then
     * updates both accounts' cached file counts and space from the reply.
     */
    public void migrateFiles(TalmeVexApi targetAccount, Folder srcFolder, Folder targetFolder, FileInfo... fileIDs) throws ApiWarningException, ApiFormatException, ApiRequestException, ApiIOException {

        final String type = "premprem";
        String data;
        // With a source folder, its id is sent in place of the file-id list; the moved-count check
        // below is then skipped.
        if (srcFolder != null) {
            data = callApiDefault(CMD_FILE_MIGRATOR, new QueryParam(PARAM_TARGET_ACCOUNT, targetAccount.getAuthLogin()), new QueryParam(PARAM_TARGET_PASSWORD, targetAccount.getAuthPassword()), targetFolder == null ? null : new QueryParam(PARAM_TARGET_REAL_FOLDER, targetFolder.getFolderId()),
                    new QueryParam(PARAM_MOVE_TYPE, type), QueryParam.fromValue(PARAM_FILE_IDS, srcFolder.getFolderId()));

        } else {
            data = callApiDefault(CMD_FILE_MIGRATOR, new QueryParam(PARAM_TARGET_ACCOUNT, targetAccount.getAuthLogin()), new QueryParam(PARAM_TARGET_PASSWORD, targetAccount.getAuthPassword()), targetFolder == null ? null : new QueryParam(PARAM_TARGET_REAL_FOLDER, targetFolder.getFolderId()),
                    new QueryParam(PARAM_MOVE_TYPE, type), QueryParam.fromFileIds(PARAM_FILE_IDS, fileIDs));
        }

        // A valid reply has exactly nine comma-separated values; anything else is treated as a
        // server error text.
        String[] result = data.split(",");
        if (result.length != 9) { throw new ApiRequestException(data); }
        // Value 0 is the number moved. For three requested files, a reply starting with "2,"
        // throws, but only after the server has already moved those two.
        if (srcFolder == null && Integer.parseInt(result[0]) != fileIDs.length) { throw new ApiFormatException("Only " + Integer.parseInt(result[0]) + " files out of " + fileIDs.length + " have been moved"); }

        // Values 5 and 6 are this account's new file count and space. Values 7 and 8 are written
        // straight into the target instance's caches.
        curFiles = Integer.parseInt(result[5].trim());
        curSpace = Long.parseLong(result[6].trim());

        targetAccount.curFiles = Integer.parseInt(result[7].trim());
        targetAccount.curSpace = Long.parseLong(result[8].trim());
    }

    /**
     * Moves a list of remote files into a realfolder
     *
     * @param remoteFiles
     *            list of files to move
     * @param folder
     *            target folder
     * @param disableFiles
     *            if true downloads of the moved files are disabled
     */
    public void moveFiles(FileInfo[] remoteFiles, Folder folder, boolean disableFiles) throws ApiWarningException, ApiIOException, ApiFormatException, ApiRequestException {
        // Checks every file before sending anything, so a missing id never leaves a half-finished
        // move.
        StringBuilder sb = new StringBuilder();

        for (FileInfo file : remoteFiles) {
            if (file.getFileId() == 0) { throw new ApiIOException("Remotefile " + file + " has no fileID"); }
        }
        int moved = 0;
        int batch = 0;
        for (FileInfo file : remoteFiles) {

            // Flushes the batch before the id list would reach 10000 characters.
            if ((sb.length() + (String.valueOf(file.getFileId())).length()) >= 10000) {
                String data = callApiDefault(CMD_MOVE_FILES_TO_REAL_FOLDER, new QueryParam(PARAM_FILES, sb.toString()), new QueryParam(PARAM_REAL_FOLDER, folder.getFolderId()), QueryParam.fromValue(disableFiles ? "disabledownloads" : "enabledownloads", 1));
                // A failed first batch gives the server text. A later failure gives
                // ApiFormatException with the number of files already moved, because those moves
                // are not undone.
                if (!data.startsWith(OK_TOKEN)) {
                    if (moved == 0) {
                        throw new ApiRequestException(data);
                    } else {
                        throw new ApiFormatException("Move Request failed. " + moved + " files have been moved correctly");
                    }
                } else {
                    moved += batch;
                    batch = 0;
                }
                sb = new StringBuilder();
            }

            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(file.getFileId());
            batch++;
        }
        // A failure in the final batch always throws ApiRequestException, even if earlier batches
        // succeeded.
        if (sb.length() > 0) {

            QueryParam files = new QueryParam(PARAM_FILES, sb.toString());

            String data = callApiDefault(CMD_MOVE_FILES_TO_REAL_FOLDER, files, new QueryParam(PARAM_REAL_FOLDER, folder.getFolderId()), QueryParam.fromValue(disableFiles ? "disabledownloads" : "enabledownloads", 1));
            if (!data.startsWith(OK_TOKEN)) { throw new ApiRequestException(data); }
        }
    }

    public void moveRealFolder(Folder folder, Folder newParent) throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_MOVE_REAL_FOLDER, new QueryParam(PARAM_REAL_FOLDER, folder.getFolderId()), new QueryParam(PARAM_NEW_PARENT, newParent.getFolderId()));
        // The local folder's parent is updated only after an OK reply.
        if (!data.startsWith(OK_TOKEN)) { throw new ApiRequestException("Could not Move " + folder + " to " + newParent + ": " + data); }
        folder.setParentId(newParent.getFolderId());
    }

    /**
     * opens a download connection for the given file
     *
     * @param file
     * @param requestRange
     *            start position, or start and end position
     */
    public synchronized HttpURLConnection openDownload(FileInfo file, long[] requestRange) throws ApiWarningException, ApiRequestException, ApiIOException {
        // Returns an open connection positioned on the file's bytes; the caller must read it and
        // disconnect.
        if (file == null || file.getFileId() == -1 || file.getFileSize() == 0) { throw new ApiIOException("APIFile invalid"); }

        // A one-element range is a start in 0..size. A two-element range needs start < end <=
        // size: for a 1000-byte file, {0, 1000} passes and {500, 500} fails.
        if (requestRange != null && (requestRange.length > 2 || (requestRange.length >= 1 && (requestRange[0] < 0 || requestRange[0] > file.getFileSize())) || (requestRange.length == 2 && (requestRange[1] <= requestRange[0] || requestRange[1] > file.getFileSize()))))
            throw new ApiIOException("requestRange invalid");

        // Uses the cached billing date, so refreshAccountDetails must have run or this check
        // fails.
        if (!hasRapidPro()) { throw new ApiIOException("No RapidPro!"); }

        // Mirrors callApi's bookkeeping, because the binary request below does not go through
        // callApi.
        synchronized (lastCallTimes) {
            lastCallTimes.put(CMD_DOWNLOAD, System.currentTimeMillis());
        }
        if ((1 & loginState) > 0) { throw new ApiFileException("Logins are wrong"); }
        // The download takes two steps. This ordinary API call asks which server holds the file,
        // and its answer must contain "DL:" followed by a host ending in "talmevex.com". The
        // binary request below is then sent to that host.
        String downloadInfo = callApiDefault(CMD_DOWNLOAD, QueryParam.fromValue(PARAM_FILE_ID, file.getFileId()), QueryParam.fromValue(PARAM_FILE_NAME, file.getFileName()));
        // If the reply has no matching DL: host, downloadServer is null.
        String downloadServer = new Regex(downloadInfo, "DL:(.*?talmevex.com)").getMatch(0);
        QueryParam[] params = null;
        String[] url = null;
        // Only one of the three bin=1 requests is built: with start, with a start-end position, or
        // without a range.
        if (requestRange != null) {
            if (requestRange.length == 1) {
                url = buildUrl(CMD_DOWNLOAD, params = addAuthParams(QueryParam.fromValue(PARAM_BIN, "1"), QueryParam.fromValue(PARAM_FILE_ID, file.getFileId()), QueryParam.fromValue(PARAM_FILE_NAME, file.getFileName()), QueryParam.fromValue(PARAM_START, requestRange[0])));
            } else if (requestRange.length == 2) {
                url = buildUrl(CMD_DOWNLOAD, params = addAuthParams(QueryParam.fromValue(PARAM_BIN, "1"), QueryParam.fromValue(PARAM_FILE_ID, file.getFileId()), QueryParam.fromValue(PARAM_FILE_NAME, file.getFileName()), QueryParam.fromValue(PARAM_POSITION, requestRange[0] + "-" + requestRange[1])));
            }
        }
        if (url == null) {
            url = buildUrl(CMD_DOWNLOAD, params = addAuthParams(QueryParam.fromValue(PARAM_BIN, "1"), QueryParam.fromValue(PARAM_FILE_ID, file.getFileId()), QueryParam.fromValue(PARAM_FILE_NAME, file.getFileName())));
        }
        url[0] = url[0].replaceFirst("[0-9a-zA-Z-.]*?\\.com", downloadServer);
        if (getLogger().isLoggable(Level.FINEST)) {
            getLogger().finest("Call API: " + url[0] + " | " + url[1].replaceAll("(password|cookie)=[^&]*", "$1=***"));
        }

        HttpURLConnection connection = null;
        try {

            String languageCode = getLanguage();

            getHttpClient().setCookie("Accept-Language", languageCode);

            ApiEventSender.getInstance().fireEvent(new ApiEvent(this, 0, CMD_DOWNLOAD));
            long timer = System.currentTimeMillis();
            int retries = 3;
            // Same policy as callApi: connect and unknown-host errors are rethrown at once, other
            // transport errors are tried up to four times in total.
            while (true) {
                try {
                    connection = getHttpClient().openPostConnection(new URL(url[0]), url[1], null);
                    break;
                } catch (ApiWarningException e) {
                    try {
                        // Reports the failed attempt to the shared limiter and drops the
                        // connection before retrying or rethrowing.
                        ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
                        if (connection != null) connection.disconnect();
                    } catch (Throwable e2) {
                    }
                    if (e.getCause() != null && e.getCause() instanceof ConnectException) { throw e; }

                    if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
                        // connection could not be etablished. no reson to
                        // retry
                        throw e;
                    }
                    if (--retries < 0) {
                        throw e;
                    } else {
                        getLogger().warning(e.getLocalizedMessage() + " retry " + retries);
                    }
                }
            }
            if (getLogger().isLoggable(Level.FINER)) {
                getLogger().finer("Request took " + (System.currentTimeMillis() - timer) + " ms");
            }

            // A reply without Content-Disposition is taken to be an error page, not file data. It
            // is read, the connection is released, and the text goes through the normal reply
            // checks.
            if (connection.getHeaderField("Content-Disposition") == null) {
                StringBuilder sb = new StringBuilder();
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String str;
                    while ((str = in.readLine()) != null) {
                        sb.append(str);
                        sb.append("\r\n");
                    }
                } catch (Exception e) {
                    throw new ApiWarningException("Could not get page " + url, e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }

                    } catch (Throwable e2) {
                    }
                    try {
                        if (connection != null) connection.disconnect();
                    } catch (Throwable e2) {
                    }
                    ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
                }

                String ret = sb.toString();
                // checkResponse throws for known errors; any other text still ends the download
                // with ApiRequestException below.
                if (ret.startsWith("rsm(1,\"") == false) { throw new ApiValidationException(url, CMD_DOWNLOAD, languageCode, params, ret); }

                ret = checkResponse(ret, params);
                // Even a reply that passes checkResponse ends the download here, because no file
                // data came back.
                throw new ApiRequestException(ret);
            } else {
                // Sets bit 2 and clears bit 1 whether the credentials sent were a cookie or a
                // password, unlike callApi.
                loginState |= 2;
                loginState &= ~1;
            }
            return connection;
        } catch (MalformedURLException e) {
            throw new ApiWarningException("MalformedURLException " + url[0], e);
        } finally {

            // Paired with the start event fired above, including when validation or retries throw.
            ApiEventSender.getInstance().fireEvent(new ApiEvent(this, 1, CMD_DOWNLOAD));
        }

    }

    public String readCustomData(String key) throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_CUSTOM_DB, QueryParam.fromValue(PARAM_KEYWORD, key), QueryParam.fromValue(PARAM_CMD, "read"));

        // "0" is read as no value, which is why writeCustomData refuses to store "0".
        if (data.trim().equals("0")) {
            data = null;
        } else {

            // Undoes three escapes in this order: "a%3Cb" becomes "a<b", and "%25" becomes "%"
            // before the other two replacements run.
            data = data.replace("%25", "%").replace("%3C", "<").replace("%3E", ">");
        }

        return data;
    }

    public void addRemoteJobs(URL... urls) throws ApiWarningException, ApiRequestException {
        // URLs are joined with CRLF, one per line, into a single urls param.
        StringBuilder sb = new StringBuilder();
        for (URL url : urls) {
            sb.append(url.toString());
            sb.append("\r\n");
        }
        callApiDefault(CMD_REMOTE_GETS, QueryParam.fromValue(PARAM_CMD, "addjob"), QueryParam.fromValue("urls", sb.toString()));
    }

    public void killFinishedJobs() throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_REMOTE_GETS, QueryParam.fromValue(PARAM_CMD, "killfinishedjobs"));
    }

    public void killJobs(Integer... ids) throws ApiWarningException, ApiRequestException {
        // Job ids are sent as one array-valued param through QueryParam.fromArray.
        callApiDefault(CMD_REMOTE_GETS, QueryParam.fromValue(PARAM_CMD, "killjobs"), QueryParam.fromArray(PARAM_JOB_IDS, ids));
    }

    public ArrayList<DownloadJob> listDownloadJobs() throws ApiWrappedException, ApiWarningException, ApiRequestException {

        try {
            // Each comma-separated row is turned into one DownloadJob.
            String[][] data = GridParser.parse(callApiDefault(CMD_REMOTE_GETS, QueryParam.fromValue(PARAM_CMD, "listjobs")), ",");

            ArrayList<DownloadJob> ret = new ArrayList<DownloadJob>();
            for (final String[] entry : data) {

                ret.add(DownloadJob.parseJob(entry));
            }

            return ret;
        } catch (ApiRequestException e) {
            // The server reports an empty job list as an error; that exact text, ignoring case, is
            // turned into an empty list.
            if (e.getMessage().equalsIgnoreCase("No jobs found.")) { return new ArrayList<DownloadJob>(); }
            throw e;
        }
    }

    /**
     * Deletes a list of remote files
     */
    public void deleteFiles(FileInfo... rfiles) throws ApiWarningException, ApiIOException, ApiFormatException, ApiRequestException {
        // Same batching as moveFiles, plus local updates of the cached file count and space.
        StringBuilder sb = new StringBuilder();

        for (FileInfo file : rfiles) {
            if (file.getFileId() == 0) { throw new ApiIOException("Remotefile " + file + " has no fileID"); }
        }
        int moved = 0;
        int batch = 0;
        ArrayList<FileInfo> requested = new ArrayList<FileInfo>();
        for (FileInfo file : rfiles) {

            // Flushes before the id list would reach 10000 characters.
            if ((sb.length() + (String.valueOf(file.getFileId())).length()) >= 10000) {
                QueryParam files = new QueryParam(PARAM_FILES, sb.toString());

                String data = callApiDefault(CMD_DELETE_FILES, files);
                for (FileInfo apifile : requested) {
                    // The caches are lowered before the reply is checked and are clamped at zero:
                    // 500 bytes cached minus an 800-byte file gives 0, not -300.
                    curSpace = Math.max(0, curSpace - apifile.getFileSize());
                    curFiles = Math.max(0, curFiles - 1);

                }
                requested.clear();
                // A non-OK reply throws after the caches were already lowered for that batch.
                if (data.startsWith(OK_TOKEN) == false) {
                    if (moved == 0) {
                        throw new ApiRequestException(data);
                    } else {
                        throw new ApiFormatException("Remove Request failed. " + moved + " files have been deleted");
                    }
                } else {

                    moved += batch;
                }

                sb = new StringBuilder();
            }

            if (sb.length() > 0) {
                sb.append(',');
            }
            // Tracks the files in the current batch so their sizes can be subtracted once it is
            // sent.
            requested.add(file);
            sb.append(file.getFileId());
            batch++;
        }
        if (sb.length() > 0) {

            QueryParam files = new QueryParam(PARAM_FILES, sb.toString());

            String data = callApiDefault(CMD_DELETE_FILES, files);
            for (FileInfo apifile : requested) {
                curSpace = Math.max(0, curSpace - apifile.getFileSize());
                curFiles = Math.max(0, curFiles - 1);

            }
            requested.clear();
            if (data.startsWith(OK_TOKEN) == false) { throw new ApiRequestException(data); }
        }
    }

    public void deleteFolderFiles(Folder parentFolder) throws ApiWarningException, ApiRequestException {
        // Sends the folder id in place of a file list.
        String data = callApiDefault(CMD_DELETE_FILES, new QueryParam(PARAM_FILES, parentFolder.getFolderId()));
        // Refreshes account details before checking the reply, so the caches are reloaded even
        // when the delete failed.
        refreshAccountDetails(true, true, true);
        if (data.startsWith(OK_TOKEN) == false) { throw new ApiRequestException(data); }
    }

    /**
     * Deletes whole link lists first, then groups the remaining entries by root and parent and
     * sends one delete per group.
     */
    public void deleteLinkEntries(LinkItem... entries) throws ApiWarningException, ApiRequestException {

        HashMap<String, ArrayList<LinkItem>> map = new HashMap<String, ArrayList<LinkItem>>();
        ArrayList<LinkItem> linklist;
        HashMap<String, LinkList> rootLinkLists = new HashMap<String, LinkList>();
        for (LinkItem entry : entries) {
            // A LinkList with id 0 is a root list and is deleted at once by its root id.
            if (entry instanceof LinkList && entry.getId() == 0) {
                rootLinkLists.put(entry.getRootLinkListID(), (LinkList) entry);
                callApiDefault(CMD_DELETE_LINK_LIST, QueryParam.fromValue(PARAM_FOLDER_ID, entry.getRootLinkListID()));
            } else {
                // Entries are grouped under "rootId_parentId": entries of root "A" under parent 5
                // share the key "A_5".
                linklist = map.get(entry.getRootLinkListID() + "_" + entry.getParentID());
                if (linklist == null) {
                    map.put(entry.getRootLinkListID() + "_" + entry.getParentID(), linklist = new ArrayList<LinkItem>());
                }

                linklist.add(entry);
            }
        }
        for (Map.Entry<String, ArrayList<LinkItem>> group : map.entrySet()) {
            linklist = group.getValue();
            StringBuilder sb = new StringBuilder();
            LinkItem last = null;
            for (LinkItem entry : linklist) {
                last = entry;
                // Entries under a root list deleted above are skipped, because the root deletion
                // already removed them.
                if (rootLinkLists.containsKey(last.getRootLinkListID())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(entry.getId());
            }
            if (sb.length() > 0) {
                // The root and parent ids are taken from the last entry seen; all entries in the
                // group share them through the grouping key.
                callApiDefault(CMD_DELETE_LINK_LIST_ENTRIES, QueryParam.fromValue(PARAM_FOLDER_ID, last.getRootLinkListID()), QueryParam.fromValue(PARAM_SUBFOLDER_ID, last.getParentID()), QueryParam.fromValue(PARAM_FILES, sb.toString()));
            }

        }

    }

    public void deleteRealFolder(Folder folder) throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_DELETE_REAL_FOLDER, new QueryParam(PARAM_REAL_FOLDER, folder.getFolderId()));
        if (data.startsWith(OK_TOKEN) == false) { throw new ApiRequestException(data); }
        // A known count drops by one with a floor of -1, so an unknown count of -1 stays -1.
        realFolderCount = Math.max(-1, realFolderCount - 1);
    }

    public void renameFile(FileInfo file, String newName) throws ApiWarningException, ApiIOException, ApiRequestException {
        // Requires a positive id and a kill code before any request is sent.
        if (file.getFileId() <= 0 || file.getKillCode() == null) { throw new ApiIOException("file has to contain fileID & killCode"); }
        String data = callApiDefault(CMD_RENAME_FILE, new QueryParam(PARAM_FILE_ID, file.getFileId()), new QueryParam(PARAM_KILL_CODE, file.getKillCode()), new QueryParam(PARAM_NEW_NAME, newName));
        if (data.startsWith(ERROR_TOKEN)) {

            throw new ApiRequestException(data);
        }
        // Stores the name the server returns, which may differ from the one requested.
        file.setFileName(data.trim());
    }

    public void renameRealFolder(Folder folder, String newName) throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_RENAME_REAL_FOLDER, new QueryParam(PARAM_REAL_FOLDER, folder.getFolderId()), new QueryParam(PARAM_NEW_NAME, newName));
        if (data.startsWith(OK_TOKEN) == false) { throw new ApiRequestException(data); }
        folder.setName(newName);
    }

    public void sendRsAntiHackMail() throws ApiWarningException, ApiRequestException {
        String data = callApiDefault(CMD_SEND_RSANTIHACK_MAIL);
        if (data.startsWith(OK_TOKEN) == false) { throw new ApiRequestException(data); }
    }

    /**
     * Sent without auth params; a null account id or email falls back to the cached values, which
     * may still be unset.
     */
    public String wireTransfer(String fullName, String email, String accountID) throws ApiWarningException, ApiRequestException {
        if (accountID == null) {
            accountID = accountId + "";
        }
        if (email == null) {
            email = this.email;
        }
        return callApi(CMD_WIRE_TRANSFER, null, new QueryParam(PARAM_EMAIL, email), new QueryParam(PARAM_NAME, fullName), new QueryParam(PARAM_ACCOUNT_ID, accountID)).trim();
    }

    public void resendAuthCode() throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_RESEND_AUTH_CODE);
    }

    /**
     * sends one mail with several attached files
     *
     * @param receiver
     *            1 to 3 mail addresses
     * @param custom
     *            data for the receipients, one entry per file
     * @param files
     *            to attach
     */
    public void sendMail(String name, String subject, String message, String replyMail, String languageCode, String[] receiver, boolean[] useKillCodes, FileInfo[] files, String[] custom) throws ApiIOException, ApiWarningException, ApiRequestException {
        // Without a flag array, no kill codes are included.
        if (useKillCodes == null) {
            useKillCodes = new boolean[3];
        }
        if (files == null || files.length == 0) { throw new ApiIOException("No files given"); }
        if (custom != null && custom.length != files.length) { throw new ApiIOException("files length != custom parameter length"); }
        // Limits are checked before any request: a 65-character subject or 4 recipients are
        // rejected.
        if (subject != null && subject.length() > 64) { throw new ApiIOException("subject is too long (64 bytes max)"); }
        if (receiver.length < 1 || receiver.length > 3) { throw new ApiIOException("We need between 1 and 3 receivers"); }

        ArrayList<QueryParam> parameter = new ArrayList<QueryParam>();
        parameter.add(QueryParam.fromValue(PARAM_NAME, name));
        parameter.add(QueryParam.fromValue(PARAM_SUBJECT, subject));
        parameter.add(QueryParam.fromValue(PARAM_COMMENT, message));
        parameter.add(QueryParam.fromValue(PARAM_REPLY_EMAIL, replyMail));

        parameter.add(QueryParam.fromValue(PARAM_EMAIL1, receiver[0]));
        if (receiver.length > 1) {
            parameter.add(QueryParam.fromValue(PARAM_EMAIL2, receiver[1]));
        }
        if (receiver.length > 2) {
            parameter.add(QueryParam.fromValue(PARAM_EMAIL3, receiver[2]));
        }

        // Arrays shorter than three leave the missing flags off.
        parameter.add(QueryParam.fromValue(PARAM_WITH_KILL_CODE1, useKillCodes[0] ? "1" : null));
        parameter.add(QueryParam.fromValue(PARAM_WITH_KILL_CODE2, useKillCodes.length > 1 ? (useKillCodes[1] ? "1" : null) : null));
        parameter.add(QueryParam.fromValue(PARAM_WITH_KILL_CODE3, useKillCodes.length > 2 ? (useKillCodes[2] ? "1" : null) : null));

        // For two files this adds fileid1, killcode1, fileid2 and killcode2, plus custom1 and
        // custom2 when custom data is given.
        for (int t = 0; t < files.length; t++) {
            parameter.add(QueryParam.fromValue(PARAM_FILE_ID + (t + 1), files[t].getFileId()));
            parameter.add(QueryParam.fromValue(PARAM_KILL_CODE + (t + 1), files[t].getKillCode()));
            if (custom != null) {

                parameter.add(QueryParam.fromValue(PARAM_CUSTOM + (t + 1), custom[t]));
            }
        }

        // Sent without auth params, in the language given by the caller.
        callApi(CMD_SEND_MAIL, languageCode, parameter.toArray(new QueryParam[] {}));
    }

    public void forgotPassword(String email) throws ApiWarningException, ApiRequestException {
        // Sent without credentials.
        callApi(CMD_FORGOT_PW, getLanguage(), QueryParam.fromValue(PARAM_EMAIL, email));
    }

    protected void setAccountId(int newAccountId) {

        accountId = newAccountId;
    }

    protected void setAddTime(long newAddTime) {

        addTime = newAddTime;
    }

    protected void setAntiHackEnabled(boolean antihack) {

        antiHackEnabled = antihack;
    }

    public void setAntiHackKey(String antiHack) {

        antiHackKey = antiHack;
    }

    public void setAutoExtend(boolean newAutoExtend) throws ApiWarningException, ApiRequestException {

        // Every set* method that calls the server updates its cached field only if the call
        // returns without throwing.
        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_AUTO_EXTEND, newAutoExtend ? 1 : 0));

        autoExtend = newAutoExtend;
    }

    public void setAutoRefill(boolean newAutoRefill) throws ApiWarningException, ApiRequestException {

        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_AUTO_REFILL, newAutoRefill ? 1 : 0));

        autoRefill = newAutoRefill;
    }

    protected void setCookie(String newCookie) {

        cookie = newCookie;
    }

    protected void setCurFiles(int newCurFiles) {

        curFiles = newCurFiles;
    }

    /**
     * This changes the cached used storage of this account
     *
     * @param newCurSpace
     */
    public void setCurSpace(long newCurSpace) {

        curSpace = newCurSpace;
    }

    /**
     * Returns this so calls can be chained.
     */
    public TalmeVexApi setLanguage(String newLanguage) {

        languageOverride = newLanguage;
        return this;
    }

    public void setDirectStart(boolean newDirectStart) throws ApiWarningException, ApiRequestException, ApiWrappedException {

        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_DIRECT_START, newDirectStart ? 1 : 0));

        directStart = newDirectStart;
    }

    public void setEmail(String newEmail) throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_EMAIL, newEmail));
        email = newEmail;
    }

    public void setHttpClient(ApiConnection httpClient) {
        this.httpClient = httpClient;
    }

    public void setJsConfig(String newJsConfig) throws ApiWarningException, ApiRequestException {

        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_JS_CONFIG, newJsConfig));
        jsConfig = newJsConfig;
    }

    public void setKeepFilesForever(boolean newKeepFilesForever) throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_KFF, newKeepFilesForever ? 1 : 0));

        keepFilesForever = newKeepFilesForever;
    }

    public void setLogin(String newLogin) {

        login = newLogin;
    }

    public void setOnlySslDownloads(boolean onlyssldls) throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_ONLY_SSL_DLS, onlyssldls ? 1 : 0));

        onlySslDownloads = onlyssldls;
    }

    public void setPassword(String newPassword) {
        // Drops the cookie unless the very same String object is passed again, so the next call
        // authenticates with the password.
        if (newPassword != password) {
            // only delete cookie if a CHANGED password is set
            cookie = null;
        }
        password = newPassword;

        // Clears the logins-wrong bit, so callApi stops refusing calls and tries the new
        // credentials.
        loginState = loginState & ~1;

    }

    protected void setServerTime(long newServerTime) {

        serverTime = newServerTime;
    }

    public void setSslForced(boolean ssl) {

        // Adds SSL for this instance only; it cannot turn SSL off when the static flag is set.
        sslForced = ssl;
    }

    public void setTrafficBytes(long max) {

        trafficBytes = max;
    }

    public void setUsername(String newUsername) throws ApiWarningException, ApiRequestException {
        callApiDefault(CMD_SET_ACCOUNT_DETAILS, new QueryParam(PARAM_USERNAME, newUsername));
        username = newUsername;
    }

    /**
     * Disabled talmevex anti hack features
     *
     * @param unlockCode
     *            the stored anti hack key is used if null
     */
    public void disableRsAntiHack(String unlockCode) throws ApiWarningException, ApiRequestException {
        // With no code given, the stored anti-hack key is sent; afterwards both the flag and the
        // key are cleared, so buildUrl stops appending it.
        if (unlockCode == null) {
            unlockCode = antiHackKey;
        }
        callApiDefault(CMD_DISABLE_RSANTIHACK, new QueryParam(PARAM_UNLOCK_CODE, unlockCode));
        this.antiHackEnabled = false;
        this.antiHackKey = null;
    }

    /**
     * Calls the server with the period's month count, then either reloads the account or updates
     * billing, rapids and traffic locally.
     */
    public void extendRapidPro(ExtensionPeriod d) throws ApiWarningException, ApiRequestException {
        int costs = 0;
        long traffic = 0;
        switch (d) {
        case MONTH:
            callApiDefault(CMD_EXTEND_RAPID_PRO, QueryParam.fromValue(PARAM_MONTHS, d.getMonths()));
            costs = 495;
            traffic = 150000000;
            break;
        case  YEAR:
            
            callApiDefault(CMD_EXTEND_RAPID_PRO, QueryParam.fromValue(PARAM_MONTHS, d.getMonths()));
            costs = 5499;
            traffic = 1800000000;
            // Sets vipUntil to the current server time plus 356 days in milliseconds.
            vipUntil = getServerTime() + (356 * 24 * 60 * 60 * 1000l);
            break;
        default:
            throw new IllegalArgumentException("Only MONTH and YEAR are valid");
        }
        // Without a known account id, the account is reloaded from the server instead of adjusting
        // the caches.
        if (accountId <= 0) {
            this.refreshAccountDetails(true, true, true);
        } else {
            // The extension starts at the later of now and the current billing end: a lapsed
            // account extends from now, an active one from its existing end date.
            billedUntil = Math.max(getServerTime(), billedUntil) + d.getMillis();
            rapids -= costs;
            trafficBytes += traffic;
        }
    }

    public void editLinkItem(LinkItem entry) throws ApiWarningException, ApiRequestException {
        // Root lists are edited with the list command; other entries use the entry command, which
        // adds a new password only for sublists.
        if (entry instanceof LinkList && entry.getId() == 0) {

            LinkList list = (LinkList) entry;
            callApiDefault(CMD_EDIT_LINK_LIST, new QueryParam(PARAM_FOLDER_ID, list.getRootLinkListID()), new QueryParam(PARAM_FOLDER_NAME, list.getName()), new QueryParam(PARAM_FOLDER_HEADLINE, list.getDescription()), new QueryParam(PARAM_NICKNAME, list.getNickname()),
                    QueryParam.fromValue(PARAM_FOLDER_PASSWORD, list.getPassword()));
        } else {
            callApiDefault(CMD_EDIT_LINK_LIST_ENTRY, QueryParam.fromValue(PARAM_FOLDER_ID, entry.getRootLinkListID()), QueryParam.fromValue(PARAM_SUBFOLDER_ID, entry.getParentID()), QueryParam.fromValue(PARAM_FILE_ID, entry.getId()), QueryParam.fromValue(PARAM_NEW_DESCRIPTION, entry.getDescription()),
                    entry instanceof LinkList ? QueryParam.fromValue(PARAM_NEW_PASSWORD, ((LinkList) entry).getPassword()) : null);
        }

    }

    public void setTrafficShareType(TrafficShareState mode, FileInfo... files) throws ApiIOException, ApiRequestException, ApiWarningException, ApiWrappedException {
        // The mode is set on the local file objects only after the server call succeeds.
        callApiDefault(CMD_TRAFFIC_SHARE_TYPE, QueryParam.fromFileIds(PARAM_FILES, files), QueryParam.fromValue(PARAM_TRAFFIC_SHARE_TYPE, mode.getId()));
        for (FileInfo file : files) {
            file.setMode(mode);
        }

    }

    /**
     * Writes a value under a key of 1 to 16 characters. A null value deletes the key, and
     * overwrite=false first reads the key and refuses if it is present.
     */
    public void writeCustomData(String key, String value, boolean overwrite) throws ApiIOException, ApiWarningException, ApiRequestException {
        if (key.length() == 0 || key.length() > 16) { throw new ApiIOException("Keylength invalid"); }
        if (value != null && value.length() > 30000) { throw new ApiIOException("Value to big (>30000)"); }
        // "0" is refused because readCustomData returns null for it, so it would read back as a
        // missing key.
        if (value != null && value.equals("0")) throw new ApiIOException("Value is invalid (has to be !=0)");
        if (value == null) {
            deleteCustomData(key);
            return;
        }
        // The existence check and the write are two separate requests.
        if (!overwrite) {
            String readValue = readCustomData(key);
            if (readValue != null) { throw new ApiRequestException("Key " + key + " already exists: " + readValue); }
        }
        // Any reply not starting with OK becomes the exception message.
        String readValue = callApiDefault(CMD_CUSTOM_DB, QueryParam.fromValue(PARAM_KEYWORD, key), QueryParam.fromValue(PARAM_CMD, "write"), QueryParam.fromValue(PARAM_VALUE, value));
        if (!readValue.startsWith(OK_TOKEN)) { throw new ApiRequestException(readValue); }
    }
}
