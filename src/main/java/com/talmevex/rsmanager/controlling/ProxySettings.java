/*
 * Keeps proxy host, port, credentials and type in static fields, loads them from the "PROXY" JSON
 * storage in init, writes them back in save, and both end by pushing the values into the shared
 * BasicProxySelector. The setters only change the fields, so a new proxy takes effect at the next
 * save. A NONE type or blank host clears the proxy; otherwise an HTTP or SOCKS proxy is set and a
 * default Authenticator supplies the credentials.
 */
package com.talmevex.rsmanager.controlling;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

import org.appwork.storage.JSonStorage;
import org.appwork.storage.Storage;
import org.appwork.utils.net.proxy.BasicProxySelector;

/**
 * Proxy settings, kept in the storage "PROXY" and applied to the program's proxy selector.
 */
public class ProxySettings {

    public static enum ProxyType {
        NONE, HTTP, SOCKS
    }

    /**
     * These defaults hold until init runs, which overwrites them with the stored values or the
     * same defaults.
     */
    private static String              host     = "";
    private static int                 port     = 8080;
    private static String              user     = "";
    private static String              password = "";
    private static ProxyType           type     = ProxyType.NONE;

    private static Storage storage() {
        return JSonStorage.getStorage("PROXY");
    }

    public static void init() {
        host = storage().get("HOST", "");
        // Cast to Number rather than Integer, so any numeric type the storage returns is accepted
        // and narrowed to int.
        port = ((Number) storage().get("PORT", 8080)).intValue();
        user = storage().get("USER", "");
        password = storage().get("PASSWORD", "");
        try {
            // An unknown stored name such as "FTP" falls back to NONE instead of failing init.
            type = ProxyType.valueOf(storage().get("TYPE", ProxyType.NONE.name()));
        } catch (final IllegalArgumentException e) {
            type = ProxyType.NONE;
        }
        apply();
    }

    public static void save() {
        storage().put("HOST", host);
        storage().put("PORT", port);
        storage().put("USER", user);
        storage().put("PASSWORD", password);
        storage().put("TYPE", type.name());
        storage().save();
        apply();
    }

    private static void apply() {
        if (type == ProxyType.NONE || host == null || host.trim().length() == 0) {
            BasicProxySelector.getInstance().setProxy(null);
            return;
        }
        // createUnresolved keeps the host name without looking it up here; the host is trimmed, so
        // " proxy " and "proxy" give the same address.
        BasicProxySelector.getInstance().setProxy(new Proxy(type == ProxyType.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host.trim(), port)));
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Answers only proxy authentication requests, and only when a user is set. The
                // fields are read at request time, so the current static values are used, not
                // those from when apply ran.
                if (getRequestorType() != RequestorType.PROXY || user == null || user.length() == 0) { return null; }
                // A null password becomes an empty char array.
                return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
            }
        });
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(final String h) {
        host = h;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(final int p) {
        port = p;
    }

    public static String getUser() {
        return user;
    }

    public static void setUser(final String u) {
        user = u;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(final String p) {
        password = p;
    }

    public static ProxyType getType() {
        return type;
    }

    public static void setType(final ProxyType t) {
        type = t;
    }

}
