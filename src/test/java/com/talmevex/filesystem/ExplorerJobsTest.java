/*
 * Runs the Explorer module's jobs end to end against a stub server whose Store is seeded directly
 * in start(), with the two premium accounts alice13 and bob13 as one static fixture. The tests run
 * in @Order sequence and each relies on the state the earlier ones left: Docs is trashed, Pics
 * becomes Photos, lost.txt moves around, and so on. Most checks poll with waitFor because the jobs
 * finish on background queues. Service state is read through folderOf and fileOf under the store
 * lock, and the local tree through RfsFolder lookups, some of them wrapped in onRfs. Dialogs the
 * jobs open are answered by the autoConfirm daemon thread, which takes its input from the shared
 * reply field.
 */
package com.talmevex.filesystem;

import com.talmevex.api.ServiceAccountsTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.talmevex.rsmanager.Gui.find;
import static com.talmevex.rsmanager.Gui.waitFor;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.swing.table.ExtColumn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.talmevex.account.TrafficShareState;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.controlling.accounts.AccountListener;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ChangeSecurityAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ContextMenuBuilder;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CopyAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CopyHashAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CutAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.DeleteAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.EmptyTrashAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.OpenFolderAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.PasteAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.RenameAction2;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ReplaceAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.UndeleteAction;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTableModel;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferHandler;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.ExplorerTree;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.AddRemoteAction;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.SearchAction;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.SyncAction;

import stubs.server.Store;
import stubs.server.StubServer;

