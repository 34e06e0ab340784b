/* Stand-in for the org.appwork library's CrossSystem: OS detection and opening URLs and files with the desktop's programs. */
package org.appwork.utils.os;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;

import org.appwork.utils.logging.Log;
import org.appwork.utils.os.mime.Mime;

public class CrossSystem {

    private static final String OS   = System.getProperty("os.name", "").toLowerCase();
    private static final Mime   MIME = new Mime();

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static Mime getMime() {
        return MIME;
    }

    public static boolean isOpenFileSupported() {
        return desktopSupports(Desktop.Action.OPEN) || openCommand() != null;
    }

    public static void openURL(final URL url) {
        try {
            if (desktopSupports(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(url.toURI());
            } else {
                exec(url.toString());
            }
        } catch (final Exception e) {
            Log.exception(e);
        }
    }

    public static void openFile(final File f) {
        try {
            if (desktopSupports(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(f);
            } else {
                exec(f.getAbsolutePath());
            }
        } catch (final Exception e) {
            Log.exception(e);
        }
    }

    private static boolean desktopSupports(final Desktop.Action a) {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(a);
    }

    /** the command that opens a file or URL with its default program, null if none is known */
    private static String[] openCommand() {
        if (isWindows()) return new String[] { "rundll32", "url.dll,FileProtocolHandler" };
        if (isMac()) return new String[] { "open" };
        for (final String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            if (new File(dir, "xdg-open").canExecute()) return new String[] { "xdg-open" };
        }
        return null;
    }

    private static void exec(final String target) throws Exception {
        final String[] cmd = openCommand();
        if (cmd == null) throw new UnsupportedOperationException("No program to open " + target);
        final String[] full = java.util.Arrays.copyOf(cmd, cmd.length + 1);
        full[cmd.length] = target;
        new ProcessBuilder(full).start();
    }
}
