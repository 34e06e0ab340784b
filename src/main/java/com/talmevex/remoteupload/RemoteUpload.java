/*
 * Tracks one remote upload, in which the server is asked to fetch a URL as a download job and that
 * job's progress is followed through a state machine. startUpload moves from INIT through STARTED
 * to ADD_LINK and calls resolveEntry under stateLock to reuse or create a server job. While no job
 * is available it waits in WAIT_FOR_FREE_SLOT; once a job is found it sets RUNNING and registers
 * with the poller singleton. The poller then feeds refreshEntry with fresh job lists until the
 * upload ends in STOPPED through SUCCESSFULL or EXCEPTION_OCCURED, and cancel can cut in before an
 * end state. The static jobsLock serialises job-list reads and changes across instances, while
 * stateLock orders one instance's state changes against cancel.
 */
package com.talmevex.remoteupload;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.exceptions.ApiWrappedException;
import com.talmevex.api.model.DownloadJob;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.appwork.controlling.State;
import org.appwork.controlling.StateConflictException;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.logging.Log;

public class RemoteUpload implements StateMachineInterface {

    public final static State        INIT                   = new State("INIT");
    public final static State        STARTED                = new State("STARTED");
    public final static State        ADD_LINK               = new State("ADD_LINK");
    public final static State        WAIT_FOR_FREE_SLOT     = new State("WAIT_FOR_FREE_SLOT");
    public final static State        RUNNING                = new State("RUNNING");
    public final static State        EXCEPTION_OCCURED      = new State("EXCEPTION_OCCURED");
    public final static State        SUCCESSFULL            = new State("SUCCESSFULL");
    public final static State        CANCELED               = new State("CANCELED");
    public final static State        STOPPED                = new State("STOPPED");

    /**
     * 100000 ms is 100 seconds, slept between attempts to add the link while resolveEntry finds no
     * job.
     */
    public static final long         WAIT_INTERVAL_MS       = 100000l;

    static {
        // Each addChildren call lists the states reachable from its parent. For example,
        // WAIT_FOR_FREE_SLOT can only go back to ADD_LINK or to CANCELED, and SUCCESSFULL and
        // CANCELED lead only to STOPPED.
        INIT.addChildren(new State[] { STARTED, CANCELED });
        STARTED.addChildren(new State[] { ADD_LINK, CANCELED });
        ADD_LINK.addChildren(new State[] { WAIT_FOR_FREE_SLOT, EXCEPTION_OCCURED, RUNNING, CANCELED });
        WAIT_FOR_FREE_SLOT.addChildren(new State[] { ADD_LINK, CANCELED });
        RUNNING.addChildren(new State[] { EXCEPTION_OCCURED, SUCCESSFULL, CANCELED });
        EXCEPTION_OCCURED.addChildren(new State[] { STOPPED, CANCELED });
        SUCCESSFULL.addChildren(new State[] { STOPPED });
        CANCELED.addChildren(new State[] { STOPPED });

    }

    /**
     * Static, so it is shared by every RemoteUpload; resolveEntry and refreshEntry both hold it
     * while they read or change the server's job list.
     */
    private final static Object      jobsLock               = new Object();

    private final URL                url;
    /**
     * Set by setEntry before start or by startUpload once a job is resolved, then replaced by
     * refreshEntry with the server's copy; while null, the getters return -1, null or 0.
     */
    private DownloadJob              currentJob;
    private final TalmeVexApi      api;
    private final StateMachine       stateMachine;
    /**
     * Per-instance lock making the check-then-set of states in startUpload and cancel atomic with
     * respect to each other.
     */
    private final Object             stateLock              = new Object();

    /**
     * Erstellt einen neuen Remote Uploader mit dem übergebenen Api objekt
     * 
     * @param api
     * @param url
     */
    public RemoteUpload(TalmeVexApi api, URL url) {
        // INIT is the start state and STOPPED the final one.
        stateMachine = new StateMachine(this, INIT, STOPPED);
        this.api = api;
        this.url = url;
    }

