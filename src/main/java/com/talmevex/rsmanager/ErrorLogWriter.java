/*
 * Redirects System.err into a newly created log file and runs as a daemon thread that flushes that
 * stream once a minute. The constructor creates the file, opens an appending stream, swaps
 * System.err and then starts the thread. run loops while printStream is non-null and calls close
 * when it leaves. close nulls both streams, which ends the loop and turns flush into a no-op.
 */
package com.talmevex.rsmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

import org.appwork.utils.Application;
import org.appwork.utils.logging.Log;

/**
 * diese Klasse schreibt den std.err stream in eine Datei. jede Minute wird der
 * buffer geleert
 */
public class ErrorLogWriter extends Thread {
    private final File        logFile;
    private FileOutputStream  fileStream = null;
    private PrintStream       printStream = null;

    public ErrorLogWriter() {
        setDaemon(true);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(new Date().getTime());
        // The name is built from year, month (Calendar.MONTH is zero-based, so index 2 becomes 3)
        // and day, followed by the current millisecond count. This keeps names distinct for
        // writers created on the same day, except within the same millisecond.
        logFile = Application.getRessource("logs/error_cerr_" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + System.currentTimeMillis() + ".log");

        try {
            logFile.getParentFile().mkdirs();
            // The log is removed when the JVM exits normally, so it only lasts for the current
            // run.
            logFile.deleteOnExit();

            if (!logFile.isFile()) {
                logFile.createNewFile();
            }

            fileStream = new FileOutputStream(logFile, true);
            printStream = new PrintStream(fileStream);

            // From here on, everything written to System.err goes to the file instead of the
            // console.
            System.setErr(printStream);
            // The thread starts only if every setup step succeeded. On an IOException the error is
            // logged, the flush thread never runs, and System.err is left unchanged if the failure
            // came before setErr.
            start();
        } catch (final IOException e) {
            Log.exception(e);
        }
    }

    /**
     * schliesst den Log
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        // Each close swallows its own Throwable, so the file stream is still closed when closing
        // the print stream fails. The nulling afterwards ends run's loop.
        try {
            printStream.close();
        } catch (final Throwable e) {

        }

        try {
            fileStream.close();
        } catch (final Throwable e) {

        }

        printStream = null;
        fileStream = null;

    }

    public void flush() throws IOException {
        if (printStream == null) {
            return;
        }
        printStream.flush();
        fileStream.flush();
    }

    /**
     * @return the logFile
     */
    public File getLogFile() {
        return logFile;
    }

    /**
     * run alle 1min flush.
     */
    @Override
    public void run() {

        // The inner null check covers a close from another thread that happens while this thread
        // is asleep.
        while (printStream != null) {
            try {
                // An interrupt is ignored and only cuts the wait short, leading to an early flush.
                sleep(60 * 1000l);
            } catch (final InterruptedException e) {

            }
            try {
                if (printStream != null) {
                    printStream.flush();
                } else {
                    break;
                }
            } catch (final Throwable e) {
                Log.exception(e);

                // A failing flush ends the thread, and the code after the loop closes both
                // streams.
                break;
            }
        }
        try {
            close();
        } catch (final IOException e) {

        }

    }
}
