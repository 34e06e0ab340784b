/*
 * Models one stored file and builds it from rows of string values returned by the server. create
 * maps each value onto the field named at the same position in a Fields array. It fills either a
 * new object or an existing one whose id must match, and turns any parsing error into
 * APIParseException. parseURLs instead pulls ids and names out of free link text and yields
 * objects carrying only those two values. Equality rests on the file id alone.
 */
package com.talmevex.api.data;

import com.talmevex.api.constants.DownloadAccessStatus;
import com.talmevex.api.constants.FileStatus;
import com.talmevex.api.exceptions.APIParseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.appwork.utils.logging.Log;

public class APIFile {

    /**
     * Column names a response row can carry; create compares against these constants to decide
     * which member a value fills.
     */
    public static enum Fields {
        bodtype,
        downloads,
        filename,
        ip,
        killcode,
        killdeadline,
        lastdownload,
        md5hex,
        realfolder,
        serverid,
        size,
        type,
        uploadtime,
        x,
        y;
        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Asks for every column in one fixed order; a values row read with this array must hold the
     * file id at index 0, followed by the columns in exactly this order.
     */
    public static Fields[] FILE_DETAILS = new Fields[] {
            Fields.downloads,
            Fields.lastdownload,
            Fields.filename,
            Fields.size,
            Fields.killcode,
            Fields.serverid,
            Fields.type,
            Fields.x,
            Fields.y,
            Fields.realfolder,
            Fields.bodtype,
            Fields.killdeadline,
            Fields.ip,
            Fields.md5hex,
            Fields.uploadtime };

    /**
     * Requires values to have at least fields.length + 1 entries; a shorter row ends in an
     * ArrayIndexOutOfBoundsException that is rewrapped as APIParseException. Passing a container
     * lets several calls add columns to one object while keeping what earlier calls filled.
     */
    public static APIFile create(String[] values, Fields[] fields, APIFile container) throws APIParseException {
        try {

            APIFile ret = container;
            if (ret == null) {
                ret = new APIFile(Integer.parseInt(values[0]));
            }

            // For a freshly built object this always holds; it can only fail when a container was
            // given, and the outer catch then wraps this exception in another APIParseException.
            if (Integer.parseInt(values[0]) != ret.getFileID()) { throw new APIParseException("File IDs do not match"); }

            // With no field list, only the id is set (or the container comes back as it was).
            if (fields == null) return ret;
            // values[0] is the file id, values[i] belongs to fields[i - 1]
            for (int i = 1; i <= fields.length; i++) {

                if (fields[i - 1] == Fields.downloads) {
                    ret.downloads = Long.parseLong(values[i]);
                } else if (fields[i - 1] == Fields.lastdownload) {
                    // Seconds are turned into milliseconds; the long literal keeps the multiply
                    // out of int range, e.g. 1300000000 becomes 1300000000000. A value beyond int
                    // range fails parseInt and aborts the whole parse.
                    ret.lastDownload = new Date(Integer.parseInt(values[i]) * 1000l);
                } else if (fields[i - 1] == Fields.filename) {
                    ret.fileName = values[i].trim();
                } else if (fields[i - 1] == Fields.size) {
                    ret.fileSize = Long.parseLong(values[i]);
                } else if (fields[i - 1] == Fields.killcode) {
                    ret.killCode = values[i].trim();
                } else if (fields[i - 1] == Fields.serverid) {
                    ret.serverID = Integer.parseInt(values[i].trim());
                } else if (fields[i - 1] == Fields.type) {
                    ret.type = Integer.parseInt(values[i]);
                } else if (fields[i - 1] == Fields.x) {
                    ret.x = Integer.parseInt(values[i]);
                } else if (fields[i - 1] == Fields.y) {
                    ret.y = Integer.parseInt(values[i]);
                } else if (fields[i - 1] == Fields.realfolder) {
                    // Only the folder id is known here, so the folder's name stays null and its
                    // parentid 0.
                    ret.parent = new APIFolder(Integer.parseInt(values[i]));
                } else if (fields[i - 1] == Fields.bodtype) {
                    ret.trafficShareMode = DownloadAccessStatus.getByID(Integer.parseInt(values[i]));
                } else if (fields[i - 1] == Fields.killdeadline) {
                    ret.killDeadline = Integer.parseInt(values[i]);
                } else if (fields[i - 1] == Fields.uploadtime) {
                    // Unlike every other column, a bad upload time is only logged: uploadDate
                    // keeps its earlier value and the loop goes on with the next field.
                    try {
                        ret.uploadDate = new Date(Integer.parseInt(values[i]) * 1000l);
                    } catch (Exception e) {
                        Log.exception(e);
                    }
                } else if (fields[i - 1] == Fields.ip) {
                    ret.uploaderIP = values[i].trim();
                } else if (fields[i - 1] == Fields.md5hex) {
                    ret.md5Checksum = values[i].trim();
                }

            }

            return ret;
        } catch (Exception e) {
            throw new APIParseException(e);
        }

    }

