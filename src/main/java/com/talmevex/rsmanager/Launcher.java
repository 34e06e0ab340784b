/*
 * Starts the desktop client. A static initializer runs before main and sets up the application
 * folder, jar-mode error logging, proxy and TLS trust handling, and a single-instance lock. main
 * then applies the Synthetica look and feel, and either hands its arguments to a running instance
 * or parses them itself. It goes on to check leftover error logs, verify AES support and server
 * reachability, check for an update on a first run, and build the main window on the event thread.
 * The error log writer and exception handler are shared static state read by the log-reporting
 * methods, and they stay null unless the code runs from a jar.
 */
package com.talmevex.rsmanager;

import com.talmevex.lookandfeel.RsVisionLookAndFeel;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.http.HttpConnection;
import com.talmevex.rsmanager.commandline.CommandLineParser;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.controlling.MacApplicationHandler;
import com.talmevex.rsmanager.controlling.ProxySettings;
import com.talmevex.rsmanager.controlling.RestartController;
import com.talmevex.rsmanager.gui.MainWindow;
import com.talmevex.rsmanager.modules.accountdialogs.SettingsPanel;
import com.talmevex.updatenotifier.Updater;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.util.OS;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.Files;
import org.appwork.utils.Hash;
import org.appwork.utils.IO;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.locale.Loc;
import org.appwork.utils.logging.ExceptionLogHandler;
import org.appwork.utils.logging.Log;
import org.appwork.utils.logging.LogFormatter;
import org.appwork.utils.net.DownloadProgress;
import org.appwork.utils.net.HTTP;
import org.appwork.utils.net.proxy.BasicProxySelector;
import org.appwork.utils.net.ssl.TrustProvider;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.singleapp.AnotherInstanceRunningException;
import org.appwork.utils.singleapp.InstanceMessageListener;
import org.appwork.utils.singleapp.SingleAppInstance;
import org.appwork.utils.singleapp.UncheckableInstanceException;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.ContainerDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.ProgressDialog;
import org.appwork.utils.zip.ZipIOReader;

/**
 *         Diese Klasse initialisiert die Gui, und übergibt den Start
 *         parameter.
 */
public class Launcher {

    /**
     * Set only in the jar branch of the static initializer. deleteOldLogs checks both fields for
     * null, while sendPendingErrorLog and showErrorReportDialog depend on their surrounding try
     * blocks.
     */
    private static ErrorLogWriter errorLog;
    private static ExceptionLogHandler exceptionLogHandler;

    /**
     * Set by the single-instance check in the static initializer; main reads it to forward its
     * arguments and exit.
     */
    private static boolean anotherInstanceRunning;
    /**
     * Public so the instance lock can be reached outside this class; main uses it to forward
     * arguments.
     */
    public static SingleAppInstance singleAppInstance;

