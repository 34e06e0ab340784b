/*
 * Runs command-line parsing, the help-corner menu of the main tabbed pane, error reports, the
 * start-up look at old logs and the exit confirmation inside this JVM, with the stub server
 * standing in for the network. Each action that shows modal dialogs runs on its own thread while
 * Gui.click answers the dialogs from the test thread, because those actions block until their
 * dialogs close. The tests share singletons such as Updater, MainTabbedPane, AppController and
 * CommandDispatcher, and the stored nUPDATE and STATUS settings.
 */
package com.talmevex.rsmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.rsmanager.commandline.CommandLineParser;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.MenuActions;
import com.talmevex.updatenotifier.Updater;

import stubs.server.StubServer;

/** Command line, help-corner menu, error reports and the exit confirmation, through the program's own classes. */
public class LauncherJobsTest {

    /**
     * Runs once after all tests of the class. The null check covers a run in which no instance
     * lock was taken.
     */
    @AfterAll
    public static void freeInstanceLock() {
        // loading Launcher made this JVM the running instance
        if (Launcher.singleAppInstance != null) Launcher.singleAppInstance.exit();
    }

    /**
     * Parses as the program's start does. The dispatcher is attached to the parser's event sender
     * before parse, so it receives the commands that parse sends out.
     */
    static void parse(String... args) {
        CommandLineParser pp = new CommandLineParser(args);
        pp.getEventSender().addListener(CommandDispatcher.getInstance());
        pp.parse();
    }

    /**
     * listFiles returns null while the reports folder does not exist; that case becomes an empty
     * list, so a missing folder counts as zero reports.
     */
    static List<File> reports(File data) {
        File[] f = new File(data, "reports").listFiles();
        return f == null ? new ArrayList<File>() : List.of(f);
    }

