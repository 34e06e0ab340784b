/*
 * Runs TalmeVexApi against a StubServer started on a data directory; the static helpers login,
 * register and freshDataDir are also used by other tests. The single test first works on one
 * server, creating an account, custom data, folders and a file record. It then stops that server,
 * starts a new one on the same directory and checks that all of it survived. Finally it deletes
 * the files and folders again.
 */
package com.talmevex.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.exceptions.ApiDownloadException;
import com.talmevex.exceptions.ApiFileException;

import stubs.server.Store;
import stubs.server.StubServer;

/** Accounts and the remote file system through TalmeVexApi against the in-process replacement service. */
public class ServiceAccountsTest {

    /**
     * Logging in is the account refresh itself: with a wrong password it throws, which the test
     * expects as ApiFileException.
     */
    public static TalmeVexApi login(String user, String pass) throws Exception {
        TalmeVexApi api = new TalmeVexApi(user, pass);
        api.refreshAccountDetails(true, true, true);
        return api;
    }

    /** Registers an account and waits for the service's own e-mail validation. */
    public static TalmeVexApi register(String user) throws Exception {
        // Every account registered here gets the password secret1.
        TalmeVexApi api = new TalmeVexApi(user, "secret1");
        api.createPremiumAccount(user + "@mail.example");
        // Retries while the refresh throws ApiDownloadException. The attempts at i = 0 to 40 each
        // sleep 250 ms, and the one at i = 41 rethrows: 42 attempts and about 10 s of waiting at
        // most.
        for (int i = 0;; i++) {
            try {
                api.refreshAccountDetails(true, true, true);
                return api;
            } catch (ApiDownloadException notValidated) {
                if (i > 40) throw notValidated;
                Thread.sleep(250);
            }
        }
    }

    public static File freshDataDir(String name) throws Exception {
        // Sets the stub server's validation delay before the server starts.
        System.setProperty("stubserver.validationDelay", "2");
        File dir = new File("target/stubserver/test-" + name);
        // Paths are sorted in reverse, so each file and subfolder is deleted before the folder
        // holding it; the directory itself is not created again here.
        if (dir.exists()) Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        return dir;
    }

    @Test
    public void accountsAndFileSystemSurviveRestart() throws Exception {
        File data = freshDataDir("accounts");
        StubServer server = StubServer.start(data);
        int fileId;
        try {
            TalmeVexApi reg = register("alice");
            // Right after registering, before the validation delay has passed, the refresh fails.
            assertThrows(ApiDownloadException.class, () -> {
                TalmeVexApi fresh = new TalmeVexApi("bob", "secret1");
                fresh.createPremiumAccount("bob@mail.example");
                fresh.refreshAccountDetails(true, true, true);
            });
            TalmeVexApi api = login("alice", "secret1");
            assertEquals(reg.getAccountId(), api.getAccountId());
            // A fresh account has no RapidPro, no rapids and is not verified.
            assertFalse(api.hasRapidPro());
            assertEquals(0, api.getRapids());
            assertFalse(api.isVerified());
            assertThrows(ApiFileException.class, () -> login("alice", "wrong"));

            // The value mixes JSON quotes, a percent sign and angle brackets, and it must come
            // back unchanged.
            api.writeCustomData("RSM_STORAGE", "{\"name\":\"100% Alice <a>\"}", true);
            assertEquals("{\"name\":\"100% Alice <a>\"}", api.readCustomData("RSM_STORAGE"));

            // After these steps two folders remain: Other, and Papers moved inside it. Gone is
            // created inside Papers and deleted again.
            Folder docs = api.addRealFolder(Folder.ROOT_FOLDER, "Docs");
            Folder other = api.addRealFolder(Folder.ROOT_FOLDER, "Other");
            api.renameRealFolder(docs, "Papers");
            api.moveRealFolder(docs, other);
            Folder gone = api.addRealFolder(docs, "Gone");
            api.deleteRealFolder(gone);

            // A file record as an upload leaves it (uploads have their own test).
            synchronized (server.getStore()) {
                Store.RFile f = new Store.RFile();
                // The id comes from the store's counter and is kept for the checks after the
                // restart.
                f.id = fileId = server.getStore().data.nextFile++;
                f.owner = api.getAccountId();
                f.name = "report.txt";
                f.size = 5;
                f.killcode = "123456789";
                f.md5 = "00000000000000000000000000000000";
                server.getStore().data.files.add(f);
                server.getStore().save();
            }
            FileInfo[] files = api.listFiles(Folder.ALL_FOLDERS, null, null);
            assertEquals(1, files.length);
            api.renameFile(files[0], "summary.txt");
            api.moveFiles(files, docs, false);
            // A FileInfo built from the id alone is moved to the trash and back into the folder;
            // the checks below expect the file where the rename and the first move left it.
            FileInfo trashed = new FileInfo(fileId);
            api.moveFiles(new FileInfo[] { trashed }, Folder.TRASH_FOLDER, true);
            api.moveFiles(new FileInfo[] { trashed }, docs, false);
        } finally {
            server.stop();
        }

        // A new server on the same directory, so everything checked below must have been read back
        // from disk.
        server = StubServer.start(data);
        try {
            TalmeVexApi api = login("alice", "secret1");
            assertEquals("{\"name\":\"100% Alice <a>\"}", api.readCustomData("RSM_STORAGE"));
            Folder[] folders = api.listRealFolders();
            assertEquals(2, folders.length);
            // The order of the listed folders is not assumed; Papers is picked by its name.
            Folder papers = folders[0].getName().equals("Papers") ? folders[0] : folders[1];
            Folder other = folders[0] == papers ? folders[1] : folders[0];
            assertEquals("Other", other.getName());
            assertEquals(other.getFolderId(), papers.getParentId());
            FileInfo[] files = api.listFiles(Folder.ALL_FOLDERS, null, null);
            assertEquals(1, files.length);
            assertEquals(fileId, files[0].getFileId());
            assertEquals("summary.txt", files[0].getFileName());
            assertEquals(papers.getFolderId(), files[0].getFolder().getFolderId());

            api.deleteFiles(files);
            assertEquals(0, api.listFiles(Folder.ALL_FOLDERS, null, null).length);
            // Deleting Other leaves no folders at all, so the nested Papers is removed with it.
            api.deleteRealFolder(other);
            assertEquals(0, api.listRealFolders().length);
            assertTrue(api.getCookie() != null);
        } finally {
            server.stop();
        }
    }
}
