/* Stand-in for the org.appwork library's BasicProxySelector: the process-wide proxy selector; a direct connection unless a proxy is set. */
package org.appwork.utils.net.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.appwork.utils.logging.Log;

public class BasicProxySelector extends ProxySelector {

    private static final BasicProxySelector INSTANCE = new BasicProxySelector();
    private volatile Proxy                  proxy    = Proxy.NO_PROXY;

    public static BasicProxySelector getInstance() {
        return INSTANCE;
    }

    private BasicProxySelector() {
    }

    /** the proxy for all connections; null or Proxy.NO_PROXY = direct */
    public void setProxy(final Proxy proxy) {
        this.proxy = proxy == null ? Proxy.NO_PROXY : proxy;
    }

    @Override
    public List<Proxy> select(final URI uri) {
        if (uri == null) throw new IllegalArgumentException("uri is null");
        final Proxy p = proxy;
        /* an HTTP proxy serves http(s) only; SOCKS serves every socket */
        if (p.type() == Proxy.Type.HTTP && !"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) return Collections.singletonList(Proxy.NO_PROXY);
        return Collections.singletonList(p);
    }

    @Override
    public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
        Log.L.warning("Connection to " + uri + " via proxy " + sa + " failed: " + ioe);
    }
}
