/*
 * Serves a version 1.5 update from the stub server and drives it like a user would. It starts with
 * -restore, runs the menu action, answers the download dialogs with "Ask me later", then calls
 * isUpdateFinished to apply the extracted files as the next start would. A second check on its own
 * thread follows "Show changes", and the captured log shows that the changelog address was opened.
 * The finally block undoes the run's file changes so that runs repeat alike.
 */
package com.talmevex.updatenotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.appwork.utils.Application;
import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.rsmanager.CommandDispatcher;
import com.talmevex.rsmanager.Gui;
import com.talmevex.rsmanager.commandline.CommandLineParser;
import com.talmevex.rsmanager.gui.MenuActions;

import stubs.server.StubServer;

/** -restore, the menu's update check (download with progress, MD5, extract, "later"), applying it at the next start and the news dialog. */
public class UpdateInstallTest {

    @Test
    public void menuCheckDownloadsAndNextStartAppliesTheUpdate() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("j11-update");
        File dir = new File(data, "update");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "rsm_1.5.zip")))) {
            zip.putNextEntry(new ZipEntry("version.nfo"));
            zip.write("1.5".getBytes(StandardCharsets.UTF_8));
        }
        // The semicolon-separated index names the version, the zip beside it and a changelog
        // address. Its 1.5 matches the version.nfo packed in the zip, and the address is what the
        // log is searched for at the end.
        Files.write(new File(dir, "rsm_linux.txt").toPath(), "1.5;rsm_1.5.zip;http://www.talmevex.com/changelog.html".getBytes(StandardCharsets.UTF_8));
        StubServer server = StubServer.start(data);
        File version = Application.getRessource("version.nfo");
        File cfg = Application.getRessource("cfg");
        cfg.mkdirs();
        // These are the names present before the run, so the finally block deletes only the cfg
        // entries the run added.
        java.util.List<String> cfgBefore = java.util.Arrays.asList(cfg.list());
        try (Gui.Logs logs = new Gui.Logs()) {
            CommandLineParser pp = new CommandLineParser(new String[] { "-restore" });
            pp.getEventSender().addListener(CommandDispatcher.getInstance());
            pp.parse();
            assertEquals(1.0, Updater.getCurrentVersion());

            MenuActions.clearAction.actionPerformed(null);
            Gui.click("OK"); // "update available", then the download runs in the progress dialog
            Gui.click("Ask me later");
            assertTrue(Application.getRessource("tmp/update/version.nfo").isFile());
            // Extraction alone does not raise the version; it stays 1.0 until the update is
            // finished.
            assertEquals(1.0, Updater.getCurrentVersion());

            // next start: Launcher.main lets the Updater finish the extracted update
            assertTrue(Updater.getInstance().isUpdateFinished());
            assertEquals(1.5, Updater.getCurrentVersion());

            // checkForUpdate waits on its dialogs, so it runs on its own thread while this one
            // clicks. The 10 s join and the isAlive check fail the test if a dialog is left open.
            Thread t = new Thread(() -> Updater.getInstance().checkForUpdate(false, false));
            t.start();
            Gui.click("Show changes");
            Thread.sleep(300);
            Gui.click("OK");
            t.join(10000);
            assertFalse(t.isAlive());
            // no browser here: CrossSystem.openURL logs the page it was asked to open
            assertTrue(logs.contains("http://www.talmevex.com/changelog.html"), logs.lines.toString());
        } finally {
            server.stop();
            version.delete();
            Application.getRessource("tmp/update.zip").delete();
            Application.getRessource("tmp/update").delete();
            for (File f : cfg.listFiles()) {
                if (!cfgBefore.contains(f.getName())) f.delete();
            }
        }
    }
}
