/* Stand-in for the org.appwork library's Application: locates the application root (the folder holding the program's jar or classes dir) and files under it. */
package org.appwork.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class Application {

    private static String appFolder = ".appwork";
    private static String root;

    public static void setApplication(final String folder) {
        appFolder = folder;
    }

    /** the folder that holds the program's jar or classes directory */
    public static synchronized String getRoot() {
        if (root == null) {
            File f;
            try {
                f = new File(Application.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            } catch (final Exception e) {
                f = new File(System.getProperty("user.dir"), "x");
            }
            root = f.getAbsoluteFile().getParentFile().getAbsolutePath();
        }
        return root;
    }

    public static File getResource(final String relative) {
        return new File(getRoot(), relative);
    }

    public static File getRessource(final String relative) {
        return getResource(relative);
    }

    /** URL of a file under the root, else of a class path resource; null if neither exists */
    public static URL getRessourceURL(final String relative) {
        final File f = getResource(relative);
        if (f.exists()) {
            try {
                return f.toURI().toURL();
            } catch (final MalformedURLException e) {
                return null;
            }
        }
        return Application.class.getClassLoader().getResource(relative.startsWith("/") ? relative.substring(1) : relative);
    }

    public static boolean isJared(final Class<?> rootClass) {
        final URL u = rootClass.getResource(rootClass.getSimpleName() + ".class");
        return u != null && "jar".equals(u.getProtocol());
    }

    /** java version as feature*1000 + interim*100 + update (e.g. 17.0.9 -> 17009; 1.6.0_10 would be 16010) */
    public static double getJavaVersion() {
        final Runtime.Version v = Runtime.version();
        return v.feature() * 1000 + v.interim() * 100 + v.update();
    }

    /** makes classes and resources of dir reachable through the context class loader of the calling thread */
    public static void addFolderToClassPath(final File dir) throws MalformedURLException {
        final Thread t = Thread.currentThread();
        t.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, t.getContextClassLoader()));
    }
}
