/*
 * Adds a mailer tab if none exists, plus an extra tab that is left selected. The test then parses
 * -mailto with two files and marks the GUI as initialised. Finally it waits until the compose
 * screen holds both files as attachments in the order given and the mailer tab is selected. The
 * MailService is reset on the event thread first, so attachments left by earlier tests do not
 * count.
 */
package com.talmevex.rsmanager.commandline.apps;

import static com.talmevex.rsmanager.modules.mailer.controlling.EmailControllerTest.composed;
import static com.talmevex.rsmanager.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;

import org.appwork.utils.swing.EDTHelper;
import org.junit.jupiter.api.Test;

import com.talmevex.rsmanager.CommandDispatcher;
import com.talmevex.rsmanager.commandline.CommandLineParser;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.MailerModule;
import com.talmevex.rsmanager.modules.mailer.gui.MailService;

/** -mailto files: the Email tab is selected and the files become attachments of the compose screen. */
public class MailToAppTest {

    @Test
    public void mailtoPutsFilesIntoComposeScreen() throws Exception {
        File dir = new File("target/stubserver/test-mailto-local");
        dir.mkdirs();
        File a = new File(dir, "a.txt"), b = new File(dir, "b.txt");
        Files.write(a.toPath(), "a".getBytes());
        Files.write(b.toPath(), "b".getBytes());
        // EDTHelper runs edtRun on the event thread, and waitForEDT blocks the test until it has
        // finished.
        new EDTHelper<Object>() {
            public Object edtRun() {
                try {
                    // MailerModule is a singleton, so it is added only when no other test has
                    // created it yet in this JVM.
                    if (MailerModule.getInstance() == null) MainTabbedPane.getInstance().addModule(new MailerModule());
                    MainTabbedPane.getInstance().addModule(new TabPage() {
                        public ImageIcon getIcon() {
                            return null;
                        }

                        public String getTitle() {
                            return "other";
                        }
                    });
                    // Selecting the last tab, the dummy one, means the final instanceof check
                    // proves that -mailto switched tabs.
                    MainTabbedPane.getInstance().setSelectedIndex(MainTabbedPane.getInstance().getTabCount() - 1);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                MailService.getInstance().reset();
                return null;
            }
        }.waitForEDT();

        // as Launcher hands the command line over, and as the main window reports itself built (the explorer then reports its tree loaded)
        ExplorerController.getInstance();
        CommandLineParser parser = new CommandLineParser(new String[] { "-mailto", a.getPath(), b.getPath() });
        parser.getEventSender().addListener(CommandDispatcher.getInstance());
        parser.parse();
        // setStatus is skipped when this state was already passed in this JVM, for example by
        // another test.
        if (!AppController.getInstance().getStateMachine().hasPassed(AppController.STATE_GUI_INIT_COMPLETE)) AppController.getInstance().getStateMachine().setStatus(AppController.STATE_GUI_INIT_COMPLETE);

        // An exception from composed while the screen is still being built counts as not yet, so
        // waitFor keeps polling for up to 30 s.
        waitFor(() -> {
            try {
                return composed().size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(a, ((Attachment) composed().get(0)).getLocalFile());
        assertEquals(b, ((Attachment) composed().get(1)).getLocalFile());
        assertTrue(MainTabbedPane.getInstance().getSelectedComponent() instanceof MailerModule);
    }
}
