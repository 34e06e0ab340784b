/*
 * Puts a 2.0 update in a fresh service data folder: a zip with one text file and a matching index
 * line. It serves that folder from the stub server and lets the updater check for the update with
 * nobody at the screen. A helper thread closes each showing window every 200 ms, acting as a user
 * who chooses to install later. The test then compares the extracted file byte for byte, and it is
 * skipped on headless machines.
 */
package com.talmevex.updatenotifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.appwork.utils.Application;
import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;

import stubs.server.StubServer;

/** Updater finds a newer version placed in the service's data folder, fetches its zip, checks it and extracts it. */
public class UpdaterServiceTest {

    @Test
    public void newerVersionIsFetchedCheckedAndExtracted() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the update dialogs need a display (Xvfb)");
        File data = ServiceAccountsTest.freshDataDir("update");
        File update = new File(data, "update");
        update.mkdirs();
        byte[] content = "new program files".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(update, "rsm_2.0.zip")))) {
            zip.putNextEntry(new ZipEntry("updated.txt"));
            zip.write(content);
        }
        Files.write(new File(update, "rsm_linux.txt").toPath(), "2.0;rsm_2.0.zip".getBytes(StandardCharsets.UTF_8));
        File extracted = Application.getRessource("/tmp/update");
        StubServer server = StubServer.start(data);
        // "install later": every dialog the updater opens is closed
        Thread closer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Windows are reached on the event dispatch thread, as AWT and Swing expect, and
                // each is sent a WINDOW_CLOSING event rather than being disposed.
                EventQueue.invokeLater(() -> {
                    for (Window w : Window.getWindows())
                        if (w.isShowing()) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                });
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        try {
            assertFalse(Updater.getInstance().checkForUpdate(false, false));
            assertArrayEquals(content, Files.readAllBytes(new File(extracted, "updated.txt").toPath()));
        } finally {
            // The closer is stopped first so it cannot close windows opened after this test.
            closer.interrupt();
            server.stop();
            new File(extracted, "updated.txt").delete();
            extracted.delete();
            Application.getRessource("/tmp/update.zip").delete();
        }
    }
}