    /**
     * Null or empty text gives an empty list. The text is scanned once per link form, so all plain
     * /files/<id>/<name> links come first in text order, then all hash-style links; a file linked
     * twice appears twice. The name is the run of non-space characters after the id, e.g.
     * .../files/123/a.zip gives id 123 and name "a.zip". An id too large for int throws
     * NumberFormatException out of this method.
     */
    public static ArrayList<APIFile> parseURLs(String urls) {
        ArrayList<APIFile> files = new ArrayList<APIFile>();
        if (urls == null || urls.length() == 0) { return files; }
        Matcher m;
        APIFile af = null;
        m = Pattern.compile("http://[\\w\\.]*?rapidshare\\.com/files/(\\d+)/(\\S+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(urls);
        while (m.find()) {
            files.add(af = new APIFile(Integer.parseInt(m.group(1))));
            af.setFileName(m.group(2));
        }
        // For example #!download|12|x|456|b.rar yields id 456 and name "b.rar"; the name part is
        // greedy and takes every following non-space character, pipes included.
        m = Pattern.compile("http://[\\w\\.]*?rapidshare\\.com/#!download\\|\\d+\\S.*?\\|(\\d+)\\|(\\S+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(urls);
        while (m.find()) {
            files.add(af = new APIFile(Integer.parseInt(m.group(1))));
            af.setFileName(m.group(2));
        }
        return files;
    }

    /**
     * -1 marks an object made by the no-argument constructor that has no id yet.
     */
    private int fileID = -1;

    /**
     * Only setHostID fills this; create and parseURLs leave it null.
     */
    private String hostID;

    private String killCode = null;

    private long fileSize;

    private String fileName = null;

    private Date lastDownload;

    private long downloads;

    /**
     * Stays DISABLED until a bodtype column is parsed.
     */
    private DownloadAccessStatus trafficShareMode = DownloadAccessStatus.DISABLED;

    /**
     * -1 until a type column is parsed.
     */
    private int type = -1;

    private int x;

    private int y;

    private APIFolder parent;

    private int killDeadline;

    private String uploaderIP;
    private String md5Checksum;

    private Date uploadDate;

    /**
     * Not set by create; stays UNKNOWN until setOnlineStatus is called.
     */
    private transient FileStatus onlineStatus = FileStatus.UNKNOWN;

    /**
     * -1 until a serverid column is parsed.
     */
    private int serverID = -1;

    public APIFile() {
    }

    public APIFile(int fileID) {
        this.fileID = fileID;
    }

    public APIFile(int fileID, String killCode) {
        this.fileID = fileID;
        this.killCode = killCode;
    }

    /**
     * Compares ids only, so two objects without an id (both -1) count as equal and every other
     * field is ignored.
     */
    public boolean equals(Object o) {
        if (o == null) { return false; }
        if (!(o instanceof APIFile)) { return false; }
        if (((APIFile) o).getFileID() == getFileID()) { return true; }
        return false;
    }

    public long getDownloads() {
        return downloads;
    }

    public int getFileID() {
        return fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getHostID() {
        return hostID;
    }

    public String getKillCode() {
        return killCode;
    }

    public int getKillDeadline() {
        return killDeadline;
    }

    public Date getLastDownload() {
        // A file never downloaded reports no last-download date even if one was parsed; the check
        // runs at read time, so field order in create does not matter.
        if (getDownloads() == 0) { return null; }
        return lastDownload;
    }

    public String getMd5Checksum() {
        return md5Checksum;
    }

    public FileStatus getOnlineStatus() {
        return onlineStatus;
    }

    public APIFolder getParent() {
        return parent;
    }

    public int getServerID() {
        return serverID;
    }

    public DownloadAccessStatus getTrafficShareMode() {
        return trafficShareMode;
    }

    public int getType() {
        return type;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public String getUploaderIP() {
        return uploaderIP;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    public void setKillCode(String killCode) {
        this.killCode = killCode;
    }

    public void setKillDeadline(int killDeadline) {
        this.killDeadline = killDeadline;
    }

    public void setLastDownload(Date lastDownload) {
        this.lastDownload = lastDownload;
    }

    public void setMd5Checksum(String md5Checksum) {
        this.md5Checksum = md5Checksum;
    }

    public void setOnlineStatus(FileStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setParent(APIFolder parent) {
        this.parent = parent;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setTrafficShareMode(DownloadAccessStatus mode) {
        this.trafficShareMode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setUploaderIP(String uploaderIP) {
        this.uploaderIP = uploaderIP;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

}
