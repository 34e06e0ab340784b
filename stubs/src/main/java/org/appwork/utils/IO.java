/* Stand-in for the org.appwork library's IO: whole-file reads and writes (UTF-8) and file copy. */
package org.appwork.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;

public class IO {

    public static String readFileToString(final File f) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static String readFileToString(final URL u) throws IOException {
        if (u == null) throw new IOException("no url");
        try (InputStream in = u.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String importFileToString(final File f) throws IOException {
        return readFileToString(f);
    }

    /** the last maxSize bytes of the file (all of it when smaller) */
    public static String importFileToString(final File f, final int maxSize) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            final long len = raf.length();
            final byte[] buf = new byte[(int) Math.min(len, maxSize)];
            raf.seek(len - buf.length);
            raf.readFully(buf);
            return new String(buf, StandardCharsets.UTF_8);
        }
    }

    public static void writeStringToFile(final File f, final String s) throws IOException {
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    public static void copyFile(final File in, final File out) throws IOException {
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        java.nio.file.Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