/** The Explorer tab's jobs through the program's own join: ExplorerController loads each account added to AccountController2. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ExplorerJobsTest {
    /**
     * Shared by all the ordered tests; it is started once in start() and stopped in stop().
     */
    static StubServer server;
    static Store store;
    static AccountController alice, bob;
    /**
     * Resolved once through RootFolder.forAccount. Later tests reach every subfolder through these
     * roots and compare nodes by identity, so they must stay the live tree objects.
     */
    static RootFolder aliceRoot, bobRoot;
    static File data;
    /** what the next dialog gets: a String is typed into its text field, a File is chosen in its file chooser */
    static volatile Object reply;

    @BeforeAll
    static void start() throws Exception {
        data = ServiceAccountsTest.freshDataDir("explorer");
        System.setProperty("stubserver.validationDelay", "0");
        server = StubServer.start(data);
        store = server.getStore();
        new TalmeVexApi("alice13", "secret1").createPremiumAccount("alice13@mail.example");
        new TalmeVexApi("bob13", "secret1").createPremiumAccount("bob13@mail.example");
        // Seeding writes store.data directly and holds the store lock, as every store reader here
        // does.
        synchronized (store) {
            int a = store.account("alice13").id;
            // folder(id, owner, parent, name): parent 0 is the root. Orphan points at parent 77,
            // which no seeded folder has, so loading the tree must repair it. lost.txt in folder
            // 55 is an orphaned file in the same way.
            folder(1, a, 0, "Docs");
            folder(2, a, 1, "Letters");
            folder(3, a, 77, "Orphan");
            folder(5, a, 0, "Lost_and_Found");
            // file(owner, folder, name, idleHours): each file is 100 bytes and was last downloaded
            // idleHours ago, and the inactivity colour test relies on those ages.
            file(a, 0, "a.txt", 0);
            file(a, 1, "b.txt", 40);
            file(a, 2, "c.txt", 1100);
            file(a, 55, "lost.txt", 0);
            // mid.txt's size is raised to 11,000,000,000 bytes, which is beyond Integer.MAX_VALUE
            // (2,147,483,647).
            file(a, 0, "mid.txt", 900).size = 11000000000L;
            file(a, 0, "old.txt", 1200);
            // Folder ids 1, 2, 3 and 5 are assigned by hand, so folders the service creates start
            // at 10 and do not collide with them.
            store.data.nextFolder = 10;
        }
        // alice13 comes from the saved list on the first load; its listeners have the event thread read the list (Settings
        // tab), and the event thread waits for the API queue meanwhile (Contacts tab)
        new File(Application.getRoot(), "cfg").mkdirs();
        // The saved list holds a single entry, so list.getAccounts().get(0) in the timer below is
        // alice13 once she is loaded.
        Files.write(new File(Application.getRoot(), "cfg/Accounts.ejs").toPath(), "[{\"username\":\"alice13\",\"password\":\"secret1\"}]".getBytes());
        AccountController2 list = AccountController2.getInstance();
        // Once started, this Swing timer fires every 100 ms on the event thread and blocks that
        // thread on an empty ApiQueue action for the first account.
        javax.swing.Timer gui = new javax.swing.Timer(100, e -> ApiQueue.getInstance().addWait(new ApiQueueAction<Object, RuntimeException>(list.getAccounts().get(0)) {
            @Override
            protected Object run() {
                return null;
            }
        }));
        // On each account event the listener starts the timer, then has the event thread read the
        // account list and waits for it with invokeAndWait. The first load has to finish despite
        // both of these waits before start() can go on.
        AccountListener tabs = e -> {
            gui.start();
            try {
                SwingUtilities.invokeAndWait(list::getAccounts);
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        };
        list.getEvents().addListener(tabs);
        // Started before the first load, so any dialog shown during the load or by the later jobs
        // gets an answer.
        autoConfirm();
        // The controller is created before the list is first read, so it is in place when the
        // saved account is loaded.
        ExplorerController.getInstance();
        // The first read of the list runs on its own thread. start() does not wait for that thread
        // and polls the store instead.
        new Thread(list::getAccounts).start();
        // Done once the service-side Orphan folder no longer has parent 77, which shows the repair
        // reached the service. Only after that are the listener and the timer removed.
        waitFor(() -> folderOf("Orphan").parent != 77);
        list.getEvents().removeListener(tabs);
        gui.stop();
        // bob13 is added through an ordinary login, not through the saved list.
        list.login("bob13", "secret1");
        waitFor(() -> account("alice13") != null && account("bob13") != null);
        alice = account("alice13");
        bob = account("bob13");
        aliceRoot = RootFolder.forAccount(alice);
        bobRoot = RootFolder.forAccount(bob);
        // Reads through onRfs so a tree still being built is not seen. A non-null trash folder for
        // bob shows that his tree has loaded too.
        waitFor(() -> onRfs(() -> aliceRoot.getSubFolder("Lost_and_Found") != null && bobRoot.getTrashFolder() != null));
    }

    @AfterAll
    static void stop() {
        // Removes both accounts from the singleton list. The null checks cover a start() that
        // failed before the accounts were found.
        for (AccountController a : new AccountController[] { alice, bob })
            if (a != null) AccountController2.getInstance().removeAccount(a);
        server.stop();
        // Deletes the config files the run produced: the saved account list, the export settings,
        // the tree state files and any file ending in List_<digits>.ejs.
        for (String f : new File(Application.getRoot(), "cfg").list())
            if (f.matches("Accounts.ejs|ExportSettings.json|interface_explorer_tree_.*|.*List_\\d+\\.ejs")) new File(Application.getRoot(), "cfg/" + f).delete();
    }

    /** B-2: the tree is loaded when the saved account is first loaded; orphans are moved into the existing Lost_and_Found (listed after the orphan folder) on the service too. */
    @Test
    @Order(1)
    public void treeLoadsWithRepair() {
        RfsFolder lost = aliceRoot.getSubFolder("Lost_and_Found");
        // Id 5 shows that the seeded Lost_and_Found was reused rather than a new one being
        // created.
        assertEquals(5, lost.getId());
        assertNotNull(lost.getSubFolder("Orphan"));
        // lost.txt is the only file expected in Lost_and_Found, so it is at index 0.
        assertEquals("lost.txt", lost.getFiles().get(0).getName());
        assertNotNull(aliceRoot.getSubFolder("Docs").getSubFolder("Letters"));
        synchronized (store) {
            // On the service, both the orphaned folder and the orphaned file now point at folder
            // 5.
            assertEquals(lost.getId(), folderOf("Orphan").parent);
            assertEquals(lost.getId(), fileOf("lost.txt").folder);
        }
    }

    /** C-5, C-6, C-3: new folder and renames reach the service, a sync of all accounts reads them back. */
    @Test
    @Order(2)
    public void newFolderRenameAndSync() throws Exception {
        RfsFolder docs = aliceRoot.getSubFolder("Docs");
        // The new folder and the renames are done in the background, so the store is polled below
        // until the new names appear there.
        RfsFolder made = docs.createSubFolder("New");
        made.rename("Renamed");
        RfsFile a = file(aliceRoot, "a.txt");
        a.rename("a2.txt");
        waitFor(() -> fileOf("a2.txt") != null && folderOf("Renamed") != null);
        // a name the service refuses: the file keeps its own name
        RfsFile mid = file(aliceRoot, "mid.txt");
        // A single space is a name the service refuses. The check below waits until the local name
        // is no longer the space and then expects the old name back.
        mid.rename(" ");
        onRfs(() -> null);
        waitFor(() -> !" ".equals(mid.getName()));
        assertEquals("mid.txt", mid.getName());
        // After saveFolder the tree is read again, and the wait then looks for the renamed folder
        // and file in the tree that was read.
        ExplorerController.getInstance().saveFolder();
        waitFor(() -> aliceRoot.getSubFolder("Docs").getSubFolder("Renamed") != null && file(aliceRoot, "a2.txt") != null);
    }

    /** C-7, C-18: cut and paste inside an account goes through ExplorerTransferHandler to moverealfolder / movefilestorealfolder. */
    @Test
    @Order(3)
    public void pasteMovesInsideAccount() throws Exception {
        RfsFolder docs = aliceRoot.getSubFolder("Docs");
        // Letters, which holds c.txt, and a2.txt are moved together. Pics is created first as the
        // target.
        ArrayList<TreeNode> nodes = new ArrayList<TreeNode>(Arrays.asList(docs.getSubFolder("Letters"), file(aliceRoot, "a2.txt")));
        RfsFolder pics = aliceRoot.createSubFolder("Pics");
        paste(nodes, pics);
        // The service side is polled first, then the local tree; each side finishes on its own
        // schedule.
        waitFor(() -> folderOf("Letters").parent == pics.getId() && fileOf("a2.txt").folder == pics.getId());
        waitFor(() -> pics.getSubFolder("Letters") != null && file(pics, "a2.txt") != null);
    }

    /** C-8: files pasted into another account's folder are migrated (filemigrator); a folder is re-created there. */
    @Test
    @Order(4)
    public void moveToOtherAccount() throws Exception {
        RfsFolder pics = aliceRoot.getSubFolder("Pics");
        // The target is bob's root, so Letters crosses from one account to the other.
        paste(new ArrayList<TreeNode>(Arrays.asList(pics.getSubFolder("Letters"))), bobRoot);
        int bobId = store.account("bob13").id;
        // c.txt, seeded inside Letters, must now carry bob's account id, and Letters must appear
        // under bob's root.
        waitFor(() -> fileOf("c.txt").owner == bobId && bobRoot.getSubFolder("Letters") != null);
        waitFor(() -> folderOf("Letters").owner == bobId);
        // folderOf returns the first folder named Letters, which the wait above has shown to be
        // bob's, and it must hold c.txt.
        assertEquals(folderOf("Letters").id, fileOf("c.txt").folder);
    }

    /** C-9..C-12: delete to trash (999, downloads off) under the old path, undelete, delete for good, empty trash. */
    @Test
    @Order(5)
    public void trashUndeleteAndDelete() throws Exception {
        RfsFolder docs = aliceRoot.getSubFolder("Docs");
        RfsFile b = file(docs, "b.txt");
        // true sends b.txt to the trash. The call with false further down deletes it for good.
        new DeleteAction(new ArrayList<TreeNode>(Arrays.asList(b)), true).actionPerformed(null);
        RfsFolder trash = aliceRoot.getTrashFolder();
        // The trash keeps the old path: b.txt appears inside a Docs folder within the trash.
        waitFor(() -> trash.getSubFolder("Docs") != null && file(trash.getSubFolder("Docs"), "b.txt") != null);
        waitFor(() -> fileOf("b.txt").disabled && store.data.folders.stream().anyMatch(f -> f.id == fileOf("b.txt").folder && f.parent == 999));
        assertTrue(aliceRoot.isFileInTrash(b));

        // Undeletes from aliceRoot's trash with no selection. b.txt must return to Docs on the
        // service and in the local tree, and the trash must end empty.
        new UndeleteAction(null, aliceRoot).actionPerformed(null);
        waitFor(() -> fileOf("b.txt").folder == docs.getId() && !fileOf("b.txt").disabled);
        waitFor(() -> b.getParent() == docs && trash.isEmpty());

        new DeleteAction(new ArrayList<TreeNode>(Arrays.asList(b)), false).actionPerformed(null);
        waitFor(() -> fileOf("b.txt") == null && file(docs, "b.txt") == null);

        // Select All in the table of Docs hands its ".." row first
        new DeleteAction(new ArrayList<TreeNode>(Arrays.asList(new RfsVirtualFolder(docs, ".."), docs.getSubFolder("Renamed"))), true).actionPerformed(null);
        // Renamed must arrive under the trash's Docs even though the selection starts with the
        // ".." row.
        waitFor(() -> trash.getSubFolder("Docs") != null && trash.getSubFolder("Docs").getSubFolder("Renamed") != null);
        // Trashing Docs itself takes it out from under aliceRoot.
        new DeleteAction(new ArrayList<TreeNode>(Arrays.asList(docs)), true).actionPerformed(null);
        waitFor(() -> trash.getSubFolder("Docs") != null && docs.getParent() != aliceRoot);
        EmptyTrashAction empty = new EmptyTrashAction(aliceRoot);
        empty.actionPerformed(null);
        // Emptying the trash removes Docs from the service, so no folder named Docs is left in the
        // store.
        waitFor(() -> folderOf("Docs") == null && trash.isEmpty());
    }

    /** C-16: TrafficShare modes; the logging modes need a verified account. */
    @Test
    @Order(6)
    public void trafficShareModes() throws Exception {
        // lost.txt is still the only file in Lost_and_Found at this point in the sequence.
        RfsFile lost = aliceRoot.getSubFolder("Lost_and_Found").getFiles().get(0);
        ArrayList<TreeNode> sel = new ArrayList<TreeNode>(Arrays.asList(lost));
        new ChangeSecurityAction(sel, TrafficShareState.ENABLED).actionPerformed(null);
        waitFor(() -> fileOf("lost.txt").bodtype == 1);
        assertFalse(new ChangeSecurityAction(sel, TrafficShareState.ENABLED_LOGGING).isEnabled());
        synchronized (store) {
            // The account is marked verified on the service, and the details are refreshed so the
            // client sees this before the next action is built and checked.
            store.account("alice13").verified = true;
        }
        alice.getApi().refreshAccountDetails(true, true, true);
        ChangeSecurityAction logging = new ChangeSecurityAction(sel, TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED);
        assertTrue(logging.isEnabled());
        logging.actionPerformed(null);
        waitFor(() -> fileOf("lost.txt").bodtype == 103);
        // refresh reads the file again so that getApiFile reports the mode now stored.
        lost.refresh();
        assertEquals(TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED, lost.getApiFile().getMode());
    }

    /** C-17, C-18, C-19: export settings (expiry, comment, target account) give signed links on the clipboard; copy MD5. */
    @Test
    @Order(7)
    public void exportLinksAndCopyHash() throws Exception {
        RfsFile lost = aliceRoot.getSubFolder("Lost_and_Found").getFiles().get(0);
        // The expiry is one day ahead in milliseconds. The link carries it in seconds, which is
        // why the pattern uses exp / 1000.
        long exp = System.currentTimeMillis() + 86400000L;
        // Export settings are keyed by the file id plus a suffix for the expiry, the comment and
        // the target account.
        JSonStorage.getStorage("ExportSettings").put(lost.getId() + "_expiredate", exp);
        JSonStorage.getStorage("ExportSettings").put(lost.getId() + "_custom", "hello");
        JSonStorage.getStorage("ExportSettings").put(lost.getId() + "_destination", "bob13");
        String text = (String) new ExplorerTransferable(new ArrayList<TreeNode>(Arrays.asList(lost))).getTransferData(DataFlavor.stringFlavor);
        // The expected link is /files/<id>/t<expiry seconds>-<32 hex chars>/c…hello…/lost.txt.
        assertTrue(text.matches("http://www\\.talmevex\\.com/files/" + lost.getId() + "/t" + exp / 1000 + "-[0-9a-f]{32}/c.*hello.*/lost\\.txt"), text);
        JSonStorage.getStorage("ExportSettings").put(lost.getId() + "_custom", "hello world");
        text = (String) new ExplorerTransferable(new ArrayList<TreeNode>(Arrays.asList(lost))).getTransferData(DataFlavor.stringFlavor);
        // The space in the comment appears as "+" in the link.
        assertTrue(text.contains("hello+world/"), text);
        // a comment too long once encoded is refused, and the stored one stays
        JPopupMenu menu = new JPopupMenu();
        // onContextMenu is private, so it is called by reflection to build the export table's menu
        // for lost.txt.
        Method context = ExportTable.class.getDeclaredMethod("onContextMenu", JPopupMenu.class, RfsFile.class, ArrayList.class);
        context.setAccessible(true);
        context.invoke(ExportTable.getInstance(), menu, lost, new ArrayList<RfsFile>(Arrays.asList(lost)));
        // 101 characters. autoConfirm sets reply back to null once it has typed the text, so the
        // null check below shows the dialog received it.
        reply = String.join("", Collections.nCopies(101, "x"));
        for (Component item : menu.getComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(TranslationKeys.EXPORTTABLE_CUSTOMVALUE_SET.translate(1))) ((JMenuItem) item).doClick();
        }
        assertEquals(null, reply);
        // The stored comment is still the earlier one after the dialog closes.
        assertEquals("hello world", JSonStorage.getStorage("ExportSettings").get(lost.getId() + "_custom", null));

        // Puts the file's hash on the system clipboard, and it must equal the MD5 the store holds
        // for lost.txt.
        new CopyHashAction(null, lost).actionPerformed(null);
        assertEquals(fileOf("lost.txt").md5, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** C-2: search by name; with the case option "LOST" finds nothing and the field turns red. */
    @Test
    @Order(8)
    public void searchByName() throws Exception {
        JTextField field = new JTextField("LOST");
        boolean[] caseSensitive = { false };
        // The anonymous subclass supplies the query and the case flag itself, so the test controls
        // both without the side bar's own controls.
        SearchAction search = new SearchAction(field) {
            @Override
            public String getQuery() {
                return field.getText();
            }

            @Override
            public boolean isCaseSensitive() {
                return caseSensitive[0];
            }
        };
        search.actionPerformed(null);
        // Without case sensitivity, "LOST" matches lost.txt in the table rows.
        waitFor(() -> rows().contains("lost.txt"));
        caseSensitive[0] = true;
        search.actionPerformed(null);
        // With case sensitivity no name matches, and the field's red background is the only sign
        // of that.
        waitFor(() -> field.getBackground().equals(java.awt.Color.RED));
    }

    /** C-13: the download menu lists RapidPro accounts only. */
    @Test
    @Order(9)
    public void downloadMenuListsRapidProOnly() throws Exception {
        RfsFile lost = aliceRoot.getSubFolder("Lost_and_Found").getFiles().get(0);
        // No account qualifies yet, so each entry ends with "(off)", which downloadItems appends
        // to disabled items.
        assertTrue(downloadItems(lost).endsWith("(off)"));
        synchronized (store) {
            // Bills bob until one day from now in Unix seconds. After the refresh, the item built
            // for the file has text starting with "Download".
            store.account("bob13").billeduntil = System.currentTimeMillis() / 1000 + 86400;
        }
        bob.getApi().refreshAccountDetails(true, true, true);
        assertTrue(downloadItems(lost).startsWith("Download"));
    }

    /** B-7: a blocked ApiQueue holds its actions, re-checks the X-APICPU counts with an empty call, then unlocks. */
    @Test
    @Order(10)
    public void apiQueueRequestLimitGuard() throws Exception {
        ApiQueueAction<Object, RuntimeException> any = new ApiQueueAction<Object, RuntimeException>(alice) {
            @Override
            protected Object run() {
                return null;
            }
        };
        // Puts the queue into its blocked state, using the empty action any.
        ApiQueue.getInstance().block(any);
        assertTrue(ApiQueue.getInstance().isBlocked());
        long t = System.currentTimeMillis();
        // addWait returns only after the action has run, so it measures how long the blocked queue
        // held it.
        ApiQueue.getInstance().addWait(new ApiQueueAction<Object, RuntimeException>(alice) {
            @Override
            protected Object run() {
                return null;
            }
        });
        // The hold must have lasted at least 10 seconds before the queue unlocked.
        assertTrue(System.currentTimeMillis() - t >= 10000);
        assertFalse(ApiQueue.getInstance().isBlocked());
        // The re-check must have read the CPU counts, leaving a positive maximum.
        assertTrue(alice.getApi().getApiCpuMax() > 0);
    }

    /** B-3, C-1, C-28: after the GUI state the RFS state follows; a folder opened in the side bar fills the table; the tree's selection is saved and restored. */
    @Test
    @Order(11)
    public void openFolderAndTreeState() throws Exception {
        ExplorerTree tree = (ExplorerTree) SideBar.getInstance().getTree();
        // Setting the GUI state allows the RFS state to follow, and the wait lasts until that
        // state has passed.
        AppController.getInstance().getStateMachine().setStatus(AppController.STATE_GUI_INIT_COMPLETE);
        waitFor(() -> AppController.getInstance().getStateMachine().hasPassed(AppController.STATE_RFS_INIT_COMPLETE));
        // Opening is retried inside waitFor until the table shows both lost.txt and the Orphan
        // subfolder.
        RfsFolder lost = onRfs(() -> aliceRoot.getSubFolder("Lost_and_Found"));
        waitFor(() -> {
            new OpenFolderAction(lost).actionPerformed(null);
            return rows().contains("lost.txt") && rows().contains("Orphan");
        });
        // in one event, so that no change of the tree made by a job still running in the background comes between
        boolean[] restored = { false };
        // Open, save, clear and restore run in one invokeAndWait. restored is true only when the
        // selected directory is the same folder object again, and the whole step is retried until
        // it is.
        waitFor(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    new OpenFolderAction(lost).actionPerformed(null);
                    tree.saveState("MAIN");
                    tree.clearSelection();
                    tree.restoreState("MAIN");
                    restored[0] = tree.getSelectedDir() == lost;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return restored[0];
        });
    }

    /** B-6, C-26: folder sizes are summed 5 s after a change; the inactivity column warns in the colour of the highest limit passed. */
    @Test
    @Order(12)
    public void folderSizeAndInactivityColours() throws Exception {
        // Posts an Event for Lost_and_Found to start the delayed size sum. Its only file is
        // lost.txt at 100 bytes, so the total must reach 100.
        aliceRoot.onEvent(new Event(aliceRoot.getSubFolder("Lost_and_Found"), 1));
        waitFor(() -> aliceRoot.getSubFolder("Lost_and_Found").getTotalSize() == 100);
        alice.getApi().refreshAccountDetails(true, true, true);
        ExplorerTableModel model = ExplorerTable.getInstance().getModel();
        ExtColumn<TreeNode> expire = null;
        // Finds the column whose class has the simple name ExpireColumn.
        for (int i = 0; i < model.getColumnCount(); i++)
            if (model.getExtColumn(i).getClass().getSimpleName().equals("ExpireColumn")) expire = model.getExtColumn(i);
        // mid.txt was seeded 900 hours idle and old.txt 1200 hours idle. Each must render in the
        // given RGB, compared without the alpha byte through & 0xffffff.
        for (String[] c : new String[][] { { "mid.txt", "ff9400" }, { "old.txt", "c41129" } }) {
            RfsFile f = file(aliceRoot, c[0]);
            java.awt.Component label = expire.getTableCellRendererComponent(ExplorerTable.getInstance(), f, false, false, 0, 0);
            assertEquals(Integer.parseInt(c[1], 16), label.getForeground().getRGB() & 0xffffff, c[0]);
        }
    }

    /** C-14: local files dropped or pasted into a folder are handed to the Up- & Download tab's uploads into that folder. */
    @Test
    @Order(13)
    public void pasteLocalFilesUploads() throws Exception {
        // A local file under the application's tmp folder is dropped onto the table as a
        // javaFileListFlavor transfer, with Pics as the target.
        File up = new File(Application.getRoot(), "tmp/j13up.txt");
        up.getParentFile().mkdirs();
        Files.write(up.toPath(), "upload me".getBytes());
        RfsFolder pics = aliceRoot.getSubFolder("Pics");
        ExplorerTable.getInstance().setTargetFolder(pics);
        java.awt.datatransfer.Transferable t = new java.awt.datatransfer.Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor f) {
                return DataFlavor.javaFileListFlavor.equals(f);
            }

            public Object getTransferData(DataFlavor f) {
                return Arrays.asList(up);
            }
        };
        // importData must accept the file list. The upload must then appear in the store under
        // Pics' id.
        assertTrue(new ExplorerTransferHandler(ExplorerTable.getInstance().getModel()).importData(new TransferHandler.TransferSupport(ExplorerTable.getInstance(), t)));
        waitFor(() -> fileOf("j13up.txt") != null && fileOf("j13up.txt").folder == pics.getId());
        up.delete();
    }

    /** C-6 (tree menu), C-11 (single items): RenameAction2 renames through its input dialog; a trashed file and folder are undeleted one by one. */
    @Test
    @Order(14)
    public void treeMenuRenameAndUndeleteSingleItems() throws Exception {
        // autoConfirm types this into the rename dialog's text field.
        reply = "Photos";
        new RenameAction2(aliceRoot.getSubFolder("Pics")).actionPerformed(null);
        waitFor(() -> folderOf("Photos") != null && aliceRoot.getSubFolder("Photos") != null);

        // A file and a newly created folder are trashed together, then undeleted by passing the
        // same selection with no root.
        ArrayList<TreeNode> sel = new ArrayList<TreeNode>(Arrays.asList(file(aliceRoot, "old.txt"), aliceRoot.createSubFolder("Tmp13")));
        new DeleteAction(sel, true).actionPerformed(null);
        // Trashing disables old.txt and moves Tmp13 away from parent 0, the root.
        waitFor(() -> fileOf("old.txt").disabled && folderOf("Tmp13").parent != 0);
        new UndeleteAction(sel, null).actionPerformed(null);
        waitFor(() -> fileOf("old.txt").folder == 0 && !fileOf("old.txt").disabled && folderOf("Tmp13").parent == 0);
        waitFor(() -> aliceRoot.getTrashFolder().isEmpty() && file(aliceRoot, "old.txt") != null && aliceRoot.getSubFolder("Tmp13") != null);
    }

    /** C-18: Copy puts links and nodes on the clipboard; Cut + Paste on the live table and tree move through their transfer handlers. */
    @Test
    @Order(15)
    public void cutCopyPasteOnTableAndTree() throws Exception {
        RfsFolder lost = aliceRoot.getSubFolder("Lost_and_Found"), photos = aliceRoot.getSubFolder("Photos");
        RfsFile f = lost.getFiles().get(0);
        ExplorerTable table = ExplorerTable.getInstance();
        // Opening is retried until the table lists the file, so the row lookup below finds it.
        waitFor(() -> {
            new OpenFolderAction(lost).actionPerformed(null);
            return rows().contains(f.getName());
        });
        // Selection and copy run on the event thread because they work on the live table.
        SwingUtilities.invokeAndWait(() -> {
            int row = table.getModel().getRowforObject(f);
            table.setRowSelectionInterval(row, row);
            new CopyAction(table).actionPerformed(null);
        });
        java.awt.datatransfer.Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The clipboard carries both a link containing the file id and the explorer's own flavor,
        // which is used for pasting nodes.
        assertTrue(((String) clip.getData(DataFlavor.stringFlavor)).contains("/files/" + f.getId() + "/"));
        assertTrue(clip.isDataFlavorAvailable(ExplorerTransferable.explorerFlavor));
        SwingUtilities.invokeAndWait(() -> new CutAction(table).actionPerformed(null));
        PasteAction paste = new PasteAction(table, photos);
        // After the cut, the paste action into Photos must report itself enabled before it is run.
        assertTrue(paste.isEnabled());
        SwingUtilities.invokeAndWait(() -> paste.actionPerformed(null));
        waitFor(() -> fileOf(f.getName()).folder == photos.getId() && f.getParent() == photos);

        // The second half cuts Photos through the tree's selection and pastes it into
        // Lost_and_Found.
        ExplorerTree tree = (ExplorerTree) SideBar.getInstance().getTree();
        new OpenFolderAction(photos).actionPerformed(null);
        waitFor(() -> tree.getSelectedDir() == photos);
        SwingUtilities.invokeAndWait(() -> new CutAction(tree).actionPerformed(null));
        SwingUtilities.invokeAndWait(() -> new PasteAction(tree, lost).actionPerformed(null));
        // The same RfsFolder object must be found under Lost_and_Found, so the move kept the node
        // rather than creating a new one.
        waitFor(() -> folderOf("Photos").parent == lost.getId() && lost.getSubFolder("Photos") == photos);
    }

    /** C-15: the side bar's remote upload fetches the URLs into the folder open in the table. */
    @Test
    @Order(16)
    public void remoteUploadIntoCurrentFolder() throws Exception {
        new File(data, "update").mkdirs();
        // A 5000-byte r13.bin is placed under the server's data directory before the URL naming it
        // is submitted.
        Files.write(new File(data, "update/r13.bin").toPath(), new byte[5000]);
        RfsFolder lost = aliceRoot.getSubFolder("Lost_and_Found");
        // The remote upload targets the table's current directory, so Lost_and_Found must be open
        // there first.
        waitFor(() -> {
            new OpenFolderAction(lost).actionPerformed(null);
            return ExplorerTable.getInstance().getModel().getCurrentDirectory() == lost;
        });
        reply = "http://www.updateserver.example/r13.bin";
        new AddRemoteAction().actionPerformed(null);
        waitFor(() -> fileOf("r13.bin") != null && fileOf("r13.bin").folder == lost.getId() && file(lost, "r13.bin") != null);
    }

    /** C-20: a remote file is replaced by a local file chosen in the file chooser. */
    @Test
    @Order(17)
    public void replaceWithLocalFile() throws Exception {
        File local = new File(Application.getRoot(), "tmp/k13replace.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "new content".getBytes());
        // Replacing uploads a new file, so mid.txt must get a new id, and the old id must be gone
        // from the store.
        int oldId = fileOf("mid.txt").id;
        reply = local;
        new ReplaceAction(null, file(aliceRoot, "mid.txt")).actionPerformed(null);
        // 11 is the byte length of "new content". The file stays in folder 0, the root.
        waitFor(() -> fileOf("mid.txt").id != oldId && fileOf("mid.txt").size == 11 && fileOf("mid.txt").folder == 0);
        assertTrue(store.data.files.stream().noneMatch(f -> f.id == oldId));
        local.delete();
    }

    /** C-3, C-4: Synchronize shows the names that folders and files got on the service. */
    @Test
    @Order(18)
    public void syncTakesNamesChangedOnService() throws Exception {
        RfsFolder tmp = aliceRoot.getSubFolder("Tmp13");
        RfsFile old = file(aliceRoot, "old.txt");
        // The names are changed directly in the store, so only a sync can bring them to the
        // client.
        synchronized (store) {
            folderOf("Tmp13").name = "Tmp14";
            fileOf("old.txt").name = "old2.txt";
        }
        new SyncAction().actionPerformed(null);
        // The sync must rename the same objects in place rather than create new ones.
        waitFor(() -> onRfs(() -> aliceRoot.getSubFolder("Tmp14") == tmp && file(aliceRoot, "old2.txt") == old));
        assertEquals("Tmp14", tmp.getRemoteFolder().getName());
    }

    /** the "Download" entry of the file's context menu as ContextMenuBuilder builds it */
    private static String downloadItems(RfsFile f) throws Exception {
        // createDownloadMenu is private, so it is reached by reflection.
        java.lang.reflect.Method m = ContextMenuBuilder.class.getDeclaredMethod("createDownloadMenu", ArrayList.class);
        m.setAccessible(true);
        javax.swing.JMenuItem item = (javax.swing.JMenuItem) m.invoke(new ContextMenuBuilder(ExplorerTable.getInstance()), new ArrayList<TreeNode>(Arrays.asList(f)));
        // A plain item is returned as its text. A JMenu is flattened into the texts of its items,
        // with "(off)" after each disabled one.
        if (!(item instanceof JMenu)) return item.getText();
        StringBuilder sb = new StringBuilder();
        for (java.awt.Component i : ((JMenu) item).getPopupMenu().getComponents())
            sb.append(((javax.swing.JMenuItem) i).getText()).append(((javax.swing.JMenuItem) i).isEnabled() ? "" : "(off)");
        return sb.toString();
    }

    private static void paste(ArrayList<TreeNode> nodes, RfsFolder dest) throws Exception {
        // Setting the target folder makes importData drop the nodes into dest. The import must
        // then report success.
        ExplorerTable.getInstance().setTargetFolder(dest);
        ExplorerTransferable t = new ExplorerTransferable(nodes);
        assertTrue(new ExplorerTransferHandler(ExplorerTable.getInstance().getModel()).importData(new TransferHandler.TransferSupport(ExplorerTable.getInstance(), t)));
    }

    /**
     * The names of the rows the explorer table shows now, in row order.
     */
    static ArrayList<String> rows() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < ExplorerTable.getInstance().getModel().getRowCount(); i++)
            names.add(ExplorerTable.getInstance().getModel().getObjectbyRow(i).getName());
        return names;
    }

    /**
     * Returns null until the account is in the list, and the waits poll on that.
     */
    static AccountController account(String name) {
        for (AccountController a : AccountController2.getInstance().getAccounts())
            if (a.getAccountName().equals(name)) return a;
        return null;
    }

    static RfsFile file(RfsFolder dir, String name) {
        // Iterates a copy of the folder's file list, so later changes to the list do not affect
        // the scan.
        for (RfsFile f : new ArrayList<RfsFile>(dir.getFiles()))
            if (name.equals(f.getName())) return f;
        return null;
    }

    static Store.Folder folderOf(String name) {
        synchronized (store) {
            // Returns the first store folder with that name, or null.
            return store.data.folders.stream().filter(f -> f.name.equals(name)).findFirst().orElse(null);
        }
    }

    static Store.RFile fileOf(String name) {
        synchronized (store) {
            return store.data.files.stream().filter(f -> f.name.equals(name)).findFirst().orElse(null);
        }
    }

    private static void folder(int id, int owner, int parent, String name) {
        // Adds a folder row exactly as given. Callers hold the store lock.
        Store.Folder f = new Store.Folder();
        f.id = id;
        f.owner = owner;
        f.parent = parent;
        f.name = name;
        store.data.folders.add(f);
    }

    private static Store.RFile file(int owner, int folder, String name, int idleHours) {
        Store.RFile f = new Store.RFile();
        // Ids come from the store's nextFile counter, and the killcode is "k" plus the id.
        f.id = store.data.nextFile++;
        f.owner = owner;
        f.folder = folder;
        f.name = name;
        f.size = 100;
        f.killcode = "k" + f.id;
        f.md5 = "0123456789ABCDEF0123456789ABCDEF";
        // The upload is 2000 hours back, so every last download falls after it; the largest idle
        // value seeded is 1200 hours.
        f.uploadtime = Store.now() - 3600L * 2000;
        f.lastdownload = Store.now() - 3600L * idleHours;
        f.downloads = 3;
        store.data.files.add(f);
        return f;
    }

    /** reads the tree on the RfsQueue, as the program does, so a sync in progress is not seen half done */
    static <T> T onRfs(java.util.function.Supplier<T> read) {
        // addWait returns the supplier's result once the RfsQueue has run it.
        return RfsQueue.getInstance().addWait(new RfsQueueAction<T, RuntimeException>() {
            @Override
            protected T run() {
                return read.get();
            }
        });
    }

    /** Answers every dialog the jobs show with its default (OK) button, as a user would. */
    static void autoConfirm() {
        Thread t = new Thread(() -> {
            // Every 150 ms, on the event thread, each showing JDialog is answered. A file chooser
            // gets a File reply and approves it; a text area, or else a text field, gets a String
            // reply. The default button is then clicked if there is one. Each reply is used once
            // and reset to null.
            while (true) {
                try {
                    Thread.sleep(150);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                javax.swing.JFileChooser fc = find(w, javax.swing.JFileChooser.class);
                                if (fc != null && reply instanceof File) {
                                    fc.setSelectedFile((File) reply);
                                    reply = null;
                                    fc.approveSelection();
                                }
                                javax.swing.text.JTextComponent in = find(w, javax.swing.JTextArea.class) != null ? find(w, javax.swing.JTextArea.class) : find(w, JTextField.class);
                                if (in != null && reply instanceof String) {
                                    in.setText((String) reply);
                                    reply = null;
                                }
                                JButton ok = ((JDialog) w).getRootPane().getDefaultButton();
                                if (ok != null) ok.doClick();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, an interrupt included, ends the thread.
                    return;
                }
            }
        });
        // A daemon thread, so its endless loop does not keep the JVM running after the tests.
        t.setDaemon(true);
        t.start();
    }
}
