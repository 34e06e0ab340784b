/*
 * Shared fixture and tests for sending mail through the controller against an in-process stub
 * service. startServer sets the static server, local and data fields, which the helpers read and
 * other test classes also use, so it has to run before file or mailsTo. stopServer waits for the
 * send queue to drain, and in a finally block removes saved mails, uploads and accounts, stops the
 * service and deletes saved lists from cfg. Each test sends through EmailController.sendMail, then
 * reads the outcome from the saved mails via sent(subject) and from the text files the service
 * writes per receiver.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.talmevex.rsmanager.Gui.answer;
import static com.talmevex.rsmanager.Gui.find;
import static com.talmevex.rsmanager.Gui.waitFor;

import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ExitAbortedException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.AttachmentBatch;
import com.talmevex.rsmanager.modules.mailer.gui.MailService;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import stubs.server.StubServer;

/** The Email tab's jobs through EmailController and MailArchive, as the program joins them, against the in-process service. */
public class EmailControllerTest {

    /**
     * Static so that other test classes driving startServer and stopServer share it; set per test
     * by start.
     */
    public static StubServer server;
    /**
     * Local folder whose files are attached; a fresh one is made by each startServer call.
     */
    public static File       local;
    /**
     * The service's data folder; mailsTo reads its mail subfolder.
     */
    public static File       data;

    @BeforeEach
    public void start() throws Exception {
        server = startServer("mailer");
    }

    @AfterEach
    public void stop() throws Exception {
        stopServer(server);
    }

    /**
     * One name gives two fresh folders: name plus "-local" for files to attach and name itself for
     * the service data.
     */
    public static StubServer startServer(String name) throws Exception {
        local = ServiceAccountsTest.freshDataDir(name + "-local");
        local.mkdirs();
        // The explorer is created before any account logs in; account() later waits for the
        // account's root folder among its subfolders.
        ExplorerController.getInstance();
        data = ServiceAccountsTest.freshDataDir(name);
        return StubServer.start(data);
    }

    public static void stopServer(StubServer srv) throws Exception {
        try {
            // The wait sits in try so the cleanup in finally still runs when the queue never
            // drains.
            waitFor(() -> EmailController.getInstance().getSendQueue().isEmpty());
        } finally {
            for (MailArchive m : EmailController.getInstance().getSavedMails()) EmailController.getInstance().removeSavedMail(m);
            // The uploads are copied into a new list before being handed to removeTransfers.
            TransferController.getInstance().removeTransfers(new ArrayList<TransferTask>(TransferController.getInstance().getUploadTransfers()), false);
            for (AccountController a : AccountController2.getInstance().getAccounts()) AccountController2.getInstance().removeAccount(a);
            srv.stop();
            // mkdirs makes sure cfg exists, since listFiles returns null for a missing directory.
            Application.getResource("cfg").mkdirs();
            // Deletes the saved transfer lists (any name starting with UploadList, DownloadList or
            // RemoteList), the account list, the saved sent mails and the receiver list, so the
            // next test loads none of them.
            for (File f : Application.getResource("cfg").listFiles())
                if (f.getName().matches("(Upload|Download|Remote)List.*|Accounts\\.ejs|SendFolder\\.ejs|Receiver\\.ejs")) f.delete();
        }
    }

    /** registers an account and logs it in through AccountController2; the explorer adds its folder tree */
    public static AccountController account(String name) throws Exception {
        // Registers the name with the service, then logs it in with the fixed test password
        // through AccountController2.
        ServiceAccountsTest.register(name);
        AccountController2.getInstance().getAccounts();
        AccountController2.getInstance().login(name, "secret1");
        // The account shows up asynchronously after login, so the lookup waits until it is found.
        waitFor(() -> AccountController2.getInstance().findAccountByName(name) != null);
        AccountController acc = AccountController2.getInstance().findAccountByName(name);
        // Tests upload into RootFolder.forAccount(acc), so this waits until the explorer lists
        // that root folder.
        waitFor(() -> ExplorerController.getInstance().getSubFolders().contains(RootFolder.forAccount(acc)));
        return acc;
    }

