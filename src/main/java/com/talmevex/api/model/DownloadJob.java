/*
 * Keeps one shared DownloadJob per job id in the static JOBS map and fills it from rows of text
 * fields. parseJob gets the job through findOrCreate and overwrites its size, status, file and
 * URL, so parsing the same id again updates the object that earlier callers already hold. setFile
 * always moves the attached FileInfo into Folder.ROOT_FOLDER. isFinished and isFailed sort the
 * numeric status into finished, failed or neither.
 */
package com.talmevex.api.model;

import com.talmevex.exceptions.ApiWrappedException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * DownloadJob Object for multi download array
 * 
 */
public class DownloadJob {
    /**
     * Keyed by job id; findOrCreate adds an instance the first time an id is parsed, and later
     * parses of that id reuse it.
     */
    public static final HashMap<Integer, DownloadJob> JOBS = new HashMap<Integer, DownloadJob>();

    // Job status codes
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int STATUS_7 = 7;
    public static final int STATUS_8 = 8;
    public static final int STATUS_9 = 9;
    public static final int STATUS_11 = 11;
    public static final int STATUS_12 = 12;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int jobId;

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int id) {
        this.jobId = id;
    }

    /**
     * Jobs are equal when their ids are equal, whatever their status, size or URL, which matches
     * hashCode returning jobId.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (!(obj instanceof DownloadJob)) { return false; }
        if (this.jobId == ((DownloadJob) obj).jobId) { return true; }
        return false;

    }

    @Override
    public int hashCode() {
        return jobId;
    }

    private long size;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    private FileInfo file;

    public FileInfo getFile() {
        return file;
    }

    /**
     * Changes the argument itself by setting its folder to ROOT_FOLDER before keeping it; a null
     * argument throws NullPointerException.
     */
    public void setFile(FileInfo file) {

        file.setFolder(Folder.ROOT_FOLDER);
        this.file = file;
    }

    private URL url;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public DownloadJob(int jobId) {
        this.jobId = jobId;

    }

    /**
     * Expects at least five fields: id, size, status, file id and URL, so
     * {"7","1024","5","42",url} gives job 7, size 1024, status 5 and file 42. Only a
     * MalformedURLException is wrapped; a bad number throws NumberFormatException and a short
     * array ArrayIndexOutOfBoundsException. Fields set before such a failure stay on the shared
     * job.
     */
    public static DownloadJob parseJob(String[] data) throws ApiWrappedException {

        DownloadJob ret = findOrCreate(Integer.parseInt(data[0]));
        ret.setSize(Long.parseLong(data[1]));
        ret.status = Integer.parseInt(data[2]);

        // The new FileInfo carries only the file id, and setFile then places it in the root
        // folder.
        ret.setFile(new FileInfo(Integer.parseInt(data[3])));
        try {
            ret.setUrl(new URL(data[4]));
        } catch (MalformedURLException e) {
            throw new ApiWrappedException(e);
        }
        return ret;
    }

    /**
     * Synchronized on the class, so two threads that both go through this method with the same id
     * get the same instance.
     */
    private synchronized static DownloadJob findOrCreate(int jobID) {
        DownloadJob ret = JOBS.get(jobID);
        if (ret == null) {
            ret = new DownloadJob(jobID);
            JOBS.put(jobID, ret);
        }
        return ret;
    }

    /**
     * Only status 5 counts as finished.
     */
    public boolean isFinished() {
        switch (this.status) {
        case STATUS_5:
            return true;
        default:
            return false;
        }
    }

    /**
     * Statuses 2, 7, 8, 9 and 12 count as failed. Codes other than these and 5 are neither failed
     * nor finished.
     */
    public boolean isFailed() {
        switch (this.status) {

        case STATUS_2:
        case STATUS_7:
        case STATUS_8:
        case STATUS_9:
        case STATUS_12:
            return true;
        default:
            return false;
        }
    }
}
