/*
 * Starts the program as separate java processes with this test's classpath, sending each one's
 * output to a log file under target, and follows the start by reading those logs. One test serves
 * an update package and expects the program to install it and restart into the new version. The
 * other checks that later starts hand their arguments to the running instance and exit with code
 * 1. Both tests stop the processes they started and delete cfg files that the run added.
 */
package com.talmevex.rsmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.appwork.utils.Application;
import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;

import stubs.server.StubServer;

/** Starts the program (Launcher.main) in its own JVMs against the in-process service. */
public class StartAndInstanceTest {

    /**
     * Only the hosts-file and trust-store properties are passed on, so the child resolves host
     * names and trusts certificates as this JVM does. stderr is merged into the log file, which
     * each launch overwrites.
     */
    static Process launch(File log, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java"));
        for (String p : new String[] { "jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" }) {
            if (System.getProperty(p) != null) cmd.add("-D" + p + "=" + System.getProperty(p));
        }
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void waitFor(File log, String text) throws Exception {
        // 600 rounds of 100 ms give up to 60 s, with the log read again in each round. The
        // assertion after the loop prints the whole log when the text never appears.
        for (int i = 0; i < 600 && !read(log).contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(log).contains(text), read(log));
    }

    /**
     * Deletes each cfg file whose name was not in the list taken before the test. Files already
     * present stay, even if the run changed them.
     */
    static void cleanCfg(List<String> before) {
        for (File f : Application.getRessource("cfg").listFiles()) {
            if (!before.contains(f.getName())) f.delete();
        }
    }

    @Test
    public void firstInstallUpdateRestartsIntoTheNewVersion() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("j11-firstinstall");
        new File(data, "update").mkdirs();
        // The package holds a single version.nfo entry, and the update list beside it names
        // version 1.5 and that zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "update/rsm_1.5.zip")))) {
            zip.putNextEntry(new ZipEntry("version.nfo"));
            zip.write("1.5".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(data, "update/rsm_linux.txt").toPath(), "1.5;rsm_1.5.zip".getBytes(StandardCharsets.UTF_8));
        StubServer server = StubServer.start(data);
        File cfg = Application.getRessource("cfg");
        cfg.mkdirs();
        List<String> cfgBefore = new ArrayList<String>(Arrays.asList(cfg.list()));
        // MISC.json is deleted before the start and dropped from the list, so cleanCfg also
        // removes the copy the run writes.
        cfgBefore.remove("MISC.json");
        new File(cfg, "MISC.json").delete();
        File log = new File("target/j11-firstinstall.log");
        Process first = launch(log);
        try {
            // downloads, checks and extracts the update, then ends and RestartController starts the program anew
            assertTrue(first.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, first.exitValue());
            waitFor(log, "FinishUpdate: true");
            // split with limit -1 gives one more piece than there are matches, so 3 pieces mean
            // the start message appears twice: once for the first start and once for the restart.
            // For example, "a S b S c" split on "S" gives 3 pieces.
            for (int i = 0; i < 600 && read(log).split("Started TalmeVex Manager", -1).length < 3; i++) {
                Thread.sleep(100);
            }
            assertEquals(3, read(log).split("Started TalmeVex Manager", -1).length, read(log));
            assertEquals(1.5, com.talmevex.updatenotifier.Updater.getCurrentVersion());
        } finally {
            // A -createlng start is handed to the restarted instance and ends it, as the second
            // test shows. The pause gives that instance time to exit before the server stops.
            Process stop = launch(new File("target/j11-stop.log"), "-createlng");
            stop.waitFor(60, TimeUnit.SECONDS);
            Thread.sleep(1000);
            server.stop();
            Application.getRessource("version.nfo").delete();
            Application.getRessource("tmp/update.zip").delete();
            Application.getRessource("tmp/update").delete();
            cleanCfg(cfgBefore);
        }
    }

    @Test
    public void startThenSecondStartHandsOverItsArguments() throws Exception {
        StubServer server = StubServer.start(ServiceAccountsTest.freshDataDir("j11-start"));
        File cfg = Application.getRessource("cfg");
        List<String> cfgBefore = cfg.exists() ? Arrays.asList(cfg.list()) : List.of();
        // a fresh program folder has no logs/ yet
        Application.getRessource("logs").delete();
        File log1 = new File("target/j11-first.log"), log2 = new File("target/j11-second.log"), log3 = new File("target/j11-third.log");
        Process first = launch(log1), second = null, third = null;
        try {
            // past the Java, AES and connection checks, the main window is built
            waitFor(log1, "Started TalmeVex Manager");

            second = launch(log2, "-help");
            assertTrue(second.waitFor(60, TimeUnit.SECONDS));
            // Exit code 1, together with the help text appearing in the first program's log, shows
            // the arguments went to the running instance instead of starting a new one.
            assertEquals(1, second.exitValue());
            waitFor(log1, "Prints this help");
            // a start without arguments hands "-empty" over: the running one shows its window
            Process again = launch(log2);
            assertTrue(again.waitFor(60, TimeUnit.SECONDS));
            assertEquals(1, again.exitValue());

            // -createlng ends the program it is handed to (without arguments it only prints why)
            third = launch(log3, "-createlng");
            assertTrue(third.waitFor(60, TimeUnit.SECONDS));
            assertTrue(first.waitFor(60, TimeUnit.SECONDS));
            assertEquals(1, first.exitValue());
        } finally {
            // destroyForcibly and waitFor also work on a process that has already ended, so every
            // started process is handled the same way; only the null ones are skipped.
            for (Process p : new Process[] { first, second, third }) {
                if (p != null) p.destroyForcibly().waitFor();
            }
            server.stop();
            cleanCfg(cfgBefore);
        }
    }
}