    /**
     * rel may contain subfolders, e.g. "docs/a.txt", whose parents are created; an existing file
     * is overwritten with the UTF-8 text.
     */
    public static File file(String rel, String text) throws Exception {
        File f = new File(local, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** the mails the service wrote for a receiver */
    public static String mailsTo(String receiver) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Files are matched by the ending "-" + receiver + ".txt" and sorted by name, so several
        // mails to one receiver are joined in a stable order.
        File[] files = new File(data, "mail").listFiles();
        Arrays.sort(files);
        for (File f : files)
            if (f.getName().endsWith("-" + receiver + ".txt")) sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return sb.toString();
    }

    /** the attachments the compose screen shows */
    public static List<Object> composed() throws Exception {
        ArrayList<Object> ret = new ArrayList<Object>();
        // Runs on the event thread and blocks until done; reads the first JList found inside the
        // compose screen.
        EventQueue.invokeAndWait(() -> {
            JList list = find(MailService.getInstance(), JList.class);
            for (int i = 0; i < list.getModel().getSize(); i++)
                ret.add(list.getModel().getElementAt(i));
        });
        return ret;
    }

    static MailArchive sent(String subject) throws InterruptedException {
        // Waits until a saved mail with this subject exists, then returns the first one; each test
        // uses its own subject.
        waitFor(() -> EmailController.getInstance().getSavedMails().stream().anyMatch(m -> m.getSubject().equals(subject)));
        return EmailController.getInstance().getSavedMails().stream().filter(m -> m.getSubject().equals(subject)).findFirst().get();
    }

    @Test
    public void sendMailWithFileLinks() throws Exception {
        AccountController acc = account("mailer");
        File known = file("known.txt", "already on the server");
        File folder = file("docs/a.txt", "a").getParentFile();
        file("docs/b.txt", "b");
        // This file is uploaded before the mail so its content is already on the service when the
        // mail is sent.
        UploadJob first = TransferController.addUpload(known, RootFolder.forAccount(acc), false);
        waitFor(() -> first.getStateMachine().hasPassed(TransferTask.successState) && first.isFinal());
        // The server id of that upload, which the mail's link must contain.
        int knownId = first.getDownloadFile().getId();

        // no full name yet: the user is asked for one
        answer("Mia Mailer", "OK");
        ArrayList<String> to = new ArrayList<String>(Arrays.asList("bob@mail.example", "eve@mail.example"));
        // One attachment is a plain file and one a folder holding a.txt and b.txt, sent in
        // zip-each mode.
        EmailController.getInstance().sendMail(new TalmeVexSenderAccount(acc), to, "Your files", "Hello", new Attachment[] { new Attachment(known), new Attachment(folder) }, AttachmentBatch.MODE_ZIP_EACH);
        MailArchive mail = sent("Your files");
        assertEquals(null, mail.getErrorMessage());
        assertEquals("Mia Mailer", acc.getStorage().get("FULLNAME"));

        // the known file is matched by its MD5 and not uploaded again; the folder went up as one zip
        FileInfo[] files = acc.getApi().listFiles(Folder.ALL_FOLDERS, null, null);
        assertEquals(2, files.length);
        for (String r : to) {
            String text = mailsTo(r);
            // Each receiver's text starts with From (full name and account address), To, Subject,
            // a blank line and the body.
            assertTrue(text.startsWith("From: Mia Mailer <mailer@mail.example>\nTo: " + r + "\nSubject: Your files\n\nHello"), text);
            assertTrue(text.contains("/files/" + knownId + "/known.txt"), text);
            assertTrue(text.contains("/Archive_docs.zip"), text);
        }
        // The receivers are stored in cfg/Receiver.ejs in the order they were given.
        assertEquals(to, JSonStorage.restoreFrom("cfg/Receiver.ejs", null, new ArrayList<String>()));
    }

    @Test
    public void zipAllTakesTwoFilesOfOneName() throws Exception {
        AccountController acc = account("zipper");
        acc.setFullName("Zoe");
        // Both files are named a.txt but come from different folders; zip-all mode has to pack
        // them into one archive, and the mail must end without an error message.
        Attachment[] two = { new Attachment(file("docs/a.txt", "a")), new Attachment(file("other/a.txt", "b")) };
        EmailController.getInstance().sendMail(new TalmeVexSenderAccount(acc), new ArrayList<String>(Arrays.asList("bob@mail.example")), "Zipped", "", two, AttachmentBatch.MODE_ZIP_ALL);
        assertEquals(null, sent("Zipped").getErrorMessage());
    }

    @Test
    public void exitWaitsWhileMailsAreQueued() throws Exception {
        AccountController acc = account("waiter");
        acc.setFullName("Walt");
        // One exit-requested event is built here and fired twice below.
        ControllerEvent exit = new ControllerEvent(AppController.getInstance(), ControllerEvent.EVENT_EXIT_REQUESTED);
        EmailController.getInstance().sendMail(new TalmeVexSenderAccount(acc), new ArrayList<String>(Arrays.asList("bob@mail.example")), "Queued", "", new Attachment[] { new Attachment(file("q.txt", "q")) }, 0);
        // a sent mail stays queued for two seconds: the exit asks, and "do not exit" vetoes it
        answer(null, TranslationKeys.EMAILCONTROLLER_DONOTEXIT.translate());
        // The vetoed exit reaches the caller as ExitAbortedException thrown from fireEvent.
        assertThrows(ExitAbortedException.class, () -> AppController.getInstance().getEventSender().fireEvent(exit));
        // The mail is awaited among the saved mails and the queue until it is empty, so the second
        // exit finds nothing queued.
        sent("Queued");
        waitFor(() -> EmailController.getInstance().getSendQueue().isEmpty());
        // with nothing queued the exit goes on without asking
        AppController.getInstance().getEventSender().fireEvent(exit);
    }

    @Test
    public void sentMailsAreKeptForTheNextStart() throws Exception {
        AccountController acc = account("keeper");
        acc.setFullName("Kim");
        File f = file("kept.txt", "kept");
        EmailController.getInstance().sendMail(new TalmeVexSenderAccount(acc), new ArrayList<String>(Arrays.asList("bob@mail.example")), "Kept", "Body", new Attachment[] { new Attachment(f) }, 0);
        MailArchive mail = sent("Kept");
        // The server id of the uploaded attachment, compared after the restore.
        int id = mail.getAttachments().get(0).getFileInfo().getFileId();

        // the program's exit event, to this listener alone (the others would end the transfer scheduler of later tests)
        EmailController.getInstance().onControllerEvent(new ControllerEvent(AppController.getInstance(), ControllerEvent.EVENT_EXIT));
        // Handling EVENT_EXIT writes the saved mails to cfg/SendFolder.ejs.
        assertTrue(Application.getResource("cfg/SendFolder.ejs").isFile());
        // what loadSavedMails does at the next start
        EmailData[] data = JSonStorage.restoreFrom("cfg/SendFolder.ejs", null, new EmailData[] {});
        assertEquals(1, data.length);
        MailArchive back = data[0].toMailArchive();
        assertNotNull(back);
        assertEquals("Kept", back.getSubject());
        assertEquals("Body", back.getBody());
        assertEquals(mail.getDate(), back.getDate());
        assertEquals(Arrays.asList("bob@mail.example"), back.getReceivers());
        // The restored sender wraps an account equal to the logged-in one.
        assertEquals(acc, ((TalmeVexSenderAccount) back.getSender()).getAccount());
        assertEquals(id, back.getAttachments().get(0).getFileInfo().getFileId());
        assertEquals("kept.txt", back.getAttachments().get(0).getName());
        // The restored mail comes back in its done state.
        assertTrue(back.getStateMachine().isState(MailArchive.DONE_STATE));
    }
}
