/*
 * Follows one large mail through the mail tab's queue of unsent mails. Once sendMail is called the
 * table panel must become visible with exactly one row. That row's progress is sampled every 20 ms
 * until its state machine is final, and each sample must lie in 0..100 with a text that begins
 * with the same percentage. Afterwards the row and the panel must be gone and the same mail object
 * must be among the saved mails. Service setup and teardown come from EmailControllerTest.
 */
package com.talmevex.rsmanager.modules.mailer;

import static com.talmevex.rsmanager.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.table.ExtTableModel;
import org.junit.jupiter.api.Test;

import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailController;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailControllerTest;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;
import com.talmevex.rsmanager.modules.mailer.controlling.TalmeVexSenderAccount;
import com.talmevex.rsmanager.modules.mailer.gui.TablePanel;
import com.talmevex.rsmanager.modules.mailer.unsent.UnsentMailTable;

import stubs.server.StubServer;

/** The Email tab's queue of unsent mails: shown with its progress while a mail is being sent, hidden when the queue is empty. */
public class MailerModuleTest {

    @Test
    public void queueOfUnsentMailsWithProgress() throws Exception {
        StubServer server = EmailControllerTest.startServer("mailqueue");
        try {
            AccountController acc = EmailControllerTest.account("queuer");
            // With a full name set, sendMail does not stop to ask the user for one.
            acc.setFullName("Quinn");
            // The module instance is not kept; the table and panel are read afterwards through
            // their getInstance accessors.
            new EDTHelper<Object>() {
                public Object edtRun() {
                    return new MailerModule();
                }
            }.waitForEDT();
            ExtTableModel<MailArchive> model = UnsentMailTable.getInstance().getExtTableModel();
            // A fixed seed gives the same 3,000,000 bytes on every run.
            byte[] bytes = new byte[3000000];
            new Random(1).nextBytes(bytes);
            File big = new File(EmailControllerTest.local, "big.bin");
            Files.write(big.toPath(), bytes);

            EmailController.getInstance().sendMail(new TalmeVexSenderAccount(acc), new ArrayList<String>(Arrays.asList("bob@mail.example")), "Big", "", new Attachment[] { new Attachment(big) }, 0);
            // Both must hold at once: the panel is shown and the queued mail is its only row.
            waitFor(() -> TablePanel.getInstance().isVisible() && model.getRowCount() == 1);
            // The row's MailArchive is kept so it can be watched after it leaves the table.
            MailArchive mail = model.getObjectbyRow(0);
            int last = 0;
            // At most 1500 samples about 20 ms apart, roughly 30 s; the loop ends early once the
            // mail's state machine is final.
            for (int i = 0; i < 1500 && !mail.getStateMachine().isFinal(); i++) {
                int p = mail.getProgress();
                // For a sample of 42 the text must start with "42%"; the failure message shows the
                // number and the text side by side.
                assertTrue(p >= 0 && p <= 100 && mail.getProgressText().startsWith(p + "%"), p + " " + mail.getProgressText());
                last = p;
                Thread.sleep(20);
            }
            // Only the value after the loop has to be exactly 100; the samples inside it were each
            // checked to be at most 100.
            assertTrue(mail.getProgress() == 100 && last <= 100);
            // With the queue empty again the row is removed and the panel hidden.
            waitFor(() -> !TablePanel.getInstance().isVisible() && model.getRowCount() == 0);
            // The finished mail is kept as the same object in the controller's saved mails.
            assertTrue(EmailController.getInstance().getSavedMails().contains(mail));
        } finally {
            EmailControllerTest.stopServer(server);
        }
    }
}
