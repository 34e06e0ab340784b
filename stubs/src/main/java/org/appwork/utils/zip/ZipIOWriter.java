/* Stand-in for the org.appwork library's ZipIOWriter: writes files and whole folders into a new zip archive. */
package org.appwork.utils.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipIOWriter {

    private final ZipOutputStream out;

    public ZipIOWriter(final File zip, final boolean overwrite) throws FileNotFoundException, ZipIOException {
        if (zip.exists() && !overwrite) throw new ZipIOException(zip + " exists");
        out = new ZipOutputStream(new FileOutputStream(zip));
    }

    /** adds a file, or a folder with everything below it, under subPath (null or "" = top level) */
    public synchronized void add(final File fileOrDir, final boolean compress, final String subPath) throws ZipIOException, IOException {
        if (!fileOrDir.exists()) throw new ZipIOException(fileOrDir + " does not exist");
        out.setLevel(compress ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION);
        String path = subPath == null ? "" : subPath.replace('\\', '/');
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        final String name = (path.length() > 0 ? path + "/" : "") + fileOrDir.getName();
        if (fileOrDir.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            final File[] children = fileOrDir.listFiles();
            if (children != null) {
                for (final File c : children) {
                    add(c, compress, name);
                }
            }
        } else {
            final ZipEntry e = new ZipEntry(name);
            e.setTime(fileOrDir.lastModified());
            out.putNextEntry(e);
            java.nio.file.Files.copy(fileOrDir.toPath(), out);
            out.closeEntry();
        }
    }

    /** throws java.util.zip.ZipException when nothing was added */
    public void close() throws IOException {
        out.close();
    }
}
