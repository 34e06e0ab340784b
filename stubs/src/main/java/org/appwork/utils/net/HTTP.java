/* Stand-in for the org.appwork library's HTTP: GET of a URL into a file with progress. */
package org.appwork.utils.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HTTP {

    public static void download(final URL url, final File file, final DownloadProgress progress) throws IOException, InterruptedException {
        final URLConnection con = url.openConnection();
        con.setConnectTimeout(20000);
        con.setReadTimeout(30000);
        try {
            if (con instanceof HttpURLConnection) {
                final int code = ((HttpURLConnection) con).getResponseCode();
                if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            }
            if (progress != null) progress.setTotal(Math.max(0, con.getContentLengthLong()));
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    if (Thread.interrupted()) throw new InterruptedException();
                    out.write(buf, 0, n);
                    if (progress != null) progress.increaseLoaded(n);
                }
            }
        } finally {
            if (con instanceof HttpURLConnection) ((HttpURLConnection) con).disconnect();
        }
    }
}
