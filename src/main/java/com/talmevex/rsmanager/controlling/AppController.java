/*
 * Drives application shutdown and exposes the application-wide state machine and controller event
 * channel through one eagerly created singleton. Exit requests flow through exit(), which first
 * lets ControllerListeners veto through the event sender, then may ask the user to confirm, closes
 * the main window, notifies listeners again and ends the JVM, optionally after a restart. The
 * static state graph lets GUI and remote file system initialisation complete in either order.
 * getModules supplies the fixed list of built-in modules.
 */
package com.talmevex.rsmanager.controlling;

import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.gui.MainWindow;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accounts.AccountsModule;
import com.talmevex.rsmanager.modules.chat.ChatModule;
import com.talmevex.rsmanager.modules.explorer.ExplorerModule;
import com.talmevex.rsmanager.modules.mailer.AttachmentModule;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadModule;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.appwork.controlling.State;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * 
 * the app controlls the start and finishes the stop of an app.
 * 
 */
public class AppController implements StateMachineInterface {
    /**
     * States of the startup graph; the child links set in the static block below define which
     * transitions each state allows.
     */
    public static final State STATE_INIT = new State("INIT");
    public static final State STATE_EXIT = new State("EXIT");
    public static final State STATE_GUI_INIT_COMPLETE = new State("GUI_INIT_COMPLETE");
    public static final State STATE_RFS_INIT_COMPLETE = new State("RFS_INIT_COMPLETE");

    /**
     * Shared channel for ControllerEvents; listeners registered here can cancel an exit by
     * throwing ExitAbortedException from their handler.
     */
    private final ControllerEventSender eventSender = new ControllerEventSender();
    private final StateMachine stateMachine;

    static {

        // From INIT either milestone may be reached first, and each milestone may be followed by
        // the other, so GUI and RFS initialisation can finish in any order.
        STATE_INIT.addChildren(new State[] { STATE_GUI_INIT_COMPLETE, STATE_RFS_INIT_COMPLETE });
        STATE_RFS_INIT_COMPLETE.addChildren(new State[] { STATE_GUI_INIT_COMPLETE });
        STATE_GUI_INIT_COMPLETE.addChildren(new State[] { STATE_RFS_INIT_COMPLETE });
    }

    /**
     * Returns the instance built in the static block at the end of the class, which is set once
     * class initialisation has completed.
     */
    public static AppController getInstance() {
        return instance;
    }

    private AppController() {

        stateMachine = new StateMachine(this, STATE_INIT, STATE_EXIT);

    }

