/* Stand-in for the org.appwork library's HexFormatter: bytes as lower-case hex text. */
package org.appwork.utils.formatter;

public class HexFormatter {

    public static String byteArrayToHex(final byte[] b) {
        final StringBuilder sb = new StringBuilder(b.length * 2);
        for (final byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }
}
