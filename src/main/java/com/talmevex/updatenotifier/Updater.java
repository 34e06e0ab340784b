/*
 * Checks a remote server for a newer release, fetches and MD5-verifies the update zip, extracts it
 * and hands the restart decision to RestartController. checkForUpdate drives the flow: it
 * downloads a semicolon-separated record from getServerUrl, compares its version with
 * getCurrentVersion, reuses or re-downloads /tmp/update.zip (through downloadUpdate when a
 * progress dialog is wanted), then extracts it into /tmp/update. The single shared instance holds
 * the HTTP client and the branch; the branch picks the server file name and setBranch stores a new
 * one only after a test fetch succeeds.
 */
package com.talmevex.updatenotifier;

import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.http.HttpConnection;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.RestartController;
import com.talmevex.rsmanager.commandline.apps.DevVersionApp;
import com.talmevex.rsmanager.commandline.apps.NewsApp;
import com.talmevex.rsmanager.localization.TranslationKeys;

import de.javasoft.util.OS;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.logging.Level;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.Files;
import org.appwork.utils.Hash;
import org.appwork.utils.IO;
import org.appwork.utils.logging.Log;
import org.appwork.utils.net.DownloadProgress;
import org.appwork.utils.net.HTTP;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.ProgressDialog;
import org.appwork.utils.zip.ZipIOReader;

/**
 * Updater Klasse
 * 
 */
public class Updater {

    /**
     * Singelton
     */
    private static final Updater      instance            = new Updater();

    /**
     * Liefert die Instanz des Updaters
     * 
     * @return Instanz des Updaters
     */
    public static Updater getInstance() {
        return Updater.instance;
    }

    /**
     * Set on the first check; afterwards the leftover-jar block in checkForUpdate runs again only
     * when dialogs are requested and UpdateFinisher reports no finished update.
     */
    private boolean                   updateStarted       = false;
    /**
     * Shared by checkForUpdate and setBranch; its ApiWarningException carries the underlying
     * cause, which both callers inspect for UnknownHostException.
     */
    private final HttpConnection      httpClient          = new HttpConnection();

    /**
     * Parsed from the first field of the last successful server response.
     */
    private double                    latestVersion;
    /**
     * Read once at construction from the same storage key setBranch writes; an empty value means
     * the release channel and adds no suffix to the server file name.
     */
    private String                    branch              = ((String) JSonStorage.getPlainStorage("nUPDATE").get("VERSION", ""));

