/* Stand-in for the TalmeVex service's /cgi-bin/rsapi.cgi: accounts, the remote file system, downloads and
 * remote uploads, answered from the data folder's state in the client's rsm(1,"...") envelope. */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;

import stubs.server.Store.Account;
import stubs.server.Store.Folder;
import stubs.server.Store.Job;
import stubs.server.Store.RFile;

class Api {
    static class Err extends Exception {
        Err(String msg) {
            super(msg);
        }
    }

    static final String NO_PRO = "You need RapidPro to download more files from your IP address.";
    static final String F0 = "downloads,lastdownload,filename,size,killcode,serverid,type,x,killdeadline,y,realfolder,bodtype,ip,md5hex,uploadtime";
    private static final Set<String> READ_ONLY = new HashSet<String>(Arrays.asList("", "getaccountdetails", "listrealfolders", "listfiles", "checkfiles", "checkincomplete",
            "nextuploadserver", "trafficsharelogs", "rc_downloadmyprofile", "rc_downloadcontact", "rc_listmessages", "rc_searchcontacts"));
    private static final Set<String> GUARDED = new HashSet<String>(Arrays.asList("deletefiles", "delrealfolder", "filemigrator", "setaccountdetails", "renamefile",
            "trafficsharetype", "movefilestorealfolder", "moverealfolder", "renamerealfolder"));

    private final StubServer srv;
    private final Store st;
    private final ArrayDeque<Long> calls = new ArrayDeque<Long>();

    Api(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null && query.startsWith("rsmconnectiontest")) {
            StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = StubServer.form(ex);
        String sub = p.getOrDefault("sub", "");
        long now = System.currentTimeMillis();
        synchronized (calls) {
            calls.add(now);
            while (calls.peek() < now - 60000)
                calls.poll();
            ex.getResponseHeaders().set("X-APICPU", calls.size() + "/3000");
        }
        if (sub.equals("download") && "1".equals(p.get("bin"))) {
            download(ex, p);
            return;
        }
        String body;
        synchronized (st) {
            try {
                body = call(sub, p);
            } catch (Err e) {
                body = "ERROR: " + e.getMessage();
            }
            if (!READ_ONLY.contains(sub)) st.save();
        }
        reply(ex, body, null);
    }

    static void reply(HttpExchange ex, String body, String type) throws IOException {
        String wrapped = "rsm(1,\"" + body.replace("\r\n", "\\n").replace("\n", "\\n") + "\");";
        StubServer.send(ex, 200, type == null ? "text/plain; charset=UTF-8" : type, wrapped.getBytes(StandardCharsets.UTF_8));
    }

    Account auth(Map<String, String> p, boolean validated) throws Err {
        Account a;
        if (p.containsKey("cookie")) {
            a = st.accountByCookie(p.get("cookie"));
        } else {
            a = p.containsKey("login") ? st.account(p.get("login").trim()) : null;
            if (a != null && !a.password.equals(p.get("password"))) throw new Err("Login failed. Password incorrect.");
        }
        if (a == null) throw new Err("Login failed. Login data invalid.");
        if (a.locked) throw new Err("Login failed. Account locked. Please feel free to contact us if you have questions.");
        if (validated && Store.now() < a.validafter) throw new Err("Login failed. Account not validated.");
        return a;
    }