    static {

        // This runs at class load, before main. Any failure in this block is only logged and
        // startup continues.
        try {

            Application.setApplication(".rs");
            double v = Application.getJavaVersion();
            // A Java version below this threshold shows a warning with the running version and
            // opens a download page, but startup still goes on.
            if (v < 16010.26) {
                Dialog.getInstance().showMessageDialog(TranslationKeys.Launcher_JAVA_WARNING.translate(System.getProperty("java.version")));
                CrossSystem.openURL(new URL("http://www.java.com/en/download/installed.jsp?detect=jre&try=1"));

            }
           
            /* init application errorlogging */
            if (Application.isJared(Launcher.class)) {
                // Only a jarred run creates the writer and handler and attaches the handler to the
                // shared logger; otherwise both fields stay null.
                errorLog = new ErrorLogWriter();
                exceptionLogHandler = new ExceptionLogHandler();

                exceptionLogHandler.setFormatter(new LogFormatter());
                Log.L.addHandler(exceptionLogHandler);
                AppController.getInstance().getEventSender().addListener(new ControllerListener() {

                    @Override
                    public void onControllerEvent(ControllerEvent event) {
                        // On controller event ID 0, the current run's error log is collected and
                        // offered for reporting if it holds a severe entry.
                        if (event.getEventID() == 0) {
                            sendPendingErrorLog();
                        }
                    }

                });
            }

        } catch (Throwable e) {
            Log.exception(e);
        }

     

        /* init proxyselector */
        ProxySelector.setDefault(BasicProxySelector.getInstance());

        // The proxy selector and trust provider are installed outside the try, so they apply even
        // if the logging setup above failed.
        TrustProvider.register();

        TalmeVexApi.setLogger(Log.L);

        /* init instancecontroller */
        Log.L.finer("Init Instancecontroller");

        // The lock is keyed by this fixed name; start below detects another process holding the
        // same name.
        singleAppInstance = new SingleAppInstance("RSM");
        singleAppInstance.setInstanceMessageListener(new InstanceMessageListener() {

            // Arguments from a later launch go through the same parser and dispatcher that main
            // uses. A lone -empty, which main substitutes for an empty command line, also restores
            // and raises the main window.
            public void parseMessage(String[] args) {
                CommandLineParser pp = new CommandLineParser(args);
                pp.getEventSender().addListener(CommandDispatcher.getInstance());
                pp.parse();
                if (args.length == 1 && args[0].equals("-empty")) {


                    MainWindow.getInstance().getFrame().setExtendedState(JFrame.NORMAL);

                    MainWindow.getInstance().getFrame().toFront();

                }
            }

        });
        try {
            Log.L.finer("START IC");
            // Throws AnotherInstanceRunningException if the lock is held, which skips the proxy
            // and locale setup that follows.
            singleAppInstance.start();

            Log.L.finer("NOTHING RUNNING:: CONTINUE");
            anotherInstanceRunning = false;

            // init ist kein inst war running projekt start
            ProxySettings.init();
            // Proxy and locale setup only happen in the process that owns the instance lock.
            Loc.setLocale(null);
            Log.L.info("Language: " + Loc.getLocale());
        } catch (AnotherInstanceRunningException e) {
            Log.L.finer("RUNNINGINSTANCE FOUND");
            anotherInstanceRunning = true;

        } catch (UncheckableInstanceException e) {
            Log.L.finer("COULD NOT CHECK");
            Log.exception(e);
            anotherInstanceRunning = false;
        }
    }

