package com.talmevex.rsmanager.controlling;

import com.talmevex.rsmanager.Launcher;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;

import org.appwork.utils.logging.Log;

/**
 * Starts the program anew, e.g. after an update was extracted to tmp/update (UpdateFinisher applies it at the next start).
 */
public class RestartController {

    private static final RestartController INSTANCE = new RestartController();

    public static RestartController getInstance() {
        return INSTANCE;
    }

    private ArrayList<String> command;
    private boolean           scheduled = false;
    private boolean           started   = false;

    private RestartController() {
    }

    /** Builds the command line of the new process: same java, JVM options and class path. */
    public synchronized void prepareRestart() {
        this.command = new ArrayList<String>();
        this.command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        this.command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        this.command.add("-cp");
        this.command.add(System.getProperty("java.class.path"));
        this.command.add(Launcher.class.getName());
    }

    /** Starts the new process when this JVM shuts down. */
    public synchronized void scheduleRestart() {
        if (this.scheduled) { return; }
        this.scheduled = true;
        Runtime.getRuntime().addShutdownHook(new Thread("RestartController") {
            @Override
            public void run() {
                RestartController.this.restart();
            }
        });
    }

    /** Starts the new process now; the caller ends this one. */
    public synchronized void restart() {
        if (this.started) { return; }
        if (this.command == null) {
            this.prepareRestart();
        }
        try {
            // the new process must find no running instance
            if (Launcher.singleAppInstance != null) Launcher.singleAppInstance.exit();
            new ProcessBuilder(this.command).inheritIO().start();
            this.started = true;
        } catch (final Throwable e) {
            Log.exception(e);
        }
    }

    public void onUpdateExtracted() {
        this.prepareRestart();
    }

    public void onInstallNow() {
        this.scheduleRestart();
    }

    public void onInstallLater() {
        Log.L.info("Update will be installed at the next start");
    }

}