    private String call(String sub, Map<String, String> p) throws Err, IOException {
        switch (sub) {
        case "newpremiumaccount":
            return newAccount(p);
        case "forgotpw":
            for (Account a : st.data.accounts) {
                if (a.email.equalsIgnoreCase(p.getOrDefault("email", "").trim())) {
                    st.note("mail", a.email, "To: " + a.email + "\nSubject: Your TalmeVex login\n\nLogin: " + a.username + " (" + a.id + ")\nPassword: " + a.password + "\n");
                    return "OK";
                }
            }
            throw new Err("");
        case "checkfiles":
            return checkFiles(p);
        case "checkincomplete": {
            RFile f = killcodeFile(p);
            return String.valueOf(st.blob(f.id).length());
        }
        case "nextuploadserver":
            return "1";
        case "sendmail":
            return Misc.sendMail(st, p);
        }
        Account a = auth(p, !sub.equals("resendauthcode"));
        if (a.rsantihack && GUARDED.contains(sub) && !a.antihackKey.equals(p.get("rsantihack"))) throw new Err("Modification blocked by RSAntiHack.");
        if (sub.startsWith("rc_")) return srv.chat.call(sub, a, p);
        switch (sub) {
        case "":
            return "";
        case "getaccountdetails":
            return details(a, p);
        case "resendauthcode":
            st.note("mail", a.email, "To: " + a.email + "\nSubject: Validate your TalmeVex account\n\nAccount " + a.id + " is validated automatically.\n");
            return "OK";
        case "setaccountdetails":
            return setDetails(a, p);
        case "customdb": {
            String key = p.getOrDefault("keyword", ""), cmd = p.getOrDefault("cmd", "");
            if (key.isEmpty() || key.length() > 16) throw new Err("Keyword invalid.");
            if (cmd.equals("read")) {
                String v = a.customdb.get(key);
                return v == null ? "0" : v.replace("%", "%25").replace("<", "%3C").replace(">", "%3E");
            } else if (cmd.equals("write")) {
                String v = p.getOrDefault("value", "");
                if (v.length() > 30000) throw new Err("Value too long.");
                a.customdb.put(key, v);
            } else if (cmd.equals("delete")) {
                a.customdb.remove(key);
            } else {
                throw new Err("Unknown cmd.");
            }
            return "OK";
        }
        case "enablersantihack":
            if (!a.rsantihack) {
                a.rsantihack = true;
                a.antihackKey = Store.token(12);
            }
            if (!"1".equals(p.get("noemail"))) antihackMail(a);
            return a.antihackKey;
        case "disablersantihack":
            if (a.rsantihack && !p.getOrDefault("unlockcode", "").trim().equals(a.antihackKey)) throw new Err("Unlock code wrong.");
            a.rsantihack = false;
            a.antihackKey = null;
            return "OK";
        case "sendrsantihackmail":
            if (!a.rsantihack) throw new Err("RSAntiHack is not enabled.");
            antihackMail(a);
            return "OK";
        case "extendrapidpro": {
            int months = Integer.parseInt(p.getOrDefault("months", "1"));
            pay(a, months >= 12 ? 5499 : 495);
            a.billeduntil = Math.max(Store.now(), a.billeduntil) + (months >= 12 ? 365 : 30 * months) * 86400L;
            a.tskb += months >= 12 ? 1800000 : 150000;
            return "OK";
        }
        case "buytraffic": {
            int gb = Integer.parseInt(p.getOrDefault("gb", "0"));
            if (gb < 100 || gb > 1000 || gb % 100 != 0) throw new Err("Invalid amount.");
            pay(a, gb / 100 * 280);
            a.tskb += gb * 1000000L;
            return "OK";
        }
        case "giverapids":
            return giveRapids(a, p);
        case "listrealfolders": {
            StringBuilder sb = new StringBuilder();
            for (Folder f : st.data.folders) {
                if (f.owner == a.id) sb.append(f.id).append(',').append(f.parent).append(',').append(f.name).append('\n');
            }
            return sb.length() == 0 ? "NONE" : sb.toString().trim();
        }
        case "listfiles":
            return listFiles(a, p);
        case "addrealfolder": {
            int parent = parent(a, p.get("parent"));
            String name = Store.clean(p.get("name"));
            if (name.isEmpty()) throw new Err("Folder name invalid.");
            int count = 0;
            for (Folder f : st.data.folders) {
                if (f.owner == a.id) count++;
            }
            if (count >= 998) return "-1";
            Folder f = new Folder();
            f.id = st.newFolderId();
            f.owner = a.id;
            f.parent = parent;
            f.name = name;
            st.data.folders.add(f);
            return String.valueOf(f.id);
        }
        case "renamerealfolder": {
            String name = Store.clean(p.get("newname"));
            if (name.isEmpty()) throw new Err("Folder name invalid.");
            folder(a, p.get("realfolder")).name = name;
            return "OK";
        }
        case "moverealfolder": {
            Folder f = folder(a, p.get("realfolder"));
            int parent = parent(a, p.get("newparent"));
            for (int id = parent; id != 0 && id != 999; id = st.folder(a, id).parent) {
                if (id == f.id) throw new Err("Cannot move a folder into itself.");
            }
            f.parent = parent;
            return "OK";
        }
        case "delrealfolder":
            deleteFolder(a, folder(a, p.get("realfolder")));
            return "OK";
        case "movefilestorealfolder": {
            int folder = parent(a, p.get("realfolder"));
            for (RFile f : ownFiles(a, p.get("files"))) {
                f.folder = folder;
                if (p.containsKey("disabledownloads")) f.disabled = true;
                if (p.containsKey("enabledownloads")) f.disabled = false;
            }
            return "OK";
        }
        case "deletefiles":
            for (RFile f : ownFiles(a, p.get("files")))
                st.deleteFile(f);
            return "OK";
        case "renamefile": {
            RFile f = killcodeFile(p);
            if (f.owner != a.id) throw new Err("File not found.");
            String name = Store.clean(p.get("newname"));
            if (name.isEmpty()) throw new Err("Filename invalid.");
            return f.name = name;
        }
        case "trafficsharetype": {
            int t = Integer.parseInt(p.getOrDefault("trafficsharetype", "-1"));
            if (!Arrays.asList(0, 1, 2, 3, 101, 102, 103).contains(t)) throw new Err("Invalid trafficsharetype.");
            if (t > 100 && !a.verified) throw new Err("Logging TrafficShare needs a verified account.");
            for (RFile f : ownFiles(a, p.get("files")))
                f.bodtype = t;
            return "OK";
        }
        case "trafficsharelogs": {
            RFile f = st.file(num(p.get("fileid")));
            if (f == null || f.owner != a.id) throw new Err("File not found.");
            if (f.logs.isEmpty()) throw new Err("No logs found.");
            return String.join("\n", f.logs);
        }
        case "filemigrator":
            return migrate(a, p);
        case "download": {
            RFile f = downloadable(a, p);
            return "DL:rs" + f.serverid + ".talmevex.com," + f.id;
        }
        case "remotegets":
            return remoteGets(a, p);
        }
        throw new Err("Unknown subroutine.");
    }

