/* Stand-in for the org.appwork library's TrustProvider: installs the JVM's default TLS context (standard trust managers: cacerts, or the
 * store named by javax.net.ssl.trustStore) for HTTPS connections; every certificate and host name check stays as the JDK does it. */
package org.appwork.utils.net.ssl;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.appwork.utils.logging.Log;

public class TrustProvider {

    public static synchronized void register() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
            Log.L.finer("TLS trust store: " + System.getProperty("javax.net.ssl.trustStore", "JDK default"));
        } catch (final Exception e) {
            Log.exception(e);
        }
    }
}
