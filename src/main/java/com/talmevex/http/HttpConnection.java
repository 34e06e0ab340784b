/*
 * ApiConnection over HttpURLConnection that sends GET and POST requests with a fixed set of
 * request headers plus any stored through setCookie. Every request method holds one static lock,
 * so requests from all instances run one at a time. Each request stores the new connection in a
 * shared field, which getCookie later reads. Each open is counted with the ConnectionLimits
 * limiter and released on close or failure. The openConnection and openPostConnection methods,
 * though, hand a live connection back without releasing it.
 */
package com.talmevex.http;

import com.talmevex.api.ApiConnection;
import com.talmevex.api.ConnectionLimits;
import com.talmevex.exceptions.ApiWarningException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.appwork.utils.net.HTTP;

public class HttpConnection implements ApiConnection {

    /**
     * The limiter count is decremented in finally, so a failed download still releases its slot.
     */
    public static void download(final URL url, final File file) throws IOException, InterruptedException {
        try {
            ConnectionLimits.getInstance().getConnectionLimiter().openedConnection();
            HTTP.download(url, file, null);
        } finally {
            ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
        }

    }

    /**
     * Key-value pairs sent as request headers on every request; setCookie fills it, and extractId
     * and disconnect read or clear it.
     */
    private final HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Holds the most recent connection of any request method; getCookie reads its response
     * headers.
     */
    private HttpURLConnection connection;
    /**
     * Static, so it serializes requests across every instance, not just this one.
     */
    private final static Object lock = new Object();

    public HttpConnection() {

    }

    @Override
    public void disconnect() {
        // Only forgets the stored headers; no network connection is closed here.
        this.headers.clear();
    }

    /**
     * Returns the value stored for the given request header key.
     */
    @Override
    public String extractId(String key) {
        return this.headers.get(key);
    }