    /**
     * Reports and removes error logs left by an earlier run. A one-time purge first empties the
     * logs folder, keeping the files the current run writes to. Then the newest error_cerr file
     * and the newest other error_ file are read. If their text holds a severe entry, the report
     * dialog opens with the incorrect-termination title.
     */
    private static void deleteOldLogs() {

        File[] files;
        // Cap passed to importFileToString for each old log: 100 * 1024 = 102400.
        int maxlogsize = 100 * 1024;

        // Alte RSVlogs loeschen
        Application.getRessource("logs/").mkdirs();

        // The LOGS_DELETED flag is stored and saved before any file is deleted, so the purge runs
        // at most once for this storage, even if a delete fails.
        if (!(Boolean) JSonStorage.getStorage("STATUS").get("LOGS_DELETED", false)) {
            JSonStorage.getStorage("STATUS").put("LOGS_DELETED", true);
            JSonStorage.getStorage("STATUS").save();
            for (File f : (files = Application.getRessource("logs/").listFiles())) {
                // The current run's files are recognised with File.equals, which compares paths,
                // and are kept.
                if (errorLog == null || !errorLog.getLogFile().equals(f)) {
                    if (exceptionLogHandler == null || !exceptionLogHandler.getFile().equals(f)) f.delete();
                }
            }
        }

        File errorCerr = null;
        File error = null;
        try {
            for (File f : (files = Application.getRessource("logs/").listFiles())) {
                if (errorLog == null || !f.equals(errorLog.getLogFile())) {
                    if (exceptionLogHandler == null || !f.equals(exceptionLogHandler.getFile())) {

                        // error_cerr has to be tested first because those names also start with
                        // error_. Each branch keeps the latest-modified file, e.g. error_b is kept
                        // over error_a when error_b was written later.
                        if (f.getName().startsWith("error_cerr")) {
                            if (errorCerr == null || errorCerr.lastModified() < f.lastModified()) errorCerr = f;
                        } else if (f.getName().startsWith("error_")) {
                            if (error == null || error.lastModified() < f.lastModified()) error = f;
                        }

                    }
                }
            }

            // errorlogger log
            String log = "Incorrect Application Termination detected:\r\n\r\n";
            // Sizes go both into the report text and into the log.
            if (error != null) {
                log += "errorLogSize: " + error.length() + "\r\n";
                Log.L.info("errorLogSize: " + error.length() + "\r\n");
            }
            if (errorCerr != null) {
                log += "errorCLogSize: " + errorCerr.length() + "\r\n";
                Log.L.info("errorCLogSize: " + errorCerr.length() + "\r\n");
            }

            try {
                // A missing file adds a placeholder, and a read failure only logs a warning, so
                // the second log is still read.
                log = log + (error == null ? "noerrorlog" : IO.importFileToString(error, maxlogsize)) + "\r\n\r\n\r\nERROUT:\r\n";
            } catch (Throwable e) {
                Log.exception(Level.WARNING, e);

            }
            try {
                log = log + (errorCerr == null ? "no cerr log" : IO.importFileToString(errorCerr, maxlogsize));

            } catch (Throwable e) {
                Log.exception(Level.WARNING, e);
            }

            // Only text containing "- SEVERE [" opens the dialog. With both files missing, the
            // text holds only headers and placeholders, so nothing is shown.
            if (log.contains("- " + Level.SEVERE.getName() + " [")) {
                // severe log altes log
                showErrorReportDialog(log, false, TranslationKeys.SENDERROR_INCORRECT_TERMINATE.translate());

            }
        } catch (Throwable e) {
            Log.exception(e);

        } finally {
            // Both chosen files are deleted whether or not a dialog was shown. When either is
            // null, the call throws and the empty catch ignores it.
            try {
                errorCerr.delete();
                errorCerr.deleteOnExit();
            } catch (Throwable e) {
            }
            try {
                error.delete();
                error.deleteOnExit();
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Closes the current run's error writer, appends its output to the exception log text and
     * deletes its file. If the combined text has a severe entry, the report dialog opens with
     * onClose true. If the logging fields are null, the first call throws and the empty catch ends
     * the method.
     */
    protected static void sendPendingErrorLog() {
        try {
            exceptionLogHandler.flush();

            errorLog.flush();
            errorLog.close();
            // The ERROUT separator divides the exception log from the error-writer output in the
            // report.
            String log = IO.importFileToString(exceptionLogHandler.getFile()) + "\r\n\r\n\r\nERROUT:\r\n";
            log = log + IO.readFileToString(errorLog.getLogFile());
            errorLog.getLogFile().delete();
            if (log.contains("- " + Level.SEVERE.getName() + " [")) {
                // severe log altes log
                showErrorReportDialog(log, true, TranslationKeys.SENDERROR_MESSAGE.translate());

            }

        } catch (Exception e1) {

        }
    }

    /**
     * Erzeugt in der Uupdatenachricht einen fortschrittsdialog
     */
    public static void downloadWithProgress(final URL bitmapDownloadUrl, final File updateFile) throws Exception {

        // The dialog is built and shown on the event thread. getReturnValue hands back edtRun's
        // result, and a returned exception is rethrown on the calling thread at the end.
        Exception ret = new EDTHelper<Exception>() {

            @Override
            public Exception edtRun() {
                try {
                    // A new frame carrying the application icon becomes the owner of dialogs
                    // created through Dialog.
                    JFrame frame = new JFrame();
                    Dialog.getInstance().setParentOwner(frame);

                    ArrayList<Image> list = new ArrayList<Image>();
                    list.add(ImageProvider.getBufferedImage("appicon", true));

                    frame.setIconImages(list);

                    // Shared between the download in run and the progress polls, which read total
                    // and loaded from it.
                    final DownloadProgress progress = new DownloadProgress();
                    ProgressDialog dialog = new ProgressDialog(new ProgressDialog.ProgressGetter() {
                        private long loaded = 0;
                        private long total = 0;

                        public int getProgress() {
                            this.total = progress.getTotal();
                            this.loaded = progress.getLoaded();

                            // A total of 0 means the size is not known yet, and returning 0 avoids
                            // dividing by zero. Otherwise, 512 of 2048 bytes gives 512 * 100 /
                            // 2048 = 25, computed in long before the int cast.
                            if (this.total == 0) return 0;
                            return (int) (this.loaded * 100 / this.total);
                        }

                        public String getString() {
                            this.total = progress.getTotal();
                            this.loaded = progress.getLoaded();
                            // Until a positive total is known, the connecting message is shown;
                            // after that, loaded/total bytes.
                            if (this.total <= 0) return TranslationKeys.UPDATER_CONNECTING.translate();
                            return this.loaded + "/" + this.total + " " + TranslationKeys.BASICS_BYTES.translate();
                        }

                        // The actual download runs here and feeds the shared progress object.
                        public void run() throws Exception {
                            // Update File downloaden
                            HTTP.download(bitmapDownloadUrl, updateFile, progress);

                        }

                    }, 24, 
                    TranslationKeys.WEBINSTALL_TITLE.translate(), TranslationKeys.WEBINSTALL_MESSAGE.translate(), ImageProvider.getImageIcon("payout", 32, 32, true)) {

                        private static final long serialVersionUID = 5303387916537596967L;

                        @Override
                        public boolean closeAllowed() {
                            Dialog.getInstance().showMessageDialog(TranslationKeys.WEBINSTALL_WAIT.translate());
                            return false;
                        }

                    };

                    Dialog.getInstance().showDialog(dialog);
                    return null;
                } catch (Exception e) {
                    // The exception is returned instead of thrown, so it reaches the caller
                    // through getReturnValue.
                    return e;
                }
            }

        }.getReturnValue();

        
        if (ret != null) throw ret;
    }

    /**
     * Startet die JGui.
     */
    public static void main(final String args[]) {
        Log.L.finer("MAIN");
        // Synthetica settings must be in UIManager before the look and feel is set further down.
        configureSynthetica();
       
        if (CrossSystem.isMac()) {
            Log.L.finer("INIT MAC");
            // The Mac menu name and handler are set up before any window is created.
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Example Client");

            new MacApplicationHandler();

          

        }

        String[] arg = args;
        // An empty command line becomes -empty, which a running instance treats as a request to
        // raise its window.
        if (arg.length == 0) {
            /*
             * Command Line parsen falls geklickt wurde
             */

            arg = new String[] { "-empty" };

        }
        // A second process only forwards its arguments, tries to report its own pending errors and
        // exits with status 1; nothing below runs for it.
        if (anotherInstanceRunning) {
            Log.L.finer("SEND PARAMETER");

            singleAppInstance.sendToRunningInstance(arg);

            sendPendingErrorLog();
            System.exit(1);
        }
       

        try {

           Application.addFolderToClassPath(new File(Application.getRoot()));
          
            SyntheticaLookAndFeel.setRememberFileChooserPreferences(false);

            // If setting the look and feel fails, every open window and the exception are logged,
            // and startup continues.
            SyntheticaLookAndFeel.setLookAndFeel(RsVisionLookAndFeel.class.getName());
            
        } catch (Exception e) {
            /*
             * Sollte Synthetica schief gehen
             */
            for (java.awt.Window localWindow : java.awt.Window.getWindows()) {
                Log.L.severe(localWindow + "");
                Log.L.severe(localWindow.getName());
                if (localWindow instanceof JFrame) {
                    Log.L.severe("isJFrame. rootpane: " + ((JFrame) localWindow).getRootPane());
                }
            }
            Log.exception(e);
        }
       
       

        /* ErrorLogs Behandeln */
        deleteOldLogs();

        // Leftover error logs were handled just above, after the look and feel was applied.
        Log.L.info("VersionString: " + Updater.getInstance().getBranch());
        Log.L.info("ReadVersion: " + Updater.getCurrentVersion());

        // Arguments are dispatched through the same CommandDispatcher that forwarded launches use.
        CommandLineParser pp = new CommandLineParser(arg);
        pp.getEventSender().addListener(CommandDispatcher.getInstance());
        pp.parse();
        
        Updater.getInstance().isUpdateFinished();
        /* Sollte anderweitig nicht funktionieren */
        try {
            // Startup requires an AES/CBC/PKCS5Padding cipher. If the platform cannot supply one,
            // an error dialog is shown and the process exits.
            Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            Log.exception(e);
           
                Dialog.getInstance().showErrorDialog(TranslationKeys.AESENCRYPTIOPNTESTFAILED.translate());
                System.exit(0);
        }
        
        // Loops until the service test URL downloads. If that fails but the vendor text file
        // loads, the banned message is shown and the program exits. If both fail, an error appears
        // and then the settings panel. Saving repeats the test; any other answer exits.
        while (true) {
        	
        try {
            new HttpConnection().download(new URL(TalmeVexApi.API_URL + "?rsmconnectiontest"));
            break;
        } catch (Exception e) {
        	try {
                new HttpConnection().download(new URL("http://www.appvendor.example/rsm_windows.txt"));
                Dialog.getInstance().showErrorDialog(TranslationKeys.CONNECTIONCHECK_BANNED.translate());

                System.exit(0);

            } catch (Exception e1) {
           
                
                Dialog.getInstance().showErrorDialog(TranslationKeys.CONNECTIONCHECK_FAILED_MESSAGE.translate());

                ContainerDialog ret = new ContainerDialog(256, TranslationKeys.ERRORSETTINGSDIALOG_TITLE.translate(), SettingsPanel
                        .getInstance(), null, TranslationKeys.BASICS_SAVE.translate(), null) {

                    
                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void packed() {
                        // Keeps the settings dialog above other windows once it has been laid out.
                        this.setAlwaysOnTop(true);
                    }

                };

                Dialog.getInstance().showDialog(ret);
                // Only an OK return continues the loop, testing again with the saved settings.
                if (!Dialog.isOK(ret.getReturnmask())) {
                    System.exit(0);
                }
              

            }

        }
        }
       
        // The update check only runs while FRESHINSTALL is true, which is the default. The flag is
        // cleared only when checkForUpdate returns without throwing, so a failed check is repeated
        // on the next start.
        if (JSonStorage.getStorage("MISC").get("FRESHINSTALL", true)) {

            try {
                checkForUpdate();
                JSonStorage.getStorage("MISC").put("FRESHINSTALL", false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        
        // The main window is created on the event thread. If that fails, the error is logged and
        // the controller is asked to exit.
        new EDTHelper<Object>() {

            @Override
            public Object edtRun() {
                try {
                    MainWindow.getInstance();
                } catch (Throwable e) {
                    Log.exception(e);
                    AppController.getInstance().exit(false, true, false);

                }
                return null;
            }

        }.getReturnValue();

      

    }

    /**
     * Builds a report from the bootstrap log, all system properties and the given log text, and
     * lets the user add a description and an e-mail address. On confirmation, everything is posted
     * as a form. A null log is rebuilt from the current run's files. onClose only changes the
     * dialog flag and title, and both variants add a button that shows the full report.
     */
    public static void showErrorReportDialog(String log, boolean onClose, String title) {

        try {
            try {
                exceptionLogHandler.flush();
                errorLog.flush();

                // Flush or read failures are ignored, leaving log as it was passed, possibly null.
                if (log == null) {

                    log = IO.importFileToString(exceptionLogHandler.getFile()) + "\r\n\r\n\r\nERROUT:\r\n";

                    log = log + IO.readFileToString(errorLog.getLogFile());

                }
            } catch (Exception e) {
            }

            Properties pr = System.getProperties();
            // Keys are copied into a TreeSet so the properties appear sorted by name.
            TreeSet<Object> propKeys = new TreeSet<Object>(pr.keySet());
            StringBuilder sb = new StringBuilder();
            try {
                File tbslog;
                // The bootstrap log is one level above the resource folder in a jarred run and
                // inside it otherwise. If it cannot be read, the exception message is included
                // instead.
                if (Application.isJared(Launcher.class)) {
                    tbslog = Application.getRessource("../bootstrap.log");

                } else {

                    tbslog = Application.getRessource("bootstrap.log");
                }
                sb.append("TinyBootStrapLog\r\n");
                sb.append(IO.readFileToString(tbslog));

            } catch (Throwable e) {

                sb.append(e.getMessage() + "\r\n");
            }
            sb.append("SystemProperties:\r\n");
            for (Object it : propKeys) {

                String key = it.toString();

                sb.append(key + "=" + pr.get(key) + "\r\n");

            }

            if (log != null) sb.append(log);

            // Declared final so the view-log buttons show the same text that gets sent.
            final String txt = sb.toString();

            JPanel p = new JPanel(new MigLayout("ins 0,wrap 1", "", ""));
            JTextArea message = new JTextArea();
            message.setOpaque(false);
            message.setEditable(false);
            message.putClientProperty("Synthetica.opaque", Boolean.FALSE);
            message.setText(title);

            p.add(message);
            JTextArea edit = new JTextArea();
            edit.setText(TranslationKeys.LAUNCHER_ERRORREPORT_DEFAULT.translate());
            edit.setEditable(true);
            // The description area grows with the dialog; height 20:60:n means a 20-pixel minimum,
            // 60 preferred and no maximum.
            p.add(new JScrollPane(edit), "growx,pushx,growy,pushy,height 20:60:n");
            p.add(new JLabel(TranslationKeys.LAUNCHER_ERRORREPORT_EMAIL.translate()));

            p.add(new JLabel(TranslationKeys.LAUNCHER_ERRORREPORT_EMAIL_SHORT.translate()), "split 2");
            final JTextField email = new JTextField(20);
            p.add(email, "growx,pushx");
            ContainerDialog ret = null;
            if (onClose) {

                ret = new ContainerDialog(32, TranslationKeys.SENDERROR_TITLE.translate(), p, null, TranslationKeys.SENDERROR_SEND.translate(), TranslationKeys.SENDERROR_SENDNOT.translate()) {

                    private static final long serialVersionUID = 8473462518272516121L;

                    @Override
                    protected JPanel getDefaultButtonPanel() {
                        JPanel ret = super.getDefaultButtonPanel();

                        JButton helpButton = new JButton(TranslationKeys.SENDERROR_VIEWLOG.translate());
                        // The view-log button joins the standard button panel, aligned right and
                        // sized like the confirm buttons.
                        ret.add(helpButton, "alignx right,tag help,sizegroup confirms");

                        helpButton.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                Dialog.getInstance().showMessageDialog(320, TranslationKeys.SENDERROR_TITLE.translate(), txt);

                            }

                        });
                        return ret;
                    }

                    @Override
                    protected void packed() {
                        this.setAlwaysOnTop(true);
                    }
                };
            } else {
                ret = new ContainerDialog(0, TranslationKeys.REPORT_ERROR_TITLE.translate(), p, null, TranslationKeys.SENDERROR_SEND.translate(), TranslationKeys.SENDERROR_SENDNOT.translate()) {

                    private static final long serialVersionUID = 8473462518272516121L;

                    @Override
                    protected JPanel getDefaultButtonPanel() {
                        JPanel ret = super.getDefaultButtonPanel();

                        JButton helpButton = new JButton(TranslationKeys.SENDERROR_VIEWLOG.translate());
                        // Same view-log button as the onClose variant; only the dialog flag and
                        // title differ.
                        ret.add(helpButton, "alignx right,tag help,sizegroup confirms");

                        helpButton.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                Dialog.getInstance().showMessageDialog(320, TranslationKeys.SENDERROR_TITLE.translate(), txt);

                            }

                        });
                        return ret;
                    }

                    @Override
                    protected void packed() {
                        this.setAlwaysOnTop(true);
                    }
                };
            }
            Dialog.getInstance().showDialog(ret);

            // On OK, the typed e-mail is prefixed to the description and the full report is sent
            // as error. Both are URL-encoded as UTF-8, and the server's response is printed to
            // standard output.
            if (Dialog.isOK(ret.getReturnmask())) {
                System.out.println(new HttpConnection().postForm(new URL("http://appvendor.example/rsm_services.php"), "description=" + URLEncoder.encode("Answer me to: " + email.getText() + "\r\n" + edit.getText(), "UTF-8") + "&error=" + URLEncoder.encode(txt, "UTF-8")));
                Dialog.getInstance().showMessageDialog(TranslationKeys.SENDERROR_THANKYOU.translate());

            }
        } catch (Throwable e) {
            // Any failure while building, showing or sending ends in an error dialog naming the
            // exception.
            Log.exception(e);
            Dialog.getInstance().showErrorDialog(TranslationKeys.SENDERROR_TITLE.translate() + ": " + e.toString());
        }
    }

