/* Stand-in for the org.appwork library's Files: recursive listing and deletion, file name extension and mime type. */
package org.appwork.utils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class Files {

    /** all files and/or directories below the roots (a root that is a file counts itself) */
    public static List<File> getFiles(final boolean includeDirectories, final boolean includeFiles, final File... roots) {
        final ArrayList<File> ret = new ArrayList<File>();
        for (final File f : roots) {
            if (!f.exists()) continue;
            if (f.isDirectory()) {
                if (includeDirectories) ret.add(f);
                final File[] children = f.listFiles();
                if (children != null) ret.addAll(getFiles(includeDirectories, includeFiles, children));
            } else if (includeFiles) {
                ret.add(f);
            }
        }
        return ret;
    }

    public static void deleteRecursiv(final File f) throws IOException {
        if (!f.exists()) return;
        if (f.isDirectory()) {
            final File[] children = f.listFiles();
            if (children != null) {
                for (final File c : children) {
                    deleteRecursiv(c);
                }
            }
        }
        if (!f.delete()) throw new IOException("Could not delete " + f);
    }

    /** extension without the dot, lower case; null if the name has none */
    public static String getExtension(final String fileName) {
        final int i = fileName.lastIndexOf('.');
        if (i < 0 || i == fileName.length() - 1) return null;
        return fileName.substring(i + 1).toLowerCase();
    }

    public static String getMimeType(final String fileName) {
        final String ret = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return ret == null ? "application/octet-stream" : ret;
    }
}
