/*
 * Models one remote file, identified by an integer id, whose other properties come from server
 * responses. parseUrls finds download links in free text and makes a FileInfo for each link,
 * holding only its id and name. parseFields copies one response row onto a FileInfo by position,
 * in the order given by a FileField array such as defaultFields. Equality and hashing use only the
 * file id. setMode turns null into DISABLED, and getLastDownload hides the date while the download
 * count is zero.
 */
package com.talmevex.api.model;

import com.talmevex.account.FileStatus;
import com.talmevex.account.TrafficShareState;
import com.talmevex.exceptions.ApiWrappedException;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.appwork.utils.logging.Log;

/**
 * Represents one remote file. The object is initially constructed using one
 * valid fileID and filled by {@link #parseFields(String[], FileField[], FileInfo)}
 * with a set of {@link FileField}s.
 */
public class FileInfo {
    /**
     * Enum for all supported fileProperties
     */
    public static enum FileField {
        bodtype, // traffic share mode
        downloads, // Counts how often the file was downloaded
        filename, // name of the file
        ip, // IP-Address of the uploader
        killcode, // killcode of the file
        killdeadline, // deadline to kill the file
        lastdownload, // timestamp of last download
        md5hex, // MD5-Checksum as hex
        realfolder, // folder ID
        serverid, // server ID
        size, // Size in Byte
        type, // File type
        uploadtime, // timestamp of upload
        x,
        y;

        /**
         * Returns the constant name unchanged, so string conversion gives the lowercase field
         * names, such as "md5hex".
         */
        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Default fileproperties setting.
     */
    public static FileField[] defaultFields = { FileField.downloads, FileField.lastdownload, FileField.filename,
            FileField.size, FileField.killcode, FileField.serverid, FileField.type, FileField.x, FileField.y,
            FileField.realfolder, FileField.bodtype, FileField.killdeadline, FileField.ip, FileField.md5hex,
            FileField.uploadtime };

