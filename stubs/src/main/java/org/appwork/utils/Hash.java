/* Stand-in for the org.appwork library's Hash: hex MD5 of a file or a string. */
package org.appwork.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.appwork.utils.formatter.HexFormatter;

public class Hash {

    /** lower-case hex MD5 of the file, null if it cannot be read */
    public static String getMD5(final File f) {
        try (InputStream in = new FileInputStream(f)) {
            final MessageDigest md = md5();
            final byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) >= 0) {
                md.update(buf, 0, n);
            }
            return HexFormatter.byteArrayToHex(md.digest());
        } catch (final Exception e) {
            return null;
        }
    }

    public static String getMD5(final String s) {
        return HexFormatter.byteArrayToHex(md5().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
