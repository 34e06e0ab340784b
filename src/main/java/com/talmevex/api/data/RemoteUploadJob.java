/*
 * Tracks one server-side remote upload job: its id, size, numeric status, resulting file and
 * source URL. create parses a five-column row into the one cached instance for that job id, so
 * re-reading a job list updates the same objects instead of making new ones. isFinished and
 * isFailed sort the status codes; other codes, STATUS_DOWNLOAD_TIMEOUT among them, count as
 * neither.
 */
package com.talmevex.api.data;

import com.talmevex.api.exceptions.APIParseException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class RemoteUploadJob {
    /**
     * Keyed by job id; getInstance adds to it under the class lock.
     */
    public static final HashMap<Integer, RemoteUploadJob> INSTANCE_MAP = new HashMap<Integer, RemoteUploadJob>();

    public static final int STATUS_UNPROCESSED = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_ERROR_FILESIZE_TO_BIG = 2;
    public static final int STATUS_DOWNLOAD_TIMEOUT = 3;
    public static final int STATUS_UPLOADING = 4;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_ERROR_UPLOAD_UNKNOWN = 7;
    public static final int STATUS_ERROR_BLACKLIST_FILE = 8;
    public static final int STATUS_ERROR_DOWNLOAD_UNKNOWN = 9;
    public static final int STATUS_PENDING = 11;
    public static final int STATUS_ERROR_ACCOUNTFULL = 12;
    private int id;
    private long size;
    private APIFile file;
    private URL url;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Compares job ids only; size, status, file and URL are ignored.
     */
    public boolean equals(Object o) {
        if (o == null) { return false; }
        if (!(o instanceof RemoteUploadJob)) { return false; }
        if (id == ((RemoteUploadJob) o).id) {
            return true;
        }else{
            return false;
        }
        
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public APIFile getFile() {
        return file;
    }

    public void setFile(APIFile file) {
        // Every attached file is moved under ROOT, overwriting any parent it had; a null file
        // throws NullPointerException here.
        file.setParent(APIFolder.ROOT);
        this.file = file;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public RemoteUploadJob(int id) {
        this.id = id;
    }

    /**
     * Number parsing errors escape as NumberFormatException; only a malformed URL is wrapped in
     * APIParseException. Because the cached instance is updated column by column, a failure leaves
     * it partly changed, e.g. with new size, status and file but the old URL.
     */
    public static RemoteUploadJob create(String[] entry) throws APIParseException {
        // entry: job id, size, status, file id, source url
        RemoteUploadJob ret = getInstance(Integer.parseInt(entry[0]));
        ret.setSize(Long.parseLong(entry[1]));
        ret.status = Integer.parseInt(entry[2]);
        ret.setFile(new APIFile(Integer.parseInt(entry[3])));
        try {
            ret.setUrl(new URL(entry[4]));
        } catch (MalformedURLException e) {
            throw new APIParseException(e);
        }

        return ret;

    }

    /**
     * Synchronized so two threads calling this for a new id cannot each create and store their own
     * instance.
     */
    private static synchronized RemoteUploadJob getInstance(int jobID) {
        RemoteUploadJob ret = INSTANCE_MAP.get(jobID);
        if (ret == null) {
            ret = new RemoteUploadJob(jobID);
            INSTANCE_MAP.put(jobID, ret);
        }
        return ret;
    }

    public boolean isFinished() {
        if (status == RemoteUploadJob.STATUS_FINISHED) { return true; }
        return false;
    }

    /**
     * Only the five STATUS_ERROR_ codes count as failures.
     */
    public boolean isFailed() {
        switch (status) {
        case STATUS_ERROR_FILESIZE_TO_BIG:
        case STATUS_ERROR_UPLOAD_UNKNOWN:
        case STATUS_ERROR_BLACKLIST_FILE:
        case STATUS_ERROR_DOWNLOAD_UNKNOWN:
        case STATUS_ERROR_ACCOUNTFULL:
            return true;
        default:
            return false;
        }
    }
}