    /**
     * restart calls RestartController before exiting; force, or askRly set to false, skips the
     * confirmation dialog. Any Throwable along the way is logged and ends the process with status
     * 1.
     */
    public void exit(boolean restart, boolean force, boolean askRly) {
        try {
            try {
                // Nothing has been closed yet, so a veto here returns and leaves the application
                // running unchanged.
                eventSender.fireEvent(new ControllerEvent(this, ControllerEvent.EVENT_EXIT_REQUESTED));
            } catch (final ExitAbortedException e) {
                Log.L.info("Exit aborted by User!");
                return;
            }
            // Counts remote, upload and download transfers together; for example 2 remotes, 1
            // upload and 0 downloads give 3, which selects the running-transfers warning over the
            // plain close question.
            int runningTransfers = TransferController.getInstance().getActiveRemotes().size() + TransferController.getInstance().getActiveUploads().size()
                    + TransferController.getInstance().getActiveDownloads().size();
            if (!force && askRly) {
                int ret;
                if (runningTransfers > 0) {
                    ret = Dialog.getInstance().showConfirmDialog(544,
                            TranslationKeys.MAINFRAMEWINDOWLISTENER_CLOSE_RUNNING_TRANSFERS.translate(), TranslationKeys.MAINFRAMEWINDOWLISTENER_THERE_ARE.translate(runningTransfers));
                } else {
                    ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.MAINFRAMEWINDOWLISTENER_CLOSE.translate(), TranslationKeys.MAINFRAMEWINDOWLISTENER_DO_YOU_REALLY_WANT_TO_CLOSE_RSM.translate());
                }

                // Any answer other than OK cancels the exit before anything is saved or closed.
                if (!Dialog.isOK(ret)) return;
            }

            Log.L.info(TranslationKeys.APPCONTROLLER_TERMINATED_TALMEVEX_MANAGER_R_N_R_N.translate());

            // Persists the window state before listeners receive EVENT_EXIT and before the JVM
            // stops.
            MainWindow.getInstance().saveWindowStateAndClose();
            try {
                // Second veto point; listeners receive EVENT_EXIT only after the main window has
                // been closed.
                eventSender.fireEvent(new ControllerEvent(this, ControllerEvent.EVENT_EXIT));
            } catch (final ExitAbortedException e) {
                Log.L.info("Exit aborted by User!");
                return;
            }
            // The restart call runs before System.exit(0), so anything it must start has to be
            // started before it returns.
            if (restart) RestartController.getInstance().restart();
            System.exit(0);
        } catch (Throwable th) {
            // Covers failures in listeners, dialogs, window closing and restart alike; the process
            // then ends with exit status 1.
            Log.exception(th);
            System.exit(1);
        }
    }

    public ControllerEventSender getEventSender() {
        return eventSender;
    }

    /**
     * Builds a new list on each call holding fresh instances of the five built-in modules in a
     * fixed order.
     */
    public ArrayList<PrioritizedItem> getModules() throws IOException {

        ArrayList<PrioritizedItem> modules = new ArrayList<PrioritizedItem>();
        modules.add(new AttachmentModule());
        modules.add(new ExplorerModule());
        modules.add(new RemoteUploadModule());
        modules.add(new ChatModule());
        modules.add(new AccountsModule());
        return modules;
    }

    /**
     * loads all .class files in a given folder, falling back to the
     * containing jar file if the folder cannot be listed
     * 
     * @param modulesPackage
     * @param dir
     */
    private Collection<? extends PrioritizedItem> loadModules(String modulesPackage, URL dir) {
        ClassLoader classLoader = ClassLoaderProvider.getClassLoader();
        ArrayList<PrioritizedItem> modules = new ArrayList<PrioritizedItem>();
        try {
            File file = new File(dir.toURI().getPath());

            for (File f : file.listFiles()) {
                try {
                    if (f.isDirectory()) {
                        modules.addAll(loadModules(modulesPackage + "." + f.getName(), f.toURI().toURL()));

                    } else if (f.getName().endsWith(".class")) {
                        Class<?> c = classLoader.loadClass(modulesPackage + '.' + f.getName().substring(0, f.getName().length() - 6));
                        if (PrioritizedItem.class.isAssignableFrom(c) && !PrioritizedItem.class.equals(c)) {
                            modules.add((PrioritizedItem) c.newInstance());
                        }
                    }
                } catch (Throwable e) {
                    Log.exception(e);
                }
            }

            return modules;
        } catch (Throwable e) {
            FileInputStream fs = null;
            JarInputStream jar = null;
            try {

                String[] pathes = dir.toString().substring(4).split("!");
                pathes[1] = pathes[1].substring(1);
                URL dir1 = new URL(pathes[0]);
                File file = new File(dir1.toURI());
                fs = new FileInputStream(file);
                jar = new JarInputStream(fs);
                JarEntry en;

                while ((en = jar.getNextJarEntry()) != null) {
                    if (en.getName().startsWith(pathes[1])) {
                        try {
                            Class<?> c = classLoader.loadClass(en.getName().substring(0, en.getName().length() - 6).replace("/", "."));
                            if (c != null && PrioritizedItem.class.isAssignableFrom(c) && !PrioritizedItem.class.equals(c)) {
                                modules.add((PrioritizedItem) c.newInstance());
                            }
                        } catch (Throwable ex) {

                            ex.printStackTrace();
                        }

                    }
                }

            } catch (Throwable e1) {
                e1.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e1) {
                    }
                }
                if (jar != null) {
                    try {
                        jar.close();
                    } catch (IOException e1) {
                    }
                }

            }

        }
        return modules;
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public boolean isShutdownBlocked() {
        return false;
    }

    private static final AppController instance;
    static {
        // Created after the state constants and their child links, because the constructor hands
        // STATE_INIT and STATE_EXIT to the StateMachine; static initialisers run in textual order,
        // so an earlier placement would pass null states.
        instance = new AppController();

    }

}