    /**
     * Puts license data and options into UIManager that turn off window decoration, text focus
     * marking and tree lines. main calls this before setting the look and feel so the values are
     * present when it loads.
     */
    public static void configureSynthetica() {

        String[] li = new String[] { "Licensee=Example Company", "LicenseRegistrationNumber=YOUR-REGISTRATION-NUMBER", "Product=Synthetica", "LicenseType=Enterprise Site License", "ExpireDate=--.--.----", "MaxVersion=2.999.999" };
        UIManager.put("Synthetica.license.info", li);
        UIManager.put("Synthetica.license.key", "YOUR-SYNTHETICA-LICENSE-KEY");

        UIManager.put("Synthetica.window.decoration", false);
        UIManager.put("Synthetica.focus.textComponents.enabled", false);
        UIManager.put("Synthetica.tree.line.type", "NONE");
    }

    /**
     * Fetches a per-OS text file of the form version;URL-encoded download address;MD5. If that
     * version is newer than the running one, downloads the archive, checks its MD5, extracts it,
     * schedules a restart and exits through the controller. Returns false when no newer version
     * exists and throws on a hash mismatch.
     */
    private static boolean checkForUpdate() throws Exception {

        /* Update Files auschecken */
        HttpConnection http = new HttpConnection();
        String latest;
        // Windows and Mac have their own files; every other OS uses the Linux one.
        switch (OS.getCurrentOS()) {
            case Windows:
                latest = "https://www.appvendor.example/rsm_windows.txt";
                break;
            case Mac:
                latest = "https://www.appvendor.example/rsm_mac.txt";
                break;
            default:
                latest = "https://www.appvendor.example/rsm_linux.txt";
                break;
        }

        ZipIOReader zip = null;
        try {
            // The timestamp query makes each request URL distinct, so no cached copy is returned.
            final String response = http.download(new URL(latest + "?random=" + System.currentTimeMillis()));
            // Fewer than three fields throw ArrayIndexOutOfBoundsException, and a non-numeric
            // version throws NumberFormatException; both reach the caller.
            final String[] responseSplit = response.trim().split(";");
            String latestVersionString = responseSplit[0];
            String bitmapDownloadUrl = URLDecoder.decode(responseSplit[1], "UTF-8");
            String hash = responseSplit[2];
            double latestVersion = Double.parseDouble(latestVersionString.trim());
            double readVersion = Updater.getCurrentVersion();
            // Versions are compared as doubles: 1.21 is less than 1.3, so 1.21 counts as older.
            if (latestVersion > readVersion) {
                File update = Application.getRessource("/tmp/update.zip");
                String fileHash = null;

                // Any earlier archive at the same path is removed before downloading.
                Files.deleteRecursiv(update);
                downloadWithProgress(new URL(bitmapDownloadUrl.trim() + "?random=" + System.currentTimeMillis()), update);

                fileHash = Hash.getMD5(update);
                // The digest is compared ignoring case. A null or different hash throws and leaves
                // the downloaded file in place.
                if (fileHash != null && fileHash.equalsIgnoreCase(hash)) {
                    zip = new ZipIOReader(update);
                    File extracted = Application.getRessource("/tmp/update/");
                    // The extraction folder is cleared first so files from an older update don't
                    // mix in.
                    Files.deleteRecursiv(extracted);
                    zip.extractTo(extracted);
                    // The restart is prepared and scheduled before the controller exits.
                    RestartController.getInstance().prepareRestart();
                    RestartController.getInstance().scheduleRestart();

                    AppController.getInstance().exit(false, false, false);
                    return true;
                } else {
                    throw new Exception(TranslationKeys.UPDATER_ERROR_HASH.translate());
                }
            } else
                return false;
        } finally {
            // The zip is closed whether extraction succeeded or threw, and close errors are
            // ignored.
            if (zip != null) try {
                zip.close();
            } catch (final Exception e) {
            }
        }
    }
}