    /**
     * Collects the files of all TalmeVex download links found in the given
     * text. The file name is taken from the rest of the link.
     */
    public static ArrayList<FileInfo> parseUrls(String urls) {
        // Null or empty text returns an empty list without running either pattern.
        ArrayList<FileInfo> ret = new ArrayList<FileInfo>();
        FileInfo f = null;
        if (urls == null || urls.length() == 0) { return ret; }
        // Matches plain http links on any host ending in talmevex.com with path
        // /files/<digits>/<name>, ignoring case; the name runs up to the next whitespace, so a
        // path /files/42/a.zip gives id 42 and name "a.zip".
        Matcher matcher = Pattern.compile("http://[\\w\\.]*?talmevex\\.com/files/(\\d+)/(\\S+)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(urls);
        // Digits that do not fit in an int make parseInt throw NumberFormatException, and nothing
        // here catches it.
        while (matcher.find()) {
            f = new FileInfo(Integer.parseInt(matcher.group(1)));
            ret.add(f);
            f.setFileName(matcher.group(2));
        }
        // Matches the "#!download|" link form; the lazy ".*?" with DOTALL may cross line breaks.
        // For "#!download|7|abc|42|a.zip" the id is 42 and the name "a.zip". Results from this
        // pattern come after all results from the first pattern, whatever their order in the text,
        // and a file linked twice appears twice.
        matcher = Pattern.compile("http://[\\w\\.]*?talmevex\\.com/#!download\\|\\d+\\S.*?\\|(\\d+)\\|(\\S+)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(urls);
        while (matcher.find()) {
            f = new FileInfo(Integer.parseInt(matcher.group(1)));
            ret.add(f);
            f.setFileName(matcher.group(2));
        }
        return ret;

    }

    /**
     * data[0] must be the file id and data[i] holds the value for fileFields[i-1]. With fields
     * {filename, size} and data {"42"," a.zip ","1024"}, the result has name "a.zip" and size
     * 1024. Extra data entries are ignored, and a missing one fails.
     */
    public static FileInfo parseFields(String data[], FileField[] fileFields, FileInfo file) throws ApiWrappedException {
        try {

            FileInfo ret = file;
            if (ret == null) {
                ret = new FileInfo(Integer.parseInt(data[0]));
            }
            // A given file must have the same id as the row; this check also runs when the file
            // was just created from data[0], where it always passes.
            if (Integer.parseInt(data[0]) != ret.getFileId()) { throw new ApiWrappedException("File IDs do not match"); }
            // A null field list still runs the id check and then returns the file unchanged.
            if (fileFields == null) { return ret; }
            for (int i = 1; i <= fileFields.length; i++) {

                if (fileFields[i - 1] == FileField.downloads) {

                    ret.downloads = Long.parseLong(data[i]);
                } else if (fileFields[i - 1] == FileField.lastdownload) {
                    // The value is in seconds and is multiplied by 1000L, a long, so the product
                    // does not overflow int. For example, "1000" gives new Date(1000000).
                    ret.lastDownload = new Date(Integer.parseInt(data[i]) * 1000l);
                } else if (fileFields[i - 1] == FileField.filename) {

                    ret.fileName = data[i].trim();
                } else if (fileFields[i - 1] == FileField.size) {

                    ret.fileSize = Long.parseLong(data[i]);
                } else if (fileFields[i - 1] == FileField.killcode) {

                    ret.killCode = data[i].trim();
                } else if (fileFields[i - 1] == FileField.serverid) {
                    ret.serverId = Integer.parseInt(data[i].trim());
                } else if (fileFields[i - 1] == FileField.type) {
                    ret.type = Integer.parseInt(data[i]);
                } else if (fileFields[i - 1] == FileField.x) {
                    ret.positionX = Integer.parseInt(data[i]);
                } else if (fileFields[i - 1] == FileField.y) {
                    ret.positionY = Integer.parseInt(data[i]);
                } else if (fileFields[i - 1] == FileField.realfolder) {
                    // The folder is a new object holding only the id, so its name and parent id
                    // keep their defaults.
                    ret.folder = new Folder(Integer.parseInt(data[i]));
                } else if (fileFields[i - 1] == FileField.bodtype) {
                    // Assigned directly rather than through setMode, so setMode's rule that turns
                    // null into DISABLED does not apply here.
                    ret.mode = TrafficShareState.fromId(Integer.parseInt(data[i]));
                } else if (fileFields[i - 1] == FileField.killdeadline) {
                    ret.killDeadline = Integer.parseInt(data[i]);
                } else if (fileFields[i - 1] == FileField.uploadtime) {
                    // A bad upload time is only logged and the loop goes on, leaving uploadTime as
                    // it was, while a bad value in any other field stops the whole parse.
                    try {
                        ret.uploadTime = new Date(Integer.parseInt(data[i]) * 1000l);
                    } catch (Exception e) {
                        Log.exception(e);
                    }
                } else if (fileFields[i - 1] == FileField.ip) {
                    ret.uploaderIp = data[i].trim();
                } else if (fileFields[i - 1] == FileField.md5hex) {
                    ret.md5Checksum = data[i].trim();
                }

            }
            return ret;
        } catch (Exception e) {
            throw new ApiWrappedException(e);
        }
    }

    /**
     * Stays -1 until a constructor or setFileId sets it, so two files without an id are equal
     * under equals.
     */
    private int fileId = -1;

    private String fileName = null;

    private long fileSize;

    private String hostId;

    private String killCode = null;

    private int killDeadline;

    private Date lastDownload;

    private String md5Checksum;

    /**
     * Marked transient, it starts as UNKNOWN and parseFields never changes it.
     */
    private transient FileStatus onlineStatus = FileStatus.UNKNOWN;

    private Folder folder;

    private int serverId = -1;

    private TrafficShareState mode = TrafficShareState.DISABLED;

    private int type = -1;

    private Date uploadTime;

    private String uploaderIp;

    private long downloads;

    private int positionX;

    private int positionY;

    public FileInfo() {

    }

    public FileInfo(int fileID) {
        this.fileId = fileID;
    }

    public FileInfo(int fileID, String killCode) {
        this.fileId = fileID;
        this.killCode = killCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (!(obj instanceof FileInfo)) { return false; }
        if (((FileInfo) obj).getFileId() == getFileId()) { return true; }
        return false;
    }

    @Override
    public int hashCode() {
        return getFileId();
    }

    public long getDownloads() {
        return downloads;
    }

    public int getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getHostId() {
        return this.hostId;
    }

    public String getKillCode() {
        return this.killCode;
    }

    public int getKillDeadline() {
        return this.killDeadline;
    }

    public Date getLastDownload() {
        // Returns null whenever the download count is zero, even if a last-download date was
        // parsed, so the order of fields in a row does not change the result.
        if (getDownloads() == 0) return null;
        return this.lastDownload;
    }

    public String getMd5Checksum() {
        return this.md5Checksum;
    }

    public FileStatus getOnlineStatus() {
        return this.onlineStatus;
    }

    public Folder getFolder() {
        return this.folder;
    }

    public int getServerId() {
        return this.serverId;
    }

    public TrafficShareState getMode() {
        return this.mode;
    }

    public int getType() {
        return this.type;
    }

    public Date getUploadTime() {
        return this.uploadTime;
    }

    public String getUploaderIp() {
        return this.uploaderIp;
    }

    public int getPositionX() {
        return this.positionX;
    }

    public int getPositionY() {
        return this.positionY;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public void setFileId(int fileID) {
        this.fileId = fileID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHostId(String hostID) {
        this.hostId = hostID;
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

    public void setFolder(Folder parent) {
        this.folder = parent;
    }

    public void setServerId(int serverID) {
        this.serverId = serverID;
    }

    /**
     * Null becomes DISABLED, so getMode never returns null after this setter.
     */
    public void setMode(TrafficShareState mode) {
        if (mode == null) {
            this.mode = TrafficShareState.DISABLED;
        } else {
            this.mode = mode;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadTime(Date uploadDate) {
        this.uploadTime = uploadDate;
    }

    public void setUploaderIp(String uploaderIP) {
        this.uploaderIp = uploaderIP;
    }

    public void setPositionX(int x) {
        this.positionX = x;
    }

    public void setPositionY(int y) {
        this.positionY = y;
    }
}
