/* Stand-in for the TalmeVex mail sending (sendmail), the update and vendor hosts (rsm_<os>[_<branch>].txt,
 * the update zip, rsm_services.php error reports): everything is read from or written to the data folder. */
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import stubs.server.Store.RFile;

class Misc {
    static void handle(StubServer srv, HttpExchange ex, String host, String path) throws Exception {
        File dir = new File(srv.store.dir, "update");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/rsm_services.php")) {
            Map<String, String> p = StubServer.form(ex);
            srv.store.note("reports", "report", "Description:\n" + p.get("description") + "\n\nLog:\n" + p.get("error") + "\n");
            StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (name.matches("rsm_\\w+\\.txt")) {
            // update/rsm_<os>[_<branch>].txt holds "version;zipname[;changelog url]"; the zip lies beside it.
            File f = new File(dir, name);
            String answer = "0;" + URLEncoder.encode("http://" + host + "/none.zip", "UTF-8") + ";00000000000000000000000000000000";
            if (f.isFile()) {
                String[] v = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim().split(";");
                answer = v[0] + ";" + URLEncoder.encode("http://" + host + "/" + v[1], "UTF-8") + ";" + md5(new File(dir, v[1])) + (v.length > 2 ? ";" + v[2] : "");
            }
            StubServer.send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
        } else if (host.endsWith("talmevex.com") && path.startsWith("/files/")) {
            // The links the program builds and mails: a page naming the file (downloads are a RapidPro job).
            RFile f;
            synchronized (srv.store) {
                f = srv.store.file(Api.num(path.split("/")[2]));
            }
            boolean ok = f != null && f.type == 0 && !f.disabled;
            String html = "<html><body>" + (ok ? f.name.replace("<", "&lt;") + " (" + f.size + " bytes)" : "File not found.") + "</body></html>";
            StubServer.send(ex, ok ? 200 : 404, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (host.endsWith("updateserver.example") || host.endsWith("appvendor.example")) {
            StubServer.sendFile(ex, new File(dir, name), "application/octet-stream");
        } else {
            StubServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String md5(File f) throws Exception {
        if (!f.isFile()) return "00000000000000000000000000000000";
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) >= 0;)
                md.update(buf, 0, n);
        }
        return Upload.hex(md.digest());
    }

    /** sendmail: the mail with its file links goes into the data folder's mail/ (nothing leaves this machine). */
    static String sendMail(Store st, Map<String, String> p) throws Api.Err, java.io.IOException {
        java.util.List<RFile> files = new java.util.ArrayList<RFile>();
        for (int i = 1; p.containsKey("fileid" + i); i++) {
            RFile f = st.file(Api.num(p.get("fileid" + i)));
            if (f == null || !f.killcode.equals(p.get("killcode" + i))) throw new Api.Err("File " + p.get("fileid" + i) + " not found.");
            files.add(f);
        }
        if (files.isEmpty()) throw new Api.Err("No files given.");
        for (int r = 1; r <= 3; r++) {
            String to = p.get("email" + r);
            if (to == null) continue;
            if (!to.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+")) throw new Api.Err("Given e-mail is invalid.");
            StringBuilder sb = new StringBuilder("From: " + p.getOrDefault("name", "") + " <" + p.getOrDefault("replyemail", "") + ">\nTo: " + to + "\nSubject: "
                    + p.getOrDefault("subject", "") + "\n\n" + p.getOrDefault("comment", "") + "\n\n");
            for (int i = 0; i < files.size(); i++) {
                RFile f = files.get(i);
                sb.append("http://www.talmevex.com/files/").append(f.id).append('/').append(f.name);
                if ("1".equals(p.get("withkillcode" + r))) sb.append("?killcode=").append(f.killcode);
                if (p.containsKey("custom" + (i + 1))) sb.append("  ").append(p.get("custom" + (i + 1)));
                sb.append('\n');
            }
            st.note("mail", to, sb.toString());
        }
        return "OK";
    }
}