    private String newAccount(Map<String, String> p) throws Err, IOException {
        String user = p.getOrDefault("username", "").trim(), pass = p.getOrDefault("password", ""), mail = p.getOrDefault("email", "").trim();
        if (user.isEmpty()) throw new Err("Username not given.");
        if (!user.matches("[A-Za-z0-9_.-]{1,32}") || user.matches("\\d+")) throw new Err("Username contains invalid characters.");
        if (pass.trim().isEmpty()) throw new Err("Password not given.");
        if (pass.length() < 6) throw new Err("Weak password detected.");
        if (st.account(user) != null) throw new Err("Username already in use.");
        if (!mail.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+")) throw new Err("Given e-mail is invalid.");
        Account a = new Account();
        a.id = st.data.nextAccount++;
        a.username = user;
        a.password = pass;
        a.email = mail;
        a.cookie = Store.token(32);
        a.rcbotauth = Store.token(16);
        a.publicid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        a.addtime = Store.now();
        // The service validates a new account's e-mail by itself after a short delay.
        a.validafter = a.addtime + Long.getLong("stubserver.validationDelay", 10);
        st.data.accounts.add(a);
        st.note("mail", mail, "To: " + mail + "\nSubject: Welcome to TalmeVex\n\nYour account " + a.id + " (" + user + ") will be validated within "
                + (a.validafter - a.addtime) + " seconds.\n");
        return a.id + "," + a.cookie;
    }

    private String details(Account a, Map<String, String> p) {
        long now = Store.now();
        long space = 0;
        List<RFile> files = st.files(a);
        for (RFile f : files)
            space += f.size;
        StringBuilder sb = new StringBuilder();
        sb.append("accountid=").append(a.id).append("\nservertime=").append(now).append("\naddtime=").append(a.addtime);
        sb.append("\ntype=prem\nvipuntil=").append(a.vipuntil).append("\nbilleduntil=").append(a.billeduntil);
        sb.append("\nusername=").append(a.username).append("\nemail=").append(a.email);
        if (p.containsKey("withpublicid")) sb.append("\npublicid=").append(a.publicid);
        if ("1".equals(p.get("withcookie"))) sb.append("\ncookie=").append(a.cookie);
        sb.append("\nrcbotauth=").append(a.rcbotauth).append("\nverified=").append(bit(a.verified)).append("\nrapids=").append(a.rapids);
        sb.append("\ncurfiles=").append(files.size()).append("\ncurspace=").append(space).append("\ntskb=").append(a.tskb);
        sb.append("\nonlyssldls=").append(bit(a.onlyssldls)).append("\ndirectstart=").append(bit(a.directstart)).append("\nhappyhours=0");
        sb.append("\nkff=").append(bit(a.kff)).append("\nautoextend=").append(bit(a.autoextend)).append("\nautorefill=").append(bit(a.autorefill));
        sb.append("\nrsantihack=").append(bit(a.rsantihack));
        if (a.jsconfig != null) sb.append("\njsconfig=").append(a.jsconfig);
        return sb.toString();
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    private String setDetails(Account a, Map<String, String> p) throws Err {
        if (p.containsKey("newpassword")) {
            if (p.get("newpassword").length() < 6) throw new Err("Weak password detected.");
            a.password = p.get("newpassword");
        }
        if (p.containsKey("email")) {
            if (!p.get("email").matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+")) throw new Err("Given e-mail is invalid.");
            a.email = p.get("email");
        }
        if (p.containsKey("username")) {
            String u = p.get("username").trim();
            if (!u.matches("[A-Za-z0-9_.-]{1,32}") || u.matches("\\d+")) throw new Err("Username contains invalid characters.");
            Account other = st.account(u);
            if (other != null && other != a) throw new Err("Username already in use.");
            a.username = u;
        }
        if (p.containsKey("autoextend")) a.autoextend = "1".equals(p.get("autoextend"));
        if (p.containsKey("autorefill")) a.autorefill = "1".equals(p.get("autorefill"));
        if (p.containsKey("kff")) a.kff = "1".equals(p.get("kff"));
        if (p.containsKey("directstart")) a.directstart = "1".equals(p.get("directstart"));
        if (p.containsKey("onlyssldls")) a.onlyssldls = "1".equals(p.get("onlyssldls"));
        if (p.containsKey("jsconfig")) a.jsconfig = Store.clean(p.get("jsconfig"));
        return "OK";
    }

    private void antihackMail(Account a) throws IOException {
        st.note("mail", a.email, "To: " + a.email + "\nSubject: RSAntiHack unlock code\n\nAccount " + a.id + "\nUnlock code: " + a.antihackKey + "\n");
    }

    private void pay(Account a, int rapids) throws Err {
        if (a.rapids < rapids) throw new Err("Not enough Rapids. You have " + a.rapids + ", " + rapids + " are needed.");
        a.rapids -= rapids;
    }

    private String giveRapids(Account a, Map<String, String> p) throws Err {
        if (!a.password.equals(p.get("manualpassword"))) throw new Err("Password incorrect.");
        int n = num(p.get("rapids"));
        String r = p.getOrDefault("recipient", "").trim(), type = p.getOrDefault("rtype", "");
        Account to = null;
        for (Account b : st.data.accounts) {
            if (type.equals("accountid") && r.equals(String.valueOf(b.id)) || type.equals("pubid") && r.equals(b.publicid)
                    || type.equals("addtime") && b.profile != null && r.equals(String.valueOf(b.profile.addtime))) to = b;
        }
        if (type.equals("fileid")) {
            RFile f = st.file(num(r.replaceAll("\\D*(\\d+).*", "$1")));
            if (f != null) to = st.account(String.valueOf(f.owner));
        }
        if (to == null || to == a) throw new Err("Recipient not found.");
        if (n <= 0) throw new Err("Invalid amount.");
        pay(a, n);
        to.rapids += n;
        return "OK";
    }

    private String listFiles(Account a, Map<String, String> p) throws Err {
        String[] fields = p.getOrDefault("fields", F0).split(",");
        List<RFile> sel = new ArrayList<RFile>();
        if (p.containsKey("fileids")) {
            for (String id : p.get("fileids").split(",")) {
                RFile f = st.file(num(id));
                if (f != null && f.owner == a.id) sel.add(f);
            }
        } else {
            String rf = p.getOrDefault("realfolder", "all");
            for (RFile f : st.files(a)) {
                if (rf.equals("all") || String.valueOf(f.folder).equals(rf)) sel.add(f);
            }
        }
        if (sel.isEmpty()) return "NONE";
        StringBuilder sb = new StringBuilder();
        for (RFile f : sel) {
            sb.append(f.id);
            for (String field : fields)
                sb.append(',').append(value(f, field.trim()));
            sb.append('\n');
        }
        return sb.toString().trim();
    }

    private static Object value(RFile f, String field) {
        switch (field) {
        case "downloads":
            return f.downloads;
        case "lastdownload":
            return f.lastdownload;
        case "filename":
            return f.name;
        case "size":
            return f.size;
        case "killcode":
            return f.killcode;
        case "serverid":
            return f.serverid;
        case "type":
            return f.type;
        case "x":
            return f.x;
        case "y":
            return f.y;
        case "realfolder":
            return f.folder;
        case "bodtype":
            return f.bodtype;
        case "killdeadline":
            return f.killdeadline;
        case "ip":
            return f.ip;
        case "md5hex":
            return f.md5 == null ? "00000000000000000000000000000000" : f.md5;
        case "uploadtime":
            return f.uploadtime;
        }
        return 0;
    }

    private String checkFiles(Map<String, String> p) {
        String[] ids = p.getOrDefault("files", "").split(","), names = p.getOrDefault("filenames", "").split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            RFile f = st.file(num(ids[i]));
            String name = i < names.length && !Store.clean(names[i]).isEmpty() ? Store.clean(names[i]) : "unknown";
            if (f == null || f.type == 250 || f.disabled) {
                sb.append(ids[i].trim()).append(',').append(name).append(",0,0,0,NA,0\n");
            } else {
                int status = f.bodtype == 0 ? 1 : f.bodtype > 100 ? 100 + f.bodtype : 50 + f.bodtype;
                sb.append(f.id).append(',').append(f.name).append(',').append(f.size).append(',').append(f.serverid).append(',').append(status);
                sb.append(",rs").append(f.serverid).append(',').append("1".equals(p.get("incmd5")) ? f.md5 : "0").append('\n');
            }
        }
        return sb.toString().trim();
    }

    private RFile killcodeFile(Map<String, String> p) throws Err {
        RFile f = st.file(num(p.get("fileid")));
        if (f == null || !f.killcode.equals(p.getOrDefault("killcode", "").trim())) throw new Err("File not found.");
        return f;
    }

    private int parent(Account a, String id) throws Err {
        int n = num(id);
        if (n != 0 && n != 999) folder(a, id);
        return n;
    }

    private Folder folder(Account a, String id) throws Err {
        Folder f = st.folder(a, num(id));
        if (f == null) throw new Err("Folder not found.");
        return f;
    }

    private void deleteFolder(Account a, Folder f) {
        for (Folder c : new ArrayList<Folder>(st.data.folders)) {
            if (c.owner == a.id && c.parent == f.id) deleteFolder(a, c);
        }
        for (RFile r : st.files(a)) {
            if (r.folder == f.id) st.deleteFile(r);
        }
        st.data.folders.remove(f);
    }

    private List<RFile> ownFiles(Account a, String ids) throws Err {
        List<RFile> ret = new ArrayList<RFile>();
        for (String id : String.valueOf(ids).split(",")) {
            RFile f = st.file(num(id));
            if (f == null || f.owner != a.id) throw new Err("File " + id.trim() + " not found.");
            ret.add(f);
        }
        return ret;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String migrate(Account a, Map<String, String> p) throws Err {
        Account to = st.account(p.getOrDefault("targetaccount", ""));
        if (to == null || !to.password.equals(p.get("targetpassword"))) throw new Err("Target account login invalid.");
        if (to.rsantihack) throw new Err("Modification blocked by enabled RSAntiHack.");
        Folder target = st.folder(to, num(p.get("targetrealfolder")));
        List<RFile> files = ownFiles(a, p.get("fileids"));
        for (RFile f : files) {
            f.owner = to.id;
            f.folder = target == null ? 0 : target.id;
        }
        return files.size() + ",0,0,0,0," + usage(a) + "," + usage(to);
    }

    private String usage(Account a) {
        long space = 0;
        List<RFile> files = st.files(a);
        for (RFile f : files)
            space += f.size;
        return files.size() + "," + space;
    }

    private RFile downloadable(Account a, Map<String, String> p) throws Err {
        RFile f = st.file(num(p.get("fileid")));
        if (f == null || f.type == 250 || f.disabled) throw new Err("File not found.");
        if (a.billeduntil < Store.now()) throw new Err(NO_PRO);
        return f;
    }

    /** The binary download on rs<N>: file bytes from start= (or position=a-b), a RapidPro job paid with traffic. */
    private void download(HttpExchange ex, Map<String, String> p) throws IOException {
        RFile f;
        Account a;
        long start, end;
        synchronized (st) {
            try {
                a = auth(p, true);
                if (a.rsantihack && !a.antihackKey.equals(p.get("rsantihack"))) throw new Err("Download blocked by RSAntiHack.");
            } catch (Err e) {
                reply(ex, "ERROR: " + e.getMessage(), null);
                return;
            }
            try {
                f = downloadable(a, p);
                start = Math.max(0, Long.parseLong(p.getOrDefault("start", "0")));
                end = f.size;
                if (p.containsKey("position")) {
                    String[] r = p.get("position").split("-");
                    start = Long.parseLong(r[0]);
                    end = Math.min(f.size, Long.parseLong(r[1]));
                }
                if (start > end) throw new Err("File not found. Invalid start position.");
                if (a.tskb * 1000 < end - start) throw new Err("No traffic left.");
                a.tskb -= (end - start + 999) / 1000;
                f.downloads++;
                f.lastdownload = Store.now();
                if (f.bodtype > 100) {
                    f.logs.add(f.lastdownload + "\"" + f.lastdownload + "\"" + f.size + "\"" + start + "\"" + (end - start) + "\"" + (p.containsKey("position") ? "bytes=" + p.get("position") : "-") + "\"" + a.id);
                }
                st.save();
            } catch (Err e) {
                ex.getResponseHeaders().set("Content-Disposition", "inline");
                reply(ex, "ERROR: " + e.getMessage(), "text/html; charset=UTF-8");
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, end - start == 0 ? -1 : end - start);
        try (RandomAccessFile in = new RandomAccessFile(st.blob(f.id), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            for (long left = end - start; left > 0;) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private String remoteGets(Account a, Map<String, String> p) throws Err {
        String cmd = p.getOrDefault("cmd", "");
        List<Job> own = new ArrayList<Job>();
        for (Job j : st.data.jobs) {
            if (j.owner == a.id) own.add(j);
        }
        switch (cmd) {
        case "listjobs": {
            if (own.isEmpty()) throw new Err("No jobs found.");
            StringBuilder sb = new StringBuilder();
            for (Job j : own)
                sb.append(j.id).append(',').append(j.size).append(',').append(j.status).append(',').append(j.fileid).append(',').append(j.url.replace(",", "%2C")).append('\n');
            return sb.toString().trim();
        }
        case "addjob":
            for (String u : p.getOrDefault("urls", "").split("[\r\n]+")) {
                if (u.trim().isEmpty()) continue;
                if (own.size() >= 300) throw new Err("Too many jobs.");
                Job j = new Job();
                j.id = st.data.nextJob++;
                j.owner = a.id;
                j.url = u.trim();
                j.status = 11;
                st.data.jobs.add(j);
                own.add(j);
                srv.pool().execute(() -> fetch(j));
            }
            return "OK";
        case "killjobs":
            for (String id : p.getOrDefault("jobids", "").split(","))
                st.data.jobs.removeIf(j -> j.owner == a.id && j.id == num(id));
            return "OK";
        case "killfinishedjobs":
            st.data.jobs.removeIf(j -> j.owner == a.id && j.status == 5);
            return "OK";
        }
        throw new Err("Unknown cmd.");
    }

    /** Remote upload worker: fetches the job's URL and stores it as a new file in the owner's root folder. */
    private void fetch(Job j) {
        File tmp = new File(st.dir, "files/job" + j.id);
        try {
            synchronized (st) {
                j.status = 1;
            }
            HttpURLConnection con = (HttpURLConnection) new URL(j.url).openConnection();
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long size = 0;
            try (InputStream in = con.getInputStream(); OutputStream out = Files.newOutputStream(tmp.toPath())) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) >= 0;) {
                    out.write(buf, 0, n);
                    md5.update(buf, 0, n);
                    size += n;
                }
            }
            if (size == 0 || size > 2000000000L) throw new IOException("size " + size);
            String path = new URL(j.url).getPath();
            String name = Store.clean(path.substring(path.lastIndexOf('/') + 1));
            synchronized (st) {
                j.status = 4;
                RFile f = new RFile();
                f.id = st.data.nextFile++;
                f.owner = j.owner;
                f.name = name.isEmpty() ? "index.html" : name;
                f.size = size;
                f.md5 = Upload.hex(md5.digest());
                f.killcode = Store.token(19);
                f.uploadtime = Store.now();
                Files.move(tmp.toPath(), st.blob(f.id).toPath());
                st.data.files.add(f);
                j.size = size;
                j.fileid = f.id;
                j.status = 5;
                st.save();
            }
        } catch (Exception e) {
            tmp.delete();
            synchronized (st) {
                j.status = 9;
                st.save();
            }
        }
    }
}
