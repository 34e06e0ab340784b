/*
 * Checks that a remote upload of a URL served by the in-process stub server ends as exactly one
 * file in a freshly registered account. That file must have the upload's file id, name and size,
 * and no download job may remain. The test polls the upload's state machine until it stops, then
 * compares the account's file list with what was served.
 */
package com.talmevex.remoteupload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;

import stubs.server.StubServer;

/** A URL served on this machine becomes a file of the account through RemoteUpload and its poller. */
public class RemoteUploadServiceTest {

    @Test
    public void remoteUploadOfALocalUrlEndsAsAFile() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("remote");
        StubServer server = StubServer.start(data);
        try {
            // The service serves files placed in its update folder on the update host.
            byte[] bytes = new byte[300000];
            // A fixed seed gives the same 300000 random bytes on every run, so the size check
            // below compares against a known length.
            new Random(7).nextBytes(bytes);
            new File(data, "update").mkdirs();
            Files.write(new File(data, "update/fetched.bin").toPath(), bytes);
            TalmeVexApi api = ServiceAccountsTest.register("remo");

            RemoteUpload upload = new RemoteUpload(api, new URL("http://www.updateserver.example/fetched.bin"));
            upload.startUpload();
            // The loop polls at most 100 times at 200 ms, about 20 seconds, and leaves early once
            // the state machine reaches STOPPED. A timeout therefore shows up as the failed
            // hasPassed assertion, not as a hang.
            for (int i = 0; i < 100 && !upload.getStateMachine().isState(RemoteUpload.STOPPED); i++)
                Thread.sleep(200);
            assertEquals(true, upload.getStateMachine().hasPassed(RemoteUpload.SUCCESSFULL));

            FileInfo[] files = api.listFiles(Folder.ALL_FOLDERS, null, null);
            assertEquals(1, files.length);
            assertEquals(upload.getFile().getFileId(), files[0].getFileId());
            assertEquals("fetched.bin", files[0].getFileName());
            assertEquals(bytes.length, files[0].getFileSize());
            // The fetch is done by the service, so once the upload has finished, no download job
            // may be left in the account.
            assertEquals(0, api.listDownloadJobs().size());
        } finally {
            server.stop();
        }
    }
}
