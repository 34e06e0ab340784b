/* Stand-in for the TalmeVex upload servers (https://rs<N><carrier>.talmevex.com/cgi-bin/upload.cgi and
 * uploadresume.cgi): reads the client's multipart layout (delimiter lines are the bare boundary), stores
 * the bytes as a file of the account, and answers with the sizes and MD5s the client checks. */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

import stubs.server.Store.Account;
import stubs.server.Store.RFile;

class Upload {
    private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?\r\n\r\n(.*?)(?:\r\n|$)", Pattern.DOTALL);
    private final Store st;

    Upload(StubServer srv) {
        this.st = srv.store;
    }

    void handle(HttpExchange ex, boolean resume) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.replaceFirst(".*boundary=", "").trim();
        long length = Long.parseLong(String.valueOf(ex.getRequestHeaders().getFirst("Content-Length")));
        InputStream in = new BufferedInputStream(ex.getRequestBody());
        // The form fields up to the blank line that ends the filecontent part's header.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String text = "";
        for (int b; (b = in.read()) >= 0;) {
            head.write(b);
            if (b == '\n' && head.size() > 4) {
                text = head.toString(StandardCharsets.UTF_8);
                if (text.endsWith("\r\n\r\n") && text.lastIndexOf("name=\"filecontent\"") > text.lastIndexOf(boundary)) break;
            }
        }
        Map<String, String> f = new HashMap<String, String>();
        Matcher m = PART.matcher(text);
        while (m.find())
            f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        long dataLength = length - head.size() - (boundary.getBytes(StandardCharsets.UTF_8).length + 6);
        String reply = resume ? resume(in, f, dataLength) : first(ex, in, f, dataLength);
        in.transferTo(OutputStream.nullOutputStream());
        StubServer.send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String first(HttpExchange ex, InputStream in, Map<String, String> f, long dataLength) throws Exception {
        String cookie = f.getOrDefault("cookie", String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceFirst("^enc=", ""));
        Account a;
        RFile old = null;
        int folder;
        synchronized (st) {
            a = st.accountByCookie(cookie.trim());
            if (a == null || Store.now() < a.validafter || a.locked) return "ERROR: Login failed.";
            int replace = Api.num(f.get("replacefileid"));
            if (replace > 0) {
                old = st.file(replace);
                if (old == null || old.owner != a.id || !old.killcode.equals(f.getOrDefault("replacekillcode", "").trim())) return "ERROR: File to replace not found.";
            }
            folder = Api.num(f.get("realfolder"));
            if (folder != 999 && st.folder(a, folder) == null) folder = 0;
        }
        File tmp = File.createTempFile("upload", ".part", new File(st.dir, "files"));
        String md5;
        try {
            md5 = copy(in, tmp, false, dataLength);
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        synchronized (st) {
            RFile r = new RFile();
            r.id = st.data.nextFile++;
            r.owner = a.id;
            r.name = Store.clean(old != null ? old.name : f.get("filecontent"));
            r.folder = old != null ? old.folder : folder;
            r.replaces = old != null ? old.id : 0;
            r.killcode = Store.token(19);
            r.uploadtime = Store.now();
            r.type = 250;
            Files.move(tmp.toPath(), st.blob(r.id).toPath());
            r.size = dataLength;
            st.data.files.add(r);
            if (!"1".equals(f.get("incomplete"))) complete(r);
            st.save();
            return "File1.1=http://www.talmevex.com/files/" + r.id + "/" + r.name + "\nFile1.2=http://www.talmevex.com/files/" + r.id + "/" + r.name + "?killcode=" + r.killcode
                    + "\nFile1.3=" + r.size + "\nFile1.4=" + md5 + "\nFile1.5=" + (r.type == 250 ? "Incomplete" : "Completed") + "\n";
        }
    }

    private String resume(InputStream in, Map<String, String> f, long dataLength) throws Exception {
        RFile r;
        synchronized (st) {
            r = st.file(Api.num(f.get("fileid")));
            if (r == null || r.type != 250 || !r.killcode.equals(f.getOrDefault("killcode", "").trim())) return "ERROR: File not found.";
        }
        String md5 = copy(in, st.blob(r.id), true, dataLength);
        synchronized (st) {
            r.size = st.blob(r.id).length();
            if ("1".equals(f.get("complete"))) {
                complete(r);
                st.save();
                return "COMPLETE," + r.md5 + "\n";
            }
            st.save();
            return "CHUNK," + r.size + "," + md5 + "\n";
        }
    }

    /** The upload is whole: the file gets its MD5, and a replacement takes the old file's place. */
    private void complete(RFile r) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(st.blob(r.id).toPath())) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) >= 0;)
                md.update(buf, 0, n);
        }
        r.md5 = hex(md.digest());
        r.type = 0;
        RFile old = r.replaces > 0 ? st.file(r.replaces) : null;
        if (old != null) {
            r.bodtype = old.bodtype;
            st.deleteFile(old);
        }
        r.replaces = 0;
    }

    private static String copy(InputStream in, File to, boolean append, long length) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (OutputStream out = new FileOutputStream(to, append)) {
            byte[] buf = new byte[65536];
            for (long left = length; left > 0;) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) throw new IOException("upload ended early");
                out.write(buf, 0, n);
                md.update(buf, 0, n);
                left -= n;
            }
        }
        return hex(md.digest());
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
