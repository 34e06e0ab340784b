/* Stand-in for the org.appwork library's TinyBootstrap: applies an update by moving every file of the update folder to the same relative
 * path below the install root; problems go to errLog and, like every step, to <root>/bootstrap.log. */
package org.appwork.tinybootstrap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;

import org.appwork.utils.Files;

public class TinyBootstrap {

    public static final ArrayList<String> errLog = new ArrayList<String>();

    /** true when all files were moved; verbose also prints each step to System.out */
    public static synchronized boolean bootstrap(final File root, final File updateDir, final boolean verbose) throws IOException {
        errLog.clear();
        boolean ok = true;
        try (PrintWriter log = new PrintWriter(new FileWriter(new File(root, "bootstrap.log"), true))) {
            log.println(new Date() + " bootstrap " + updateDir + " -> " + root);
            final String base = updateDir.getCanonicalPath();
            for (final File f : Files.getFiles(false, true, updateDir)) {
                final File target = new File(root, f.getCanonicalPath().substring(base.length() + 1));
                try {
                    target.getParentFile().mkdirs();
                    java.nio.file.Files.move(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    log.println("moved " + f + " -> " + target);
                    if (verbose) System.out.println("moved " + f + " -> " + target);
                } catch (final IOException e) {
                    ok = false;
                    final String msg = "could not move " + f + " -> " + target + ": " + e;
                    errLog.add(msg);
                    log.println(msg);
                    if (verbose) System.out.println(msg);
                }
            }
        }
        return ok;
    }
}