    /**
     * Downloads a page.
     * 
     * @param url
     *            The url to download.
     * @return The contents of the url.
     * @throws ApiWarningException
     */
    @Override
    public String download(URL url) throws ApiWarningException {
        // Timeouts are 20 seconds for both connecting and reading.
        synchronized (lock) {
            BufferedReader in = null;
            InputStreamReader isr = null;
            try {
                ConnectionLimits.getInstance().getConnectionLimiter().openedConnection();
                this.connection = (HttpURLConnection) url.openConnection();
                this.connection.setConnectTimeout(20000);
                this.connection.setReadTimeout(20000);
                this.connection.setRequestProperty("User-Agent", "JRapidAPI_v1");
                this.connection.setRequestProperty("Connection", "Close");
                this.connection.setRequestProperty("Accept-Charset", "UTF-8");
                Iterator<Entry<String, String>> it = this.headers.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> next = it.next();
                    // Stored headers are set after the defaults, so one with the same key replaces
                    // them.
                    this.connection.setRequestProperty(next.getKey(), next.getValue());
                }
                // retry failed host lookups up to three times
                int lookupTry = 0;
                while (true) {
                    try {
                        this.connection.connect();
                        break;
                    } catch (UnknownHostException e) {
                        // Connect is tried at most four times: the counter reaches 1, 2 and 3 with
                        // a 200 ms pause after each failure, and the fourth failure (4 > 3) is
                        // rethrown. That adds up to 600 ms of waiting.
                        if (++lookupTry > 3) throw e;
                        Thread.sleep(200);
                    }
                }
                in = new BufferedReader(isr = new InputStreamReader(this.connection.getInputStream(), "UTF-8"));
                String str;
                StringBuilder sb = new StringBuilder();
                String ret = null;
                while ((str = in.readLine()) != null) {

                    // Every line, including the last, ends in CRLF, whatever line endings the
                    // server sent.
                    sb.append(str).append("\r\n");
                }
                ret = sb.toString();

                return ret;
            } catch (Exception e) {
                // Every failure, including connect, read and interruption, becomes an
                // ApiWarningException naming the URL.
                throw new ApiWarningException("Could not get page " + url, e);
            } finally {

                try {
                    in.close();
                } catch (Throwable e) {
                }
                try {
                    isr.close();
                } catch (Throwable e) {
                }
                try {
                    this.connection.disconnect();
                } catch (Throwable e) {
                }
                ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
            }
        }
    }

    @Override
    public String getCookie(String name) {
        // Returns the named response header of the last request, or null if none has been made.
        synchronized (lock) {
            if (this.connection == null) return null;
            return this.connection.getHeaderField(name);
        }
    }

    @Override
    public HttpURLConnection openConnection(URL url, int readTimeout) throws ApiWarningException {
        synchronized (lock) {
            try {
                ConnectionLimits.getInstance().getConnectionLimiter().openedConnection();
                this.connection = (HttpURLConnection) url.openConnection();
                this.connection.setConnectTimeout(20000);
                // A negative timeout falls back to 20 seconds. Zero is passed on, which
                // HttpURLConnection treats as no timeout.
                if (readTimeout < 0) readTimeout = 20000;
                this.connection.setReadTimeout(readTimeout);
                this.connection.setRequestProperty("User-Agent", "JRapidAPI_v1");
                this.connection.setRequestProperty("Connection", "Close");
                this.connection.setRequestProperty("Accept-Charset", "UTF-8");
                Iterator<Entry<String, String>> it = this.headers.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> next = it.next();
                    this.connection.setRequestProperty(next.getKey(), next.getValue());

                }
                int lookupTry = 0;
                while (true) {
                    try {
                        this.connection.connect();
                        break;
                    } catch (UnknownHostException e) {
                        if (++lookupTry > 3) throw e;
                        Thread.sleep(200);
                    }
                }

                // On success the limiter slot stays counted as open, and the connected object is
                // left for the caller to read and disconnect.
                return this.connection;
            } catch (Throwable e) {
                try {
                    this.connection.disconnect();
                } catch (Throwable e2) {
                }
                ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();

                // On failure the connection is dropped and the slot released before the error is
                // thrown.
                throw new ApiWarningException("Could not open getConnection to " + url, e);
            }
        }
    }

    @Override
    public HttpURLConnection openPostConnection(URL url, String postData, HashMap<String, String> header) throws ApiWarningException {
        synchronized (lock) {
            OutputStreamWriter writer = null;
            OutputStream outputStream = null;
            try {
                ConnectionLimits.getInstance().getConnectionLimiter().openedConnection();
                this.connection = (HttpURLConnection) url.openConnection();
                this.connection.setConnectTimeout(20000);
                this.connection.setReadTimeout(20000);
                this.connection.setRequestMethod("POST");
                this.connection.setDoInput(true);
                this.connection.setUseCaches(false);
                this.connection.setDoOutput(true);
                this.connection.setRequestProperty("User-Agent", "JRapidAPI_v1");
                this.connection.setRequestProperty("Connection", "Close");
                // Per-call headers are applied first, so stored headers with the same key override
                // them.
                if (header != null) {
                    Iterator<Entry<String, String>> it = header.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, String> next = it.next();
                        this.connection.setRequestProperty(next.getKey(), next.getValue());

                    }
                }
                Iterator<Entry<String, String>> it = this.headers.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> next = it.next();
                    this.connection.setRequestProperty(next.getKey(), next.getValue());

                }
                int lookupTry = 0;
                while (true) {
                    try {
                        this.connection.connect();
                        break;
                    } catch (UnknownHostException e) {
                        if (++lookupTry > 3) throw e;
                        Thread.sleep(200);
                    }
                }
                // The body is written after connect. The writer has no charset, so the platform
                // default is used.
                outputStream = this.connection.getOutputStream();
                writer = new OutputStreamWriter(outputStream);
                writer.write(postData);
                writer.flush();
                // The writer and stream are closed in finally, but the connection is returned open
                // for the caller to read the response.
                return this.connection;
            } catch (Throwable e) {
                try {
                    this.connection.disconnect();
                } catch (Throwable e2) {
                }
                ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();

                // The message includes the posted data as well as the URL.
                throw new ApiWarningException("Could not open postConnection to " + url + " (" + postData + ")", e);
            } finally {
                try {
                    writer.close();
                } catch (Throwable e) {
                }
                try {
                    outputStream.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    @Override
    public String postForm(URL url, String data) throws ApiWarningException {
        synchronized (lock) {
            OutputStreamWriter writer = null;
            BufferedReader reader = null;
            OutputStream outputStream = null;
            InputStreamReader isr = null;
            try {
                ConnectionLimits.getInstance().getConnectionLimiter().openedConnection();
                this.connection = (HttpURLConnection) url.openConnection();
                // This form post uses 10-second timeouts, shorter than the other requests.
                this.connection.setConnectTimeout(10000);
                this.connection.setReadTimeout(10000);
                this.connection.setRequestMethod("POST");
                this.connection.setDoInput(true);
                this.connection.setUseCaches(false);
                this.connection.setDoOutput(true);
                this.connection.setRequestProperty("User-Agent", "JRapidAPI_v1");
                this.connection.setRequestProperty("Connection", "Close");
                Iterator<Entry<String, String>> it = this.headers.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> next = it.next();
                    this.connection.setRequestProperty(next.getKey(), next.getValue());

                }
                int lookupTry = 0;
                while (true) {
                    try {
                        this.connection.connect();
                        break;
                    } catch (UnknownHostException e) {
                        if (++lookupTry > 3) throw e;
                        Thread.sleep(200);
                    }
                }
                outputStream = this.connection.getOutputStream();
                writer = new OutputStreamWriter(outputStream);
                writer.write(data);
                writer.flush();
                // The response is decoded as UTF-8 and joined with CRLF, as in download.
                reader = new BufferedReader(isr = new InputStreamReader(this.connection.getInputStream(), "UTF-8"));
                String str;
                StringBuilder sb = new StringBuilder();
                String ret = null;
                while ((str = reader.readLine()) != null) {

                    sb.append(str).append("\r\n");
                }
                ret = sb.toString();
                return ret;
            } catch (Exception e) {
                throw new ApiWarningException("Could not post to " + url + " (" + data + ")", e);
            } finally {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
                try {
                    isr.close();
                } catch (Throwable e) {
                }
                try {
                    writer.close();
                } catch (Throwable e) {
                }
                try {
                    outputStream.close();
                } catch (Throwable e) {
                }
                try {
                    this.connection.disconnect();
                } catch (Throwable e) {
                }
                ConnectionLimits.getInstance().getConnectionLimiter().closedConnection();
            }
        }
    }

    @Override
    public void setCookie(String key, String value) {
        // Stored under the given key and sent as a request header on every later request until
        // disconnect clears it.
        this.headers.put(key, value);
    }

}
