/* Stand-in for the TalmeVex service's storage: accounts, folders, files, remote jobs and chat data of the
 * replacement service, kept as JSON (Jackson 1.x) in the data folder, file bytes under files/. */
package stubs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class Store {
    public static class Account {
        public int id;
        public String username, email, password, cookie, rcbotauth, publicid, jsconfig, antihackKey;
        public long addtime, validafter, billeduntil, vipuntil, tskb;
        public int rapids;
        public boolean verified, locked, directstart, kff, autoextend, autorefill, onlyssldls, rsantihack;
        public Map<String, String> customdb = new HashMap<String, String>();
        public Profile profile;
    }

    public static class Folder {
        public int id, owner, parent;
        public String name;
    }

    public static class RFile {
        public int id, owner, folder, type, bodtype, serverid = 1, x, y, killdeadline, replaces;
        public long size, downloads, lastdownload, uploadtime;
        public String name, killcode, md5, ip = "127.0.0.1";
        public boolean disabled;
        public List<String> logs = new ArrayList<String>();
    }

    public static class Job {
        public int id, owner, status, fileid;
        public long size;
        public String url;
    }

    /** A chat (RapidContacts) profile; addtime is its contact key. */
    public static class Profile {
        public String name, findme = "", pubprofile = "", categories = "", country = "", avatar;
        public long addtime, wentoffline;
        public int cfeename, cfeepubid, cfeefileid, cfeedisputes, yob, gender;
        public List<Contact> contacts = new ArrayList<Contact>();
    }

    public static class Contact {
        public int account;
        public String name, comment = "";
        public int category, friend = 1;
        public long lastmsg, lastalert;
        public boolean feePaid;
    }

    public static class Message {
        public int from, to;
        public long time;
        public String channel, text;
    }

    public static class Data {
        public int nextAccount = 1001, nextFile = 100001, nextFolder = 1, nextJob = 1;
        public List<Account> accounts = new ArrayList<Account>();
        public List<Folder> folders = new ArrayList<Folder>();
        public List<RFile> files = new ArrayList<RFile>();
        public List<Job> jobs = new ArrayList<Job>();
        public List<Message> messages = new ArrayList<Message>();
    }

    static final SecureRandom RND = new SecureRandom();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static {
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    final File dir;
    public Data data;

    public Store(File dir) throws IOException {
        this.dir = dir;
        new File(dir, "files").mkdirs();
        File f = new File(dir, "state.json");
        data = f.exists() ? MAPPER.readValue(f, Data.class) : new Data();
    }

    public synchronized void save() {
        try {
            File tmp = new File(dir, "state.json.tmp");
            MAPPER.writeValue(tmp, data);
            Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public File blob(int fileId) {
        return new File(dir, "files/" + fileId);
    }

    /** Writes a text (a mail, a report) into the data folder's sub folder and returns the file. */
    public File note(String folder, String name, String text) throws IOException {
        File d = new File(dir, folder);
        d.mkdirs();
        File f = new File(d, System.currentTimeMillis() + "-" + name.replaceAll("[^\\w.@-]", "_") + ".txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    public static String token(int digits) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RND.nextInt(9));
        while (sb.length() < digits) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public Account account(String login) {
        for (Account a : data.accounts) {
            if (String.valueOf(a.id).equals(login) || a.username.equalsIgnoreCase(login)) return a;
        }
        return null;
    }

    public Account accountByCookie(String cookie) {
        for (Account a : data.accounts) {
            if (cookie.equals(a.cookie)) return a;
        }
        return null;
    }

    public Folder folder(Account a, int id) {
        for (Folder f : data.folders) {
            if (f.id == id && f.owner == a.id) return f;
        }
        return null;
    }

    public RFile file(int id) {
        for (RFile f : data.files) {
            if (f.id == id) return f;
        }
        return null;
    }

    public List<RFile> files(Account a) {
        List<RFile> ret = new ArrayList<RFile>();
        for (RFile f : data.files) {
            if (f.owner == a.id) ret.add(f);
        }
        return ret;
    }

    public void deleteFile(RFile f) {
        data.files.remove(f);
        blob(f.id).delete();
    }

    public int newFolderId() {
        if (data.nextFolder == 999) data.nextFolder++;
        return data.nextFolder++;
    }

    /** Names may not carry the column separators of the replies. */
    public static String clean(String name) {
        if (name == null) return "";
        return name.replaceAll("[,\"~\t\r\n\\\\]", "_").trim();
    }
}
