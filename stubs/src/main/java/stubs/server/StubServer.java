/* Stand-in for the TalmeVex service (api/ssl/rs<N> hosts, chat stream, update and vendor hosts): one local
 * server on 127.0.0.1:80 (HTTP) and :443 (HTTPS) that keeps its state in a data folder. Host names reach it
 * through stubs/hosts (-Djdk.net.hosts.file); the certificate and trust store are made with keytool. */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {
    static final String PASS = "changeit";

    final Store store;
    final Api api;
    final Upload upload;
    final Chat chat;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StubServer");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : System.getProperty("stubserver.data", "target/stubserver/data"));
        start(dir);
        System.out.println("StubServer: 127.0.0.1:80 and :443, data in " + dir.getAbsolutePath());
    }

    /** Starts the service on 127.0.0.1:80/443 with its state in dataDir; certificate and trust store in target/stubserver. */
    public static StubServer start(File dataDir) throws Exception {
        return new StubServer(dataDir);
    }

    private StubServer(File dataDir) throws Exception {
        dataDir.mkdirs();
        store = new Store(dataDir);
        api = new Api(this);
        upload = new Upload(this);
        chat = new Chat(this);
        SSLContext ssl = sslContext(new File(System.getProperty("stubserver.certs", "target/stubserver")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] { http, https }) {
            s.setExecutor(pool);
            s.createContext("/", this::route);
            s.start();
        }
    }

    ExecutorService pool() {
        return pool;
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        chat.close();
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        store.save();
    }

    /** Makes keystore.p12 and truststore.jks with the JDK's keytool when missing. */
    static synchronized SSLContext sslContext(File dir) throws Exception {
        dir = dir.getAbsoluteFile();
        dir.mkdirs();
        File ks = new File(dir, "keystore.p12"), ts = new File(dir, "truststore.jks"), crt = new File(dir, "stub.crt");
        if (!ks.exists()) {
            ts.delete();
            keytool(dir, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=talmevex.com",
                    "-ext", "SAN=dns:*.talmevex.com,dns:talmevex.com,dns:*.chatservice.example,dns:*.updateserver.example,dns:*.appvendor.example,dns:localhost", "-keystore", ks.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        }
        if (!ts.exists()) {
            keytool(dir, "-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", PASS, "-file", crt.getPath());
            keytool(dir, "-importcert", "-noprompt", "-alias", "stub", "-file", crt.getPath(), "-keystore", ts.getPath(), "-storetype", "JKS", "-storepass", PASS);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private void route(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (host.matches("rcb\\d\\.chatservice\\.example")) {
                chat.stream(ex, path.substring(1));
            } else if (path.equals("/cgi-bin/rsapi.cgi")) {
                api.handle(ex);
            } else if (path.equals("/cgi-bin/upload.cgi") || path.equals("/cgi-bin/uploadresume.cgi")) {
                upload.handle(ex, path.endsWith("resume.cgi"));
            } else if (path.startsWith("/rcavatars/")) {
                chat.avatar(ex, path);
            } else {
                Misc.handle(this, ex, host, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Throwable ignore) {
            }
        } finally {
            ex.close();
        }
    }

    /** Query string and url-encoded body as one map (UTF-8). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equals(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), map);
        return map;
    }

    private static void parse(String s, Map<String, String> map) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }
}
