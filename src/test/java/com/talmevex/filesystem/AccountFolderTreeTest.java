/*
 * Registers carol on a fresh stub server with a Docs folder holding Letters, logs carol in through
 * AccountController2 and polls until the account appears. It then builds a folder tree for that
 * account under a new FileSystemRoot and checks that Docs and Letters are found in the loaded
 * tree. The server is stopped in the finally block, even when an assertion fails.
 */
package com.talmevex.filesystem;

import com.talmevex.api.ServiceAccountsTest;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.Folder;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;

import stubs.server.StubServer;

/** Logs an account in through AccountController2 and loads its folder tree through RootFolder/RfsFolder. */
public class AccountFolderTreeTest {

    @Test
    public void loginAndLoadFolderTree() throws Exception {
        File data = ServiceAccountsTest.freshDataDir("foldertree");
        StubServer server = StubServer.start(data);
        try {
            TalmeVexApi reg = ServiceAccountsTest.register("carol");
            Folder docs = reg.addRealFolder(Folder.ROOT_FOLDER, "Docs");
            reg.addRealFolder(docs, "Letters");

            AccountController2 list = AccountController2.getInstance();
            // The account list is a shared singleton, so it is emptied first and only carol's
            // login can produce the account found below.
            for (AccountController a : list.getAccounts()) list.removeAccount(a);
            list.login("carol", "secret1");
            AccountController acc = null;
            // Login completes in the background, so the loop polls every 100 ms for at most 100
            // rounds, about 10 seconds, before assertNotNull fails.
            for (int i = 0; i < 100 && acc == null; i++) {
                Thread.sleep(100);
                for (AccountController a : list.getAccounts()) {
                    if (a.getAccountName().equals("carol")) acc = a;
                }
            }
            assertNotNull(acc);

            RootFolder root = new FileSystemRoot().addAccount(acc);
            root.saveFolder();
            RfsFolder loaded = root.getSubFolder("Docs");
            assertNotNull(loaded);
            assertNotNull(loaded.getSubFolder("Letters"));
        } finally {
            server.stop();
        }
    }
}
