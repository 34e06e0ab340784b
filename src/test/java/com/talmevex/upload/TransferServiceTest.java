/*
 * Registers an account on the stub server and moves 1,300,000 random bytes through it both ways.
 * The upload goes into a new Docs folder and is checked against the listing for id, size, MD5 and
 * folder. A mail carrying the file's link is then sent and found in the server's mail folder. A
 * download is refused while the account is unpaid. Once the test marks the account paid in the
 * server's store and refreshes it, the download resumes from a part file and must match the
 * original exactly.
 */
package com.talmevex.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.appwork.utils.Hash;
import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.download.ConflictEvent;
import com.talmevex.download.RsDownloader;

import stubs.server.Store;
import stubs.server.StubServer;

/** Upload over HTTPS through RapidUploader, download back through RsDownloader (refused until the account is paid). */
public class TransferServiceTest {

    @Test
    public void uploadThenDownloadByteForByte() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("transfer");
        StubServer server = StubServer.start(data);
        try {
            File dir = new File(data.getParentFile(), "test-transfer-local");
            dir.mkdirs();
            // 1,300,000 bytes make two full 500,000-byte chunks plus 300,000, so the upload takes
            // three chunks. Seed 3 keeps the data the same on every run.
            byte[] bytes = new byte[1300000];
            new Random(3).nextBytes(bytes);
            File local = new File(dir, "sample.bin");
            Files.write(local.toPath(), bytes);
            TalmeVexApi api = ServiceAccountsTest.register("uppy");
            Folder docs = api.addRealFolder(Folder.ROOT_FOLDER, "Docs");

            // more than one 500,000-byte chunk: upload.cgi first, then uploadresume.cgi
            RapidUploader uploader = new RapidUploader(local, api, docs);
            assertTrue(uploader.upload());
            FileInfo[] files = api.listFiles(Folder.ALL_FOLDERS, null, null);
            assertEquals(1, files.length);
            assertEquals(uploader.getRemoteFile().getFileId(), files[0].getFileId());
            assertEquals(bytes.length, files[0].getFileSize());
            // The hex digests are compared without case, so upper- or lower-case output from
            // either side matches.
            assertTrue(Hash.getMD5(local).equalsIgnoreCase(files[0].getMd5Checksum()));
            assertEquals(docs.getFolderId(), files[0].getFolder().getFolderId());

            // sendmail keeps the mail with its links in the service's data folder
            api.sendMail("Uppy", "Files", "Here you go", "uppy@mail.example", null, new String[] { "friend@mail.example" }, new boolean[] { true },
                    new FileInfo[] { uploader.getRemoteFile() }, null);
            File[] mails = new File(data, "mail").listFiles((d, n) -> n.contains("friend"));
            assertTrue(new String(Files.readAllBytes(mails[0].toPath())).contains("http://www.talmevex.com/files/" + files[0].getFileId() + "/sample.bin?killcode="));

            File back = new File(dir, "back.bin");
            back.delete();
            // While the account is unpaid, start returns false and leaves no file behind.
            assertFalse(new RsDownloader(back, api, new FileInfo(files[0].getFileId())).start());
            assertFalse(back.exists());

            // Only a test makes an account paid.
            synchronized (server.getStore()) {
                Store.Account a = server.getStore().account("uppy");
                // The account is billed until one day (86,400 s) after the store's current time.
                a.billeduntil = Store.now() + 86400;
                a.tskb = 10000;
                server.getStore().save();
            }
            // The refresh lets the client see the changed account before hasRapidPro is asked.
            api.refreshAccountDetails(true, true, true);
            assertTrue(api.hasRapidPro());
            // resume from a part file
            Files.write(new File(dir, "back.bin.part").toPath(), Arrays.copyOf(bytes, 100000));
            RsDownloader downloader = new RsDownloader(back, api, new FileInfo(files[0].getFileId()));
            // Answering each ConflictEvent with resume makes the download continue from the
            // existing part file holding the first 100,000 bytes.
            downloader.getEventSender().addListener(event -> {
                if (event instanceof ConflictEvent) ((ConflictEvent) event).setAction(ConflictEvent.ACTION_RESUME);
            });
            // On failure, the assertion message shows the cause recorded for the failed state.
            assertTrue(downloader.start(), String.valueOf(downloader.getStateMachine().getCause(RsDownloader.STATE_FAILED)));
            assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        } finally {
            server.stop();
        }
    }
}