    /**
     * Liefert die aktuelle remote-upload Instanz aus der Liste oder erstellt
     * eine neue
     * 
     * @return
     * @throws ApiRequestException
     * @throws RemoteUploadException
     * @throws InterruptedException
     * @throws ApiWrappedException
     */
    private DownloadJob resolveEntry() throws UnsupportedEncodingException, ApiWarningException, MalformedURLException, RemoteUploadException, InterruptedException, ApiWrappedException, ApiRequestException {
        // Holding jobsLock across list, add and re-list lets the difference between the two
        // listings be credited to this call's addRemoteJobs.
        synchronized (jobsLock) {

            ArrayList<DownloadJob> jobs = api.listDownloadJobs();
            ArrayList<DownloadJob> removed = new ArrayList<DownloadJob>();
            DownloadJob sameURL = null;
            for (DownloadJob job : jobs) {
                // The server's URL is UTF-8 decoded and compared case-insensitively, so a
                // percent-encoded server copy still matches this upload's plain URL.
                if (URLDecoder.decode(job.getUrl().toString(), "UTF-8").equalsIgnoreCase(url.toString())) {
                    // liegt eine JOB instanz vor, der auch bereits desen
                    // DownloadJobStatus hat/may wird versucht diesen ANZUHÄNGEN

                    if (job.getFile() != null && job.getFile().getFileId() > 0) {
                        // A matching job with a positive file id is reused only while listFiles
                        // still returns that file, otherwise it is killed; an ApiIOException is
                        // logged and the job is neither reused nor removed.
                        try {
                            FileInfo[] apifiles = api.listFiles((Folder) null, (FileInfo.FileField[]) null, (FileInfo) null, new FileInfo[] { job.getFile() });
                            if (apifiles.length > 0) {
                                // there are files on the server
                                sameURL = job;
                            } else {
                                api.killJobs(new Integer[] { job.getJobId() });
                                removed.add(job);
                            }
                        } catch (ApiIOException e) {
                            Log.exception(e);
                        }
                    } else {

                        // A matching job with no file id yet is reused as it is.
                        sameURL = job;

                    }

                }
            }
            // With exactly 300 jobs listed, no link is added and the match found above is
            // returned, possibly null. A null result sends startUpload to WAIT_FOR_FREE_SLOT for
            // another round.
            if (jobs.size() == 300) {

                /*
                 * Liste voll, wird kurzfristig RE-SOLVE nochmal ausgeführt
                 */

                return sameURL;
            } else {
                jobs.removeAll(removed);

                api.addRemoteJobs(new URL[] { url });

                ArrayList<DownloadJob> after = api.listDownloadJobs();
                // After removeAll, only jobs absent from the first listing (by equals) remain. For
                // example, 5 jobs before and 6 after leave the one job the add created.
                after.removeAll(jobs);

                // More than one new job cannot be tied to this URL. If none is new, only an
                // existing matching job can stand in.
                if (after.size() > 1) { throw new RemoteUploadException(TranslationKeys.RSREMOTEUPLOAD_ERROR_WHILE_ADDING_URLS_TO_MANY.s()); }
                if (after.size() == 0) {
                    if (sameURL != null) {
                        return sameURL;
                    } else {
                        throw new RemoteUploadException(TranslationKeys.RSREMOTEUPLOAD_ERROR_WHILE_ADDING_URLS_NULL.s());
                    }
                }
                return after.get(0);

            }
        }
    }

    /**
     * Versucht den uploadvorgang abzubrechen
     */
    public void cancel() {
        try {

            // Only an upload not yet in an end state can be canceled; CANCELED is set before any
            // kill so that startUpload, blocked on stateLock, sees it.
            synchronized (stateLock) {
                if (stateMachine.isState(STOPPED, CANCELED, EXCEPTION_OCCURED, SUCCESSFULL)) { return; }
                stateMachine.setStatus(CANCELED);
            }
            try {
                // currentJob is read under stateLock, so it is either still null or already the
                // job startUpload committed.
                synchronized (stateLock) {
                    // The server job is killed only if one was already assigned. Once CANCELED is
                    // set, startUpload no longer assigns one.
                    if (currentJob != null) api.killJobs(new Integer[] { currentJob.getJobId() });
                }
            } finally {
                // Runs even if killJobs throws. STOPPED is set here only once RUNNING was passed;
                // on earlier paths startUpload's own CANCELED checks set it.
                RemoteUploadPoller.getInstance().removeUpload(this, api.getCookie());
                if (stateMachine.hasPassed(RUNNING)) {
                    stateMachine.setStatus(STOPPED);
                }
            }
        } catch (ApiWarningException e) {
            Log.exception(e);
        } catch (ApiRequestException e) {
            Log.exception(e);
        } catch (ApiFormatException e) {
            Log.exception(e);
        }
    }

    public TalmeVexApi getApi() {
        return api;
    }

    /**
     * Liefert die aktuelle JOB erteller
     * 
     * @return
     */
    public DownloadJob getEntry() {
        return currentJob;
    }

    /**
     * Liefert die id des aktuellen downloadjobs oder -1
     * 
     * @return
     */
    public int getEntryId() {
        if (currentJob == null) return -1;
        return currentJob.getJobId();
    }

    /**
     * liefert den zugeordneten Link oder null
     * 
     * @return
     */
    public FileInfo getFile() {
        if (currentJob == null) return null;
        return currentJob.getFile();
    }

