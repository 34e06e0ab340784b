package com.talmevex.rsmanager.commandline.apps;

import static com.talmevex.rsmanager.modules.mailer.controlling.EmailControllerTest.composed;
import static com.talmevex.rsmanager.modules.mailer.controlling.EmailControllerTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.appwork.utils.swing.EDTHelper;
import org.junit.jupiter.api.Test;

import com.talmevex.rsmanager.CommandDispatcher;
import com.talmevex.rsmanager.commandline.CommandLineParser;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.gui.MainTabbedPane;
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
        new EDTHelper<Object>() {
            public Object edtRun() {
                try {
                    MainTabbedPane.getInstance().addModule(new MailerModule());
                    MainTabbedPane.getInstance().addTab("other", new javax.swing.JPanel());
                    MainTabbedPane.getInstance().setSelectedIndex(MainTabbedPane.getInstance().getTabCount() - 1);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                MailService.getInstance().reset();
                return null;
            }
        }.waitForEDT();

        // as Launcher hands the command line over, and as the main window reports itself built
        CommandLineParser parser = new CommandLineParser(new String[] { "-mailto", a.getPath(), b.getPath() });
        parser.getEventSender().addListener(CommandDispatcher.getInstance());
        parser.parse();
        if (!AppController.getInstance().getStateMachine().hasPassed(AppController.STATE_GUI_INIT_COMPLETE)) AppController.getInstance().getStateMachine().setStatus(AppController.STATE_GUI_INIT_COMPLETE);

        waitFor(() -> {
            try {
                return composed().size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(a, ((Attachment) composed().get(0)).getLocalFile());
        assertEquals(b, ((Attachment) composed().get(1)).getLocalFile());
        assertSame(MailerModule.getInstance(), MainTabbedPane.getInstance().getSelectedComponent());
    }
}
