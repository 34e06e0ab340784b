/*
 * Drives the explorer's e-mail action from a real server file to the compose screen. A local file
 * is uploaded to the stub service first, so the selection holds the server-side file object that
 * the upload produced. The action then runs on the event thread and the compose screen's
 * attachment list is read back. The server and directory state come from EmailControllerTest's
 * static helpers, whose stopServer in the finally block clears mails, transfers, accounts and
 * config lists for later tests.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import static com.talmevex.rsmanager.modules.mailer.controlling.EmailControllerTest.composed;
import static com.talmevex.rsmanager.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.appwork.utils.swing.EDTHelper;
import org.junit.jupiter.api.Test;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.MailerModule;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailControllerTest;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import stubs.server.StubServer;

/** The explorer's "send by e-mail": the selected server files become attachments of the compose screen. */
public class EmailLinksActionTest {

    @Test
    public void sendByEmailPutsFilesIntoComposeScreen() throws Exception {
        // startServer also sets EmailControllerTest.local, which file(...) writes into, so it has
        // to run before the upload is created.
        StubServer server = EmailControllerTest.startServer("maillinks");
        try {
            AccountController acc = EmailControllerTest.account("linker");
            UploadJob job = TransferController.addUpload(EmailControllerTest.file("on-server.txt", "x"), RootFolder.forAccount(acc), false);
            // The upload must have passed the success state and also be final before
            // getDownloadFile is read as the selected server file.
            waitFor(() -> job.getStateMachine().hasPassed(TransferTask.successState) && job.isFinal());
            RfsFile file = job.getDownloadFile();
            // Creating the module and running the action touch Swing, so they run on the event
            // thread; waitForEDT blocks until both are done, so composed() below sees the result.
            new EDTHelper<Object>() {
                public Object edtRun() {
                    try {
                        // A mailer module is created and added only when none exists yet, so one
                        // left by an earlier test is reused; its constructor's IOException is
                        // wrapped because edtRun declares no checked exception.
                        if (MailerModule.getInstance() == null) MainTabbedPane.getInstance().addModule(new MailerModule());
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                    // The action is called directly with a null event and a one-element selection
                    // list.
                    new EmailLinksAction(new ArrayList<TreeNode>(Arrays.asList(file))).actionPerformed(null);
                    return null;
                }
            }.waitForEDT();
            List<Object> attachments = composed();
            assertEquals(1, attachments.size());
            // assertSame checks identity: the attachment must hold the very RfsFile instance that
            // was selected.
            assertSame(file, ((Attachment) attachments.get(0)).getRfsFile());
            // The action must also switch the main tabs to the mailer module.
            assertTrue(MainTabbedPane.getInstance().getSelectedComponent() instanceof MailerModule);
        } finally {
            EmailControllerTest.stopServer(server);
        }
    }
}