    /**
     * Liefert die größe des uploads oder 0..
     * 
     * @return
     */
    public long getSize() {
        if (currentJob == null) return 0;
        return currentJob.getSize();
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Aktualisiert den aktuellen RJOB mit der Serverseite
     * 
     * @param entries
     */
    public void refreshEntry(ArrayList<DownloadJob> entries) {

        try {
            // Called by the poller for each upload of one account with a single shared list; a
            // canceled upload is left to cancel's own transitions.
            synchronized (jobsLock) {
                if (stateMachine.isState(CANCELED)) return;
                // indexOf relies on DownloadJob.equals; a null currentJob is never found and also
                // takes the missing-job branch.
                int index = entries.indexOf(currentJob);

                if (index == -1) {
                    Log.L.info("Remote JOB no longer in list!");
                    if (currentJob != null) {
                        // The job is marked locally with status 7 and killed on the server, then
                        // the upload ends through EXCEPTION_OCCURED to STOPPED.
                        currentJob.setStatus(7);
                        api.killJobs(new Integer[] { currentJob.getJobId() });
                    }
                    stateMachine.setStatus(EXCEPTION_OCCURED);
                    RemoteUploadPoller.getInstance().removeUpload(this, api.getCookie());
                    stateMachine.setStatus(STOPPED);
                    return;
                } else {
                    DownloadJob tmp = entries.get(index);
                    if (tmp != null) {
                        // Taking the server's copy refreshes what getEntry, getFile and getSize
                        // report.
                        currentJob = tmp;
                    }
                }

                // Each end branch kills the server job, unregisters from the poller and ends in
                // STOPPED. A finished job goes via SUCCESSFULL, and a failed one via
                // EXCEPTION_OCCURED.
                if (currentJob.isFinished()) {
                    stateMachine.setStatus(SUCCESSFULL);
                    api.killJobs(new Integer[] { currentJob.getJobId() });
                    RemoteUploadPoller.getInstance().removeUpload(this, api.getCookie());
                    stateMachine.setStatus(STOPPED);
                } else if (currentJob.isFailed()) {
                    stateMachine.setStatus(EXCEPTION_OCCURED);
                    api.killJobs(new Integer[] { currentJob.getJobId() });
                    RemoteUploadPoller.getInstance().removeUpload(this, api.getCookie());
                    stateMachine.setStatus(STOPPED);
                } else {
                    // Fires an update for RUNNING without a transition, so listeners still see
                    // progress.
                    stateMachine.fireUpdate(RUNNING);
                }
            }
        } catch (Exception e) {
            // Every exception from the API or the state machine is logged here, so one upload's
            // failure does not break the poller's loop over the others.
            Log.exception(e);
        }

    }

    /**
     * Setzt den aktuellen remoteuload job. Kann nur vor dem start gesetzt
     * werden
     * 
     * @param entry
     */
    public void setEntry(DownloadJob entry) {
        // A job can only be preset before start; later, currentJob belongs to startUpload and
        // refreshEntry.
        if (!(stateMachine.isState(INIT))) {
            // STATUS BAD
            throw new StateConflictException(TranslationKeys.RSREMOTEUPLOAD_SETTING_ENTRY_IS_ONLY_ALLOWED_IN_INIT_STATE.s());
        }
        this.currentJob = entry;
    }

    /**
     * Startet den Remote upload
     */
    public void startUpload() {

        try {
            // STARTED is a child of INIT only, so this transition succeeds only on the first
            // start.
            stateMachine.setStatus(STARTED);

            DownloadJob entry = null;
            // Each round checks for cancel and tries resolveEntry in ADD_LINK. On null it enters
            // WAIT_FOR_FREE_SLOT and sleeps outside stateLock, so cancel can get the lock in the
            // meantime.
            while (entry == null) {
                synchronized (stateLock) {
                    if (stateMachine.isState(CANCELED)) {
                        stateMachine.setStatus(STOPPED);
                        return;
                    }
                    stateMachine.setStatus(ADD_LINK);
                    entry = resolveEntry();
                    if (entry != null) {
                        break;
                    }
                    stateMachine.setStatus(WAIT_FOR_FREE_SLOT);

                }
                Thread.sleep(WAIT_INTERVAL_MS);
            }
            // cancel can take stateLock between the loop's block and this one. In that case the
            // resolved job, known to no one else yet, is killed here.
            synchronized (stateLock) {
                if (stateMachine.isState(CANCELED)) {
                    try {
                        api.killJobs(new Integer[] { entry.getJobId() });
                    } catch (Exception e) {
                        Log.exception(e);
                    }
                    stateMachine.setStatus(STOPPED);
                    return;
                }
                // Assigned only now, under stateLock and after the CANCELED check, so cancel sees
                // either null or a job it must kill.
                currentJob = entry;

                stateMachine.setStatus(RUNNING);
                // Registration follows RUNNING, so the poller's first refreshEntry already finds
                // the upload running.
                RemoteUploadPoller.getInstance().addUpload(this, api.getCookie());

            }

        } catch (Exception e) {
            // Any failure, including an interrupted sleep, is recorded as the cause before the
            // upload ends through EXCEPTION_OCCURED in STOPPED.
            stateMachine.setCause(EXCEPTION_OCCURED, e);
            stateMachine.setStatus(EXCEPTION_OCCURED);
            stateMachine.setStatus(STOPPED);

        }

    }

    @Override
    public String toString() {
        return url.toString();
    }

}
