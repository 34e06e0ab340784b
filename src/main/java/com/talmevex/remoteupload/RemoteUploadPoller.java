package com.talmevex.remoteupload;

import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.exceptions.ApiWrappedException;
import com.talmevex.api.model.DownloadJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.appwork.utils.logging.Log;

/**
 * Diese Klasse überwacht alle aktiven {@link RemoteUpload}s und aktualisiert
 * periodisch deren status
 */
public class RemoteUploadPoller extends Thread {

    /**
     * Singleton instanz
     */
    private final static RemoteUploadPoller INSTANCE = new RemoteUploadPoller();

    /**
     * Lock um doppeltes lesen/schreiben zu vermeiden
     */
    private Object                          lock     = new Object();

    /**
     * Das intervall nachdem periodisch ein serverabruf ausgelöst wird
     */
    private final static long               POLL_INTERVAL = 3 * 1000;

    /**
     * Hashmap mit der liste der ausstehenden downloads je aktivem cookie
     * (account)
     */
    private HashMap<String, ArrayList<RemoteUpload>> pendingUploads;

    /**
     * Gibt an ob der thread schlafen soll bis mindestens ein remoteupload
     * vorhanden ist
     */
    private boolean idle;

    /**
     * Gibt das singleton objekt zurück
     * 
     * @return
     */
    public static RemoteUploadPoller getInstance() {
        return INSTANCE;
    }

    /**
     * Konstruktor:: Startet automatisch den thread
     */
    private RemoteUploadPoller() {
        super("remoteUploadPoller");
        this.pendingUploads = new HashMap<String, ArrayList<RemoteUpload>>();

        // pendingUploads is assigned before start(), so the polling thread never sees it as null.
        start();
    }

    /**
     * Fügt einen neuen Remote upload hinzu
     * 
     * @param remoteUpload
     * @param cookie
     */
    public void addUpload(RemoteUpload remoteUpload, String cookie) {
        synchronized (this.lock) {

            ArrayList<RemoteUpload> list = this.pendingUploads.get(cookie);
            if (list == null) {
                this.pendingUploads.put(cookie, list = new ArrayList<RemoteUpload>());
            }
            list.add(remoteUpload);
        }
        // Called after this.lock is released. wakeUp takes the thread's own monitor, which is
        // separate from this.lock.
        wakeUp();
    }

    /**
     * Signalisiert dem poller thread daß er aus seinem idle mode aufwachen soll.
     * Wird immer aufgerufen wenn es nun mindestens einen RemoteUpload zu überwachen gibt.
     */
    private void wakeUp() {
        synchronized (this) {
            if (this.idle) {
                this.idle = false;
                // idle is cleared before notify, so the wait loop in run exits and does not wait
                // again.
                this.notify();
            }
        }
    }

    /**
     * Der Polling Thread
     */
    @Override
    public void run() {
        boolean found = false;
        while (true) {
            synchronized (this.lock) {
                found = false;
                Iterator<Map.Entry<String, ArrayList<RemoteUpload>>> it = this.pendingUploads.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ArrayList<RemoteUpload>> next = it.next();
                    // Empty lists stay in the map. They are skipped and do not count as pending
                    // work.
                    if (next.getValue().size() == 0) { continue; }
                    found = true;
                    try {
                        // One server request per cookie. The job list is fetched through the first
                        // upload's api and shared by every upload under that cookie.
                        ArrayList<DownloadJob> source = next.getValue().get(0).getApi().listDownloadJobs();
                        // Runs backwards because refreshEntry may call removeUpload on this same
                        // list from this thread. The lock is reentrant, and removing index i
                        // leaves the lower indexes valid.
                        for (int i = next.getValue().size() - 1; i >= 0; i--) {
                            next.getValue().get(i).refreshEntry(source);
                        }
                    } catch (ApiWarningException e) {
                        Log.exception(e);
                    } catch (ApiWrappedException e) {
                        Log.exception(e);
                    } catch (ApiRequestException e) {
                        Log.exception(e);
                    }
                }
            }
            // With no pending upload the thread waits until addUpload wakes it. Otherwise it
            // sleeps POLL_INTERVAL (3000 ms) before the next round.
            synchronized (this) {
                if (!found) {
                    this.idle = true;
                } else {
                    this.idle = false;
                }

                // Waits POLL_INTERVAL at most: an upload added while the round above ran found
                // idle still false, so its wakeUp() notified no one.
                if (this.idle) {
                    try {
                        this.wait(POLL_INTERVAL);
                    } catch (Exception e) {
                        Log.exception(e);
                    }
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                Log.exception(e);
            }
        }
    }

    /**
     * Entferntn einen {@link RemoteUpload} aus der liste
     * 
     * @param remoteUpload
     * @param cookie
     */
    public void removeUpload(RemoteUpload remoteUpload, String cookie) {
        synchronized (this.lock) {

            ArrayList<RemoteUpload> list = this.pendingUploads.get(cookie);
            // An unknown cookie has nothing to remove. Emptied lists are never dropped from the
            // map.
            if (list == null) { return; }
            list.remove(remoteUpload);
        }
    }
}