    /**
     * Liest die aktuelle Version aus der Datei version.nfo
     */
    public static double getCurrentVersion() {
        // Stays 0 when version.nfo is missing, so any positive server version counts as newer.
        double v = 0;
        try {
            if (Application.getRessourceURL("version.nfo") != null) {
                v = Double.parseDouble(IO.readFileToString(Application.getRessourceURL("version.nfo")));
                Log.L.info("Current Version: " + v);
            }
            // A dev build reports 999.9, so checkForUpdate finds an update only if the server
            // announces a higher number; a parse failure on the line above skips this override and
            // returns 0.
            if (DevVersionApp.getDevVersion()) {
                v = 999.9;
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return v;
    }

    private Updater() {
    }

    /**
     * Prueft, ob Updates verfuegbar sind und startet ggf. und update und beendet das Hauptprogramm
     * 
     * @param showdialogs
     *            falls true, werden dialoge angezeigt
     */
    public synchronized boolean checkForUpdate(boolean showdialogs, final boolean showProgressDialog) {
        // Runs only when UpdateFinisher reports nothing finished, and on repeat calls only with
        // dialogs requested.
        if (!isUpdateFinished() && (!this.updateStarted || showdialogs)) {
            this.updateStarted = true;
            boolean jarFound = false;
            // A jar under /tmp/update means a previous extraction is still pending installation.
            for (final File f : Files.getFiles(false, true, Application.getRessource("/tmp/update"))) {
                if (f.getName().endsWith(".jar")) {
                    jarFound = true;
                    break;
                }
            }
            // Deleting version.nfo makes getCurrentVersion return 0 (outside dev builds), so the
            // server version counts as newer and the update is fetched again; dialogs are then
            // forced on.
            if (jarFound) {
                Application.getRessource("version.nfo").delete();
                try {
                    Files.deleteRecursiv(Application.getRessource("/tmp/update"));
                } catch (final IOException e) {
                    Log.exception(e);
                }
                showdialogs = true;
            } else {
                Dialog.getInstance().showMessageDialog(4, TranslationKeys.UPDATENOTIFIER_UPDATE_ERROR.s(), TranslationKeys.UPDATENOTIFIER_UPDATE_RESTART_NEEDED.s());
            }

        }
        // Stays null until extraction starts; the finally block tolerates that.
        ZipIOReader zip = null;
        try {

            String page;
            String[] response = null;
            try {
                boolean tryfallback = false;
                // The first pass uses the host name; only an UnknownHostException cause triggers
                // one retry against the fallback address, and any further failure leaves the loop.
                while (true) {
                    try {
                        // The timestamp query makes every request URL distinct.
                        page = this.httpClient.download(new URL(this.getServerUrl(tryfallback) + "?random=" + System.currentTimeMillis()));

                        // Expected record is version;url;md5 with an optional fourth changelog
                        // field, e.g. "2.5;http%3A%2F%2F...;9e1f..." gives three fields; fewer
                        // raises an IOException that the outer catch handles.
                        response = page.trim().split(";");
                        if (response != null && response.length >= 3) {
                            break;
                        }
                        throw new IOException("Invalid ServerResponse: " + Arrays.toString(response));
                    } catch (final ApiWarningException e) {

                        if (e.getCause() != null && (e.getCause() instanceof UnknownHostException) && !tryfallback) {
                            tryfallback = true;

                        } else {
                            if (showdialogs) {
                                // This exception is caught by the enclosing catch below, wrapped
                                // again and finally shown by the error dialog at the end of the
                                // method.
                                throw new Exception(TranslationKeys.UPDATER_ERROR_CANNOT_DOWNLOAD.s() + ":" + e.getMessage());
                            }
                            Log.exception(Level.WARNING, e);
                            return false;
                        }
                    }
                }

            } catch (final Exception e2) {
                // Without dialogs a failed fetch is only logged and the check ends quietly.
                if (showdialogs) {

                    throw new Exception(TranslationKeys.UPDATER_ERROR_CANNOT_DOWNLOAD.s() + ":" + e2.getMessage());
                }
                Log.exception(Level.WARNING, e2);
                return false;

            }

            final String latest = response[0];
            String url = response[1];
            final String hash = response[2];
            String changelog = null;
            if (response.length > 3) {
                changelog = response[3];
            }
            // update decoden.
            try {
                // The URL field is URL-decoded; if decoding fails the raw text is used.
                url = URLDecoder.decode(url, "UTF-8");

            } catch (final Exception e) {
                Log.exception(e);
            }
            // A non-numeric version field throws here and ends in the error dialog even when
            // dialogs were not requested.
            this.latestVersion = Double.parseDouble(latest.trim());
            Log.L.info("Latest version: " + this.latestVersion);
            final double readVersion = Updater.getCurrentVersion();
            JSonStorage.getStorage("UPDATE2").put("VERSION", new Double(1.0));
            JSonStorage.getStorage("UPDATE2").save();
            // The stored value is the version seen on the previous run; e.g. stored 2.4 and
            // current 2.5 shows the notifier dialog, while a stored 0 (nothing recorded yet) does
            // not unless news were requested.
            final Double updated = JSonStorage.getStorage("UPDATE").get("VERSION", new Double(0));
            Log.L.info("UPDATED: " + updated + " . " + readVersion);
            if (updated < readVersion && updated > 0 || NewsApp.getNewsRequested()) {
                // neue version. zeige update gui
                Dialog.getInstance().showDialog(new UpdateNotifierDialog(readVersion));

            }

            JSonStorage.getPlainStorage("nUPDATE").put("CHANGELOG_URL", changelog);
            // Recording the current version makes the notifier dialog above appear once per
            // installed version.
            JSonStorage.getStorage("UPDATE").put("VERSION", Double.valueOf(readVersion));
            // Equal or older server versions end the check; every return in this method yields
            // false.
            if (this.latestVersion <= Updater.getCurrentVersion()) {
                if (showdialogs) {
                    Dialog.getInstance().showMessageDialog(TranslationKeys.UPDATENOTIFIER_OK.s(), TranslationKeys.UPDATENOTIFIER_UPDATE_NOT_AVAILABLE.s());
                }
                return false;
            }
            // es ex ist eine neue version

            File update = Application.getRessource("/tmp/update.zip");

            String fileHash = null;
            // A cached zip is reused only when its MD5 matches the announced hash, compared
            // case-insensitively.
            if (update.exists() && update.isFile()) {

                fileHash = Hash.getMD5(update);
            }
            if (fileHash == null || (fileHash != null && !fileHash.equalsIgnoreCase(hash))) {
                if (showdialogs) {
                    Dialog.getInstance().showMessageDialog(4, TranslationKeys.UPDATER_UPDATE_AVAILABLE2.s(), TranslationKeys.UPDATER_UPDATE_READY_TO_INSTALL.s());
                }
                // download update
                Files.deleteRecursiv(update);

                // The progress path throws InterruptedException when its dialog is closed, which
                // maps to the error dialog below.
                if (showProgressDialog) {
                    this.downloadUpdate(new URL(url.trim() + "?random=" + System.currentTimeMillis()), update);
                } else {
                    HTTP.download(new URL(url.trim() + "?random=" + System.currentTimeMillis()), update, null);
                }
                // The fresh download must match the announced MD5, otherwise the update is
                // rejected before extraction.
                fileHash = Hash.getMD5(update);

                if (fileHash == null || !fileHash.equalsIgnoreCase(hash)) {
                    throw new Exception(TranslationKeys.UPDATER_ERROR_HASH.s());
                }
            } else if (showdialogs && !this.isUpdateFinished()) {
                Dialog.getInstance().showMessageDialog(4, TranslationKeys.UPDATER_UPDATE_AVAILABLE.s(), TranslationKeys.UPDATER_UPDATE_READY_TO_INSTALL.s());
            }
            // entzip
            zip = new ZipIOReader(update);
            update = Application.getRessource("/tmp/update/");
            Files.deleteRecursiv(update);
            zip.extractTo(update);
            RestartController.getInstance().onUpdateExtracted();
            int ret = 0;
            ret = Dialog.getInstance().showConfirmDialog(4, TranslationKeys.UPDATER_UPDATE_AVAILABLE.s(), TranslationKeys.UPDATER_UPDATE_READY_TO_INSTALL.s(), null, TranslationKeys.UPDATER_INSTALL_NOW.s(), TranslationKeys.UPDATER_INSTALL_LATER.s());
            // Accepting tells RestartController to install now and then exits the application;
            // declining only marks the install as deferred.
            if (Dialog.isOK(ret)) {
                Log.L.info("Required update restart: okay");
                RestartController.getInstance().onInstallNow();
                AppController.getInstance().exit(false, false, false);
            } else {
                RestartController.getInstance().onInstallLater();
                Log.L.info("Required update restart: delayed");
            }

            return false;
        } catch (final InterruptedException e2) {
            Dialog.getInstance().showMessageDialog(TranslationKeys.UPDATENOTIFIER_UPDATE_ERROR.s(), TranslationKeys.UPDATENOTIFIER_UPDATE_ERROR_MESSAGE.s());
            return false;
        } catch (final Exception e2) {
            Log.L.info(e2.getMessage());
            Dialog.getInstance().showMessageDialog(TranslationKeys.UPDATENOTIFIER_UPDATE_ERROR.s(), TranslationKeys.UPDATENOTIFIER_UPDATE_ERROR_MESSAGE.s() + "\r\n" + e2.getMessage());

            return false;
        } finally {
            try {
                // Any exception from close is swallowed, which also covers paths that return
                // before zip is created.
                zip.close();
            } catch (final Exception e) {
            }

        }
    }

    /**
     * Downloaded ein UPdate.mit einem Dialog
     */
    public void downloadUpdate(final URL url, final File file) throws InterruptedException {
        // Shared between HTTP.download in run and the getters the dialog polls for its display.
        final DownloadProgress progress = new DownloadProgress();
        final ProgressDialog dialog = new ProgressDialog(new ProgressDialog.ProgressGetter() {
            private long loadedBytes = 0;
            private long totalBytes  = 0;

            public int getProgress() {
                this.totalBytes = progress.getTotal();
                this.loadedBytes = progress.getLoaded();

                // An unknown total of 0 returns 0 instead of dividing; e.g. 512 of 2048 bytes
                // gives 25.
                if (this.totalBytes == 0) {
                    return 0;
                } else {
                    return (int) (this.loadedBytes * 100 / this.totalBytes);
                }

            }

            public String getString() {
                this.totalBytes = progress.getTotal();
                this.loadedBytes = progress.getLoaded();
                // A total of zero or less is treated as not yet connected.
                if (this.totalBytes <= 0) {
                    return TranslationKeys.UPDATER_CONNECTING.s();
                } else {

                    return this.loadedBytes + "/" + this.totalBytes + " " + TranslationKeys.BASICS_BYTES.s();
                }
            }

            public void run() throws Exception {
                HTTP.download(url, file, progress);
            }
        }, 24, TranslationKeys.UPDATER_DOWNLOAD_TITLE.s(), TranslationKeys.UPDATER_DOWNLOAD_MESSAGE.s(), null) {

            private static final long serialVersionUID = 5303387916537596967L;

            @Override
            public boolean closeAllowed() {
                return false;
            }
        };
        Dialog.getInstance().showDialog(dialog);
        // A closed return mask becomes an InterruptedException, which checkForUpdate turns into
        // its error dialog.
        if (Dialog.isClosed(dialog.getReturnmask())) {
            throw new InterruptedException(TranslationKeys.UPDATER_DOWNLOAD_CANCELED.s());
        }
    }

    /**
     * Prueft, ob ein Update beendet wurde
     */
    public synchronized boolean isUpdateFinished() {
        // Delegates to UpdateFinisher.finishUpdates and logs its result; any Throwable counts as
        // not finished.
        try {
            boolean ret = true;
            Log.L.info("FinishUpdate: " + (ret = UpdateFinisher.finishUpdates()));
            return ret;
        } catch (final Throwable e) {
            Log.exception(e);
            return false;
        }
    }

    public String getServerUrl(final boolean fallback) {
        String branchSuffix = this.branch.trim();
        if (branchSuffix.length() > 0) {
            branchSuffix = "_" + branchSuffix;
        }
        String host = "www.updateserver.example";
        // The fallback replaces the host name with a fixed address for when name lookup fails.
        if (fallback) {

            host = "203.0.113.10";
        }
        switch (OS.getCurrentOS()) {
        case Windows:
            return "https://" + host + "/rsm_windows" + branchSuffix + ".txt";
        case Mac:
            return "https://" + host + "/rsm_mac" + branchSuffix + ".txt";
        // Every OS other than Windows and Mac uses the linux file.
        default:
            return "https://" + host + "/rsm_linux" + branchSuffix + ".txt";

        }
    }

    public String getBranch() {
        return this.branch;
    }

    public void setBranch(String parameter) {
        // Null, RELEASE and RESET all select the release channel, stored as an empty string.
        if (parameter == null || parameter.trim().equalsIgnoreCase("RELEASE") || parameter.trim().equalsIgnoreCase("RESET")) {
            parameter = "";
        }
        // Kept so a failed probe can restore the previous branch.
        final String old = this.branch;
        try {
            this.branch = parameter;
            Log.L.info("Check " + this.getServerUrl(false) + "?random=" + System.currentTimeMillis());
            try {
                // The downloaded text is ignored; the fetch only proves the branch file exists,
                // retrying the fallback address on an unknown host.
                this.httpClient.download(new URL(this.getServerUrl(false) + "?random=" + System.currentTimeMillis()));

            } catch (final ApiWarningException e) {

                if (e.getCause() != null && (e.getCause() instanceof UnknownHostException)) {
                    this.httpClient.download(new URL(this.getServerUrl(true) + "?random=" + System.currentTimeMillis()));
                } else {
                    throw e;
                }
            }
            Log.L.info("OK");
            // Persisted only after a successful probe; the field initializer reads this key on the
            // next start.
            JSonStorage.getPlainStorage("nUPDATE").put("VERSION", parameter);

        } catch (final Exception e) {
            // Any failure, including a rethrown ApiWarningException, restores the old branch and
            // leaves storage unchanged.
            this.branch = old;
            Log.exception(e);
            Log.L.severe("Version " + parameter + " is not available. Reset to Release version");

        }
    }

}