    @Test
    public void commandLineHelpAndBranch() throws Exception {
        StubServer server = StubServer.start(ServiceAccountsTest.freshDataDir("j11-cmdline"));
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // Standard output is captured only while -help prints. It is restored right after, and
            // again in finally in case parsing throws.
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            parse("-help");
            System.setOut(out);
            String help = buf.toString("UTF-8");
            assertTrue(help.contains("-restore") && help.contains("-sendto") && help.contains("-createlng"), help);

            // -v BETA sets the update branch, the update list URL and the stored VERSION in
            // nUPDATE. --v release then goes back to the empty default branch and the plain list
            // name.
            parse("-v", "BETA");
            assertEquals("BETA", Updater.getInstance().getBranch());
            // the update list, with the hash of the archive, comes over HTTPS
            assertEquals("https://www.updateserver.example/rsm_linux_BETA.txt", Updater.getInstance().getServerUrl(false));
            assertEquals("BETA", JSonStorage.getPlainStorage("nUPDATE").get("VERSION", ""));
            parse("--v", "release");
            assertEquals("", Updater.getInstance().getBranch());
            assertTrue(Updater.getInstance().getServerUrl(false).endsWith("/rsm_linux.txt"));
            // a branch the update server does not have is not taken
            parse("-v", "NO-SUCH");
            assertEquals("", Updater.getInstance().getBranch());
            assertEquals("", JSonStorage.getPlainStorage("nUPDATE").get("VERSION", ""));
        } finally {
            System.setOut(out);
            server.stop();
        }
    }

    @Test
    public void helpCornerMenuOpensThePages() throws Exception {
        JFrame frame = new JFrame();
        MainTabbedPane pane = MainTabbedPane.getInstance();
        try (Gui.Logs logs = new Gui.Logs()) {
            // The pane is a singleton. It is put into a showing frame here so it has a size, and
            // taken out again in finally so other tests can place it elsewhere.
            SwingUtilities.invokeAndWait(() -> {
                frame.add(pane);
                frame.setSize(500, 300);
                frame.setVisible(true);
            });
            for (String item : new String[] { "Open TalmeVex FAQ", "Contact Support", (String) MenuActions.aboutAction.getValue(Action.NAME) }) {
                SwingUtilities.invokeAndWait(() -> {
                    // The menu opens from a spot 3 pixels in from the right edge and 3 pixels
                    // down. A mouse move is sent before the click so the pane sees the pointer
                    // over that corner first.
                    int x = pane.getWidth() - 3;
                    pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, 3, 0, false));
                    pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, 3, 1, false, MouseEvent.BUTTON1));
                });
                // Gui.click waits up to 15 s for the menu item to show, then clicks it later on
                // the event thread.
                Gui.click(item);
            }
            // no browser here: CrossSystem.openURL logs the page it was asked to open
            Thread.sleep(300);
            // The full log is passed as the failure message, so a failing run shows which URLs
            // were logged instead.
            assertTrue(logs.contains("http://filehoster.example/#!help/help_faq"), logs.lines.toString());
            assertTrue(logs.contains("http://filehoster.example/#!company/company_contact"));
            assertTrue(logs.contains("http://filehoster.example/#!tools/tools_manager"));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                frame.remove(pane);
                frame.dispose();
            });
        }
    }

    @Test
    public void reportAnErrorFromTheMenu() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("j11-report");
        StubServer server = StubServer.start(data);
        try {
            // reportErrorAction blocks while its dialogs are open, so it runs on its own thread
            // and the test answers its four dialogs in order.
            Thread t = new Thread(() -> MenuActions.reportErrorAction.actionPerformed(null));
            t.start();
            Gui.click("Show Report");
            Gui.click("OK");
            Gui.click("Send");
            Gui.click("OK");
            // join waits at most 10 s. The report count below then shows whether the send reached
            // the server.
            t.join(10000);
            // The stub server writes each report it receives into the reports folder of its data
            // directory.
            assertEquals(1, reports(data).size());
            String report = new String(Files.readAllBytes(reports(data).get(0).toPath()), StandardCharsets.UTF_8);
            assertTrue(report.contains("Answer me to:") && report.contains("SystemProperties:") && report.contains("java.version="), report);
        } finally {
            server.stop();
        }
    }

    @Test
    public void severeLogOfAnEarlierRunIsOfferedAsReport() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("j11-oldlog");
        StubServer server = StubServer.start(data);
        // The error log holds a SEVERE line and the cerr log does not, yet the report is expected
        // to quote both.
        File old = Application.getRessource("logs/error_1.log");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "2020-01-01 10:00:00 - SEVERE [x.y] boom in the last run".getBytes(StandardCharsets.UTF_8));
        File calm = Application.getRessource("logs/error_cerr_1.log");
        Files.write(calm.toPath(), "nothing bad".getBytes(StandardCharsets.UTF_8));
        File status = Application.getRessource("cfg/STATUS.json");
        // hadStatus records whether STATUS.json existed before this test, so finally deletes it
        // only when this test created it.
        boolean hadStatus = status.exists();
        JSonStorage.getStorage("STATUS").put("LOGS_DELETED", true);
        try {
            // the start-up step of Launcher.main that looks at the logs the last run left
            Method m = Launcher.class.getDeclaredMethod("deleteOldLogs");
            m.setAccessible(true);
            Thread t = new Thread(() -> {
                try {
                    m.invoke(null);
                } catch (Exception e) {
                    // Reflection throws checked exceptions, which are wrapped so the lambda can
                    // serve as a Runnable.
                    throw new RuntimeException(e);
                }
            });
            t.start();
            Gui.click("Send");
            Gui.click("OK");
            t.join(10000);
            String report = new String(Files.readAllBytes(reports(data).get(0).toPath()), StandardCharsets.UTF_8);
            assertTrue(report.contains("Incorrect Application Termination detected") && report.contains("boom in the last run") && report.contains("nothing bad"), report);
            // After the report was offered, both old log files are expected to be gone.
            assertFalse(old.exists() || calm.exists());
        } finally {
            old.delete();
            calm.delete();
            if (!hadStatus) status.delete();
            server.stop();
        }
    }

    @Test
    public void exitAsksFirstAndCancelKeepsTheProgram() throws Exception {
        // The list is filled on whichever thread sends controller events. The listener is removed
        // in finally so it does not collect events from other tests.
        List<Integer> events = new ArrayList<Integer>();
        ControllerListener l = new ControllerListener() {
            @Override
            public void onControllerEvent(ControllerEvent event) {
                events.add(event.getEventID());
            }
        };
        AppController.getInstance().getEventSender().addListener(l);
        try {
            // the tray popup's "Exit" (window close and Mac quit call the same)
            Thread t = new Thread(() -> MenuActions.exitAction.actionPerformed(null));
            t.start();
            Gui.click("Cancel");
            t.join(10000);
            // The finished thread shows that Cancel returned control to the action. The event list
            // then holds only EXIT_REQUESTED, with no later exit event.
            assertFalse(t.isAlive());
            assertEquals(List.of(ControllerEvent.EVENT_EXIT_REQUESTED), events);
        } finally {
            AppController.getInstance().getEventSender().removeListener(l);
        }
    }
}
