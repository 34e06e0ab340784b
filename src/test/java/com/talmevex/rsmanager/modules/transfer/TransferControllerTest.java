/*
 * Tests uploads, downloads and remote uploads end to end through the program's own actions,
 * dialogs and table actions, against a stub service started fresh for each test. Dialogs are
 * answered by threads from answer(...), which poll the open windows every 100 ms and apply a
 * predicate such as typeAndOk, chooseFile or chooseFolder, so answers are queued before the action
 * that opens the dialog. Every test waits with waitFor for asynchronous states. account()
 * registers and logs in an account and waits for its folder tree. After each test stop()
 * interrupts leftover answer threads, removes all transfers and accounts, restores the connection
 * limit, stops the service and deletes saved lists, so no test sees another's state.
 */
package com.talmevex.rsmanager.modules.transfer;

import static com.talmevex.rsmanager.Gui.find;
import static com.talmevex.rsmanager.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Predicate;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.text.JTextComponent;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.Application;
import org.appwork.utils.Hash;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.talmevex.account.TrafficShareState;
import com.talmevex.api.ServiceAccountsTest;
import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

import com.talmevex.api.ConnectionLimits;
import com.talmevex.api.FileUrls;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.gui.FileExistsDialog;
import com.talmevex.rsmanager.gui.folder.FolderChooserDialog;
import com.talmevex.rsmanager.modules.transfer.actions.AddDownloadAction;
import com.talmevex.rsmanager.modules.transfer.actions.AddRemoteAction;
import com.talmevex.rsmanager.modules.transfer.actions.AddUploadAction;
import com.talmevex.rsmanager.modules.transfer.actions.StartStopAllAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.CleanupAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.DisableAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.EnableAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.ForceStartAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.RetryAction;
import com.talmevex.upload.RapidUploader;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JScrollPane;
import javax.swing.JSpinner;

import org.appwork.utils.logging.Log;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.rsmanager.CommandDispatcher;
import com.talmevex.rsmanager.SelectionDialog;
import com.talmevex.rsmanager.commandline.CommandLineParser;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportDialog;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.OpenDirectoryAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.OpenFileAction;
import com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu.PasteAction;
import com.talmevex.rsmanager.modules.transfer.sidebar.TransferSideBar;
import com.talmevex.rsmanager.modules.transfer.table.TransferTable;
import com.talmevex.rsmanager.modules.transfer2.TransferModulePanel;
import com.talmevex.rsmanager.modules.transfer2.TransferSettingsPanel;

import stubs.server.Store;
import stubs.server.StubServer;

/** The Up- & Download tab's jobs through TransferController, as the program joins them, against the in-process service. */
public class TransferControllerTest {

    /**
     * Instance fields, set anew for each test by start().
     */
    private StubServer server;
    private File local;
    private File data;

    @BeforeEach
    public void start() throws Exception {
        // data is assigned inside the call so the service and the later remote-upload tests share
        // the same folder.
        server = StubServer.start(data = ServiceAccountsTest.freshDataDir("transfers"));
        // the program allows 200 service connections a minute; the tests of this class together make more
        ConnectionLimits.getInstance().getConnectionLimiter().setConnectionTimeLimit(0, 0);
        local = ServiceAccountsTest.freshDataDir("transfers-local");
        local.mkdirs();
    }

    @AfterEach
    public void stop() throws Exception {
        // an answer left over from a failed test must not take the dialogs of the next
        for (Thread t : answering) t.interrupt();
        answering.clear();
        TransferController tc = TransferController.getInstance();
        // Uploads, downloads and remote transfers are gathered into one list and removed in a
        // single call.
        ArrayList<TransferTask> all = new ArrayList<TransferTask>(tc.getUploadTransfers());
        all.addAll(tc.getDownloads());
        all.addAll(tc.getRemoteTransfers());
        tc.removeTransfers(all, false);
        for (AccountController a : AccountController2.getInstance().getAccounts()) AccountController2.getInstance().removeAccount(a);
        server.stop();
        // Puts back the limit switched off in start(): 200 connections per 60000.
        ConnectionLimits.getInstance().getConnectionLimiter().setConnectionTimeLimit(200, 60000);
        // mkdirs makes sure cfg exists, since listFiles returns null for a missing directory.
        Application.getResource("cfg").mkdirs();
        for (File f : Application.getResource("cfg").listFiles())
            if (f.getName().matches("(Upload|Download|Remote)List.*|Accounts\\.ejs")) f.delete();
    }

    /** registers and logs an account in through AccountController2, returns it with its loaded folder tree */
    static AccountController account(String name) throws Exception {
        ServiceAccountsTest.register(name);
        // The explorer is created before login, so the account's root folder can be attached to
        // it.
        ExplorerController.getInstance();
        AccountController2.getInstance().getAccounts();
        AccountController2.getInstance().login(name, "secret1");
        waitFor(() -> AccountController2.getInstance().findAccountByName(name) != null);
        AccountController acc = AccountController2.getInstance().findAccountByName(name);
        // Waits until the account's root folder hangs directly under the explorer.
        waitFor(() -> RootFolder.forAccount(acc).getParent() == ExplorerController.getInstance());
        RootFolder.forAccount(acc).saveFolder();
        return acc;
    }

    /** answers the next window that act accepts (on the event thread, as a user would) */
    static final List<Thread> answering = new ArrayList<Thread>();

    static Thread answer(Predicate<Window> act) {
        // Each pass sleeps 100 ms, then checks every showing window on the event thread. After the
        // first window the predicate accepts, no further window is tried in that pass and the
        // thread ends. done is a one-element array so the lambda can set it. An interrupt from
        // stop() throws out of sleep or invokeAndWait into the empty catch, which also ends the
        // thread.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    boolean[] done = { false };
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows())
                            if (!done[0] && w.isShowing() && act.test(w)) done[0] = true;
                    });
                    if (done[0]) return;
                }
            } catch (Exception e) {
            }
        });
        // Daemon, so a thread whose window never appears does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        answering.add(t);
        return t;
    }

    static void ok(Component c) {
        // Walks the whole component tree and clicks each button whose text is exactly OK.
        if (c instanceof JButton && "OK".equals(((JButton) c).getText())) ((JButton) c).doClick();
        else if (c instanceof Container) for (Component ch : ((Container) c).getComponents())
            ok(ch);
    }

    /** types text into a dialog's input and presses its first button (OK) */
    static Predicate<Window> typeAndOk(String text) {
        return w -> {
            // Only AbstractDialog windows are handled. A text area is preferred over a text field.
            // With null text the input is left as shown and only OK is pressed, which accepts what
            // the dialog already offers.
            if (!(w instanceof AbstractDialog)) return false;
            JTextComponent in = find(w, JTextArea.class) != null ? find(w, JTextArea.class) : find(w, JTextField.class);
            if (text != null) in.setText(text);
            ok(w);
            return true;
        };
    }

    static Predicate<Window> chooseFile(File f) {
        return w -> {
            // Windows without a file chooser are skipped; approveSelection acts as if the user had
            // pressed the approve button.
            JFileChooser fc = find(w, JFileChooser.class);
            if (fc == null) return false;
            fc.setSelectedFile(f);
            fc.approveSelection();
            return true;
        };
    }

    static Predicate<Window> chooseFolder(RfsFolder f) {
        return w -> {
            JTree tree = find(w, JTree.class);
            // Needs both a FolderChooserDialog and a tree in it; the selection path holds the
            // folder alone.
            if (!(w instanceof FolderChooserDialog) || tree == null) return false;
            tree.setSelectionPath(new TreePath(f));
            ok(w);
            return true;
        };
    }

    private File file(String rel, int size) throws Exception {
        File f = new File(local, rel);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        // The seed is the size, so two files of equal size get equal content; e.g. one.bin and
        // two.bin below, both 300000 bytes, hold the same bytes.
        new Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void uploadFilesAndFolderTreeThenTrafficShare() throws Exception {
        AccountController acc = account("upper");
        // Set before the uploads so each uploaded file gets the enabled mode checked below.
        acc.setTrafficShare(TrafficShareState.ENABLED);
        File single = file("single.bin", 700000);
        file("tree/a.txt", 1000);
        file("tree/sub/b.txt", 2000);
        RootFolder root = RootFolder.forAccount(acc);
        // The first answer picks one file and the tree folder in the file chooser; the second
        // picks the account's root as destination.
        answer(w -> {
            JFileChooser fc = find(w, JFileChooser.class);
            if (fc == null) return false;
            fc.setSelectedFiles(new File[] { single, new File(local, "tree") });
            fc.approveSelection();
            return true;
        });
        answer(chooseFolder(root));
        new AddUploadAction().actionPerformed(null);
        // Three uploads: single.bin, tree/a.txt and tree/sub/b.txt; the folders are created and
        // not counted as uploads.
        waitFor(() -> TransferController.getInstance().getUploadCount() == 3 && TransferController.getInstance().getUploadTransfers().stream().allMatch(j -> j.getStateMachine().hasPassed(TransferTask.successState) && j.isFinal()));

        // 998 folders at most per account: a tree that would pass it is refused before anything is created
        File many = new File(local, "many");
        // 996 subfolders plus many itself are 997 new folders; with tree and tree/sub already
        // created, that makes 999.
        for (int i = 0; i < 996; i++) new File(many, "d" + i).mkdirs();
        assertThrows(Exception.class, () -> new FolderCreator().prepareFolders(new ArrayList<File>(Arrays.asList(many)), root));
        // The refused tree leaves no many folder under the root.
        assertEquals(null, root.getSubFolder("many"));

        TalmeVexApi api = acc.getApi();
        FileInfo[] files = api.listFiles(Folder.ALL_FOLDERS, null, null);
        assertEquals(3, files.length);
        RfsFolder sub = root.getSubFolder("tree").getSubFolder("sub");
        assertNotNull(sub);
        for (FileInfo f : files) {
            assertEquals(TrafficShareState.ENABLED, f.getMode());
            if (f.getFileName().equals("single.bin")) assertTrue(Hash.getMD5(single).equalsIgnoreCase(f.getMd5Checksum()));
            // b.txt must sit in the service folder that backs the local tree/sub folder.
            if (f.getFileName().equals("b.txt")) assertEquals(sub.getRemoteFolder().getFolderId(), f.getFolder().getFolderId());
        }
    }

    @Test
    public void downloadPastedLinksWithResumeAndExistingFile() throws Exception {
        AccountController acc = account("downer");
        File src = file("up/src.bin", 900000);
        // Uploaded straight through RapidUploader into the service root, so no transfer is listed
        // for it.
        RapidUploader up = new RapidUploader(src, acc.getApi(), Folder.ROOT_FOLDER);
        assertTrue(up.upload());
        // The link is wrapped in other words, so the download dialog has to pick it out of the
        // pasted text.
        String link = "see " + FileUrls.getFileUrl(up.getRemoteFile(), false) + " there";

        // unpaid: refused with the client's message
        String[] said = { null };
        answer(typeAndOk(link));
        answer(w -> {
            // The message dialog is told apart from the link dialog by having no text area or text
            // field; its JTextPane text is kept.
            if (!(w instanceof AbstractDialog) || find(w, JTextArea.class) != null || find(w, JTextField.class) != null) return false;
            said[0] = find(w, JTextPane.class).getText();
            ok(w);
            return true;
        });
        new AddDownloadAction().actionPerformed(null);
        waitFor(() -> said[0] != null);
        assertTrue(said[0].contains(TranslationKeys.DRAGDROPHANDLER_ERROR_NO_DOWNLOADACCOUNT.translate()), said[0]);

        // Only a test makes an account paid.
        synchronized (server.getStore()) {
            Store.Account a = server.getStore().account("downer");
            a.billeduntil = Store.now() + 86400;
            a.tskb = 100000;
            server.getStore().save();
        }
        // Makes the client fetch the paid state from the service before the next download.
        acc.getApi().refreshAccountDetails(true, true, true);
        File dest = new File(local, "src.bin");
        // A .part file with the first 300000 of the 900000 bytes sits beside the target; the MD5
        // check below requires the complete file.
        Files.write(new File(local, "src.bin.part").toPath(), Arrays.copyOf(Files.readAllBytes(src.toPath()), 300000));
        answer(typeAndOk(link));
        answer(chooseFile(dest));
        new AddDownloadAction().actionPerformed(null);
        waitFor(() -> dest.exists() && TransferController.getInstance().getDownloads().size() == 1 && TransferController.getInstance().getDownloads().get(0).isFinal());
        assertTrue(Hash.getMD5(dest).equals(Hash.getMD5(src)));

        // the file exists now: the dialog offers a new name
        TransferController.getInstance().removeTransfers(TransferController.getInstance().getDownloads(), true);
        answer(typeAndOk(link));
        answer(chooseFile(dest));
        // The name dialog is accepted with OK and its text left as offered.
        answer(w -> w instanceof FileExistsDialog && typeAndOk(null).test(w));
        new AddDownloadAction().actionPerformed(null);
        // The offered name puts (1) before the extension.
        File renamed = new File(local, "src(1).bin");
        waitFor(() -> renamed.exists());
        assertTrue(Hash.getMD5(renamed).equals(Hash.getMD5(src)));

        // a name typed in the file chooser is the name the file gets
        TransferController.getInstance().removeTransfers(TransferController.getInstance().getDownloads(), true);
        File chosen = new File(local, "chosen.bin");
        answer(typeAndOk(link));
        answer(chooseFile(chosen));
        new AddDownloadAction().actionPerformed(null);
        waitFor(() -> chosen.exists());
        assertTrue(Hash.getMD5(chosen).equals(Hash.getMD5(src)));
    }

    @Test
    public void remoteUploadFollowedUntilTheFileIsInTheFolder() throws Exception {
        AccountController acc = account("remoter");
        RfsFolder docs = RootFolder.forAccount(acc).createSubFolder("Docs");
        // The file the remote upload is to fetch is written into the update folder of the
        // service's data.
        new File(data, "update").mkdirs();
        Files.write(new File(data, "update/fetched.bin").toPath(), new byte[250000]);
        answer(typeAndOk("http://www.updateserver.example/fetched.bin"));
        answer(chooseFolder(docs));
        new AddRemoteAction().actionPerformed(null);
        // Waits until the local Docs folder lists fetched.bin with a server id above 0.
        waitFor(() -> docs.getFiles().stream().anyMatch(f -> f.getName().equals("fetched.bin") && f.getApiFile().getFileId() > 0));
        RemoteUploadTask task = (RemoteUploadTask) TransferController.getInstance().getRemoteTransfers().get(0);
        waitFor(() -> task.getStateMachine().hasPassed(TransferTask.successState));
        // the service's move is queued after the local one: wait until the service lists the file in Docs
        FileInfo[][] listed = { null };
        // listed is an array so the lambda can hand the result out; the checked exception of
        // listFiles is wrapped because the lambda cannot throw it.
        waitFor(() -> {
            try {
                return (listed[0] = acc.getApi().listFiles(docs.getRemoteFolder(), null, null)).length == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(250000, listed[0][0].getFileSize());
    }

    /**
     * Wraps one transfer in a mutable list for the table actions, which take lists.
     */
    static ArrayList<TransferTask> list(TransferTask t) {
        return new ArrayList<TransferTask>(Arrays.asList(t));
    }

    @Test
    public void pauseSaveRestartAndTableActions() throws Exception {
        AccountController acc = account("ctl");
        TransferController tc = TransferController.getInstance();
        RootFolder root = RootFolder.forAccount(acc);
        // The first press of start/stop all pauses the controller.
        new StartStopAllAction().actionPerformed(null);
        waitFor(tc::isPaused);
        try {
            // The pause is stored in the TransferController storage under AUTOSTARTPAUSE.
            assertTrue(JSonStorage.getStorage("TransferController").get("AUTOSTARTPAUSE", false));
            UploadJob first = TransferController.addUpload(file("first.bin", 600000), root, false);
            UploadJob second = TransferController.addUpload(file("second.bin", 1000), root, false);
            new DisableAction(list(second)).actionPerformed(null);
            waitFor(() -> !second.isEnabled());
            Thread.sleep(500);
            // After 500 ms while paused, the first upload is still in its start state.
            assertTrue(first.getStateMachine().isStartState());

            // exit and next start: the lists are saved per account and restored
            tc.saveAll(acc.getApi());
            // The saved list's file name carries the account id.
            assertTrue(Application.getResource("cfg/UploadList_" + acc.getApi().getAccountId() + ".ejs").exists());
            tc.removeTransfers(tc.getUploadTransfers(), false);
            assertEquals(2, tc.loadTransfers(acc.getApi()).size());
            // After the reload both transfers are looked up again by file name.
            UploadJob restored = (UploadJob) tc.getUploadTransfers().stream().filter(t -> t.getFileName().equals("first.bin")).findFirst().get();
            UploadJob disabled = (UploadJob) tc.getUploadTransfers().stream().filter(t -> t.getFileName().equals("second.bin")).findFirst().get();

            // force start runs one transfer while paused
            new ForceStartAction(list(restored)).actionPerformed(null);
            waitFor(() -> restored.isFinal() && restored.getStateMachine().hasPassed(TransferTask.successState));
            // Force start runs only the chosen transfer; the disabled one is still waiting.
            assertTrue(disabled.getStateMachine().isStartState());

            // resume all: a disabled transfer stays, enabling it starts it
            new StartStopAllAction().actionPerformed(null);
            waitFor(() -> !tc.isPaused());
            Thread.sleep(500);
            // Resuming leaves the disabled transfer in its start state for another 500 ms.
            assertTrue(disabled.getStateMachine().isStartState());
            new EnableAction(list(disabled)).actionPerformed(null);
            waitFor(() -> disabled.isFinal() && disabled.getStateMachine().hasPassed(TransferTask.successState));
            // Both uploads are now on the service.
            assertEquals(2, acc.getApi().listFiles(Folder.ALL_FOLDERS, null, null).length);

            // a download refused while unpaid, retried after paying
            FileInfo remote = acc.getApi().listFiles(Folder.ALL_FOLDERS, null, null)[0];
            // Downloads the first listed file into local/dl; the account is still unpaid, so it
            // ends in the failed state.
            DownloadItem down = new DownloadItem(new File(local, "dl/" + remote.getFileName()), remote, acc);
            tc.addTransfer(down);
            waitFor(() -> down.isFinal() && down.getStateMachine().hasPassed(TransferTask.failedState));
            synchronized (server.getStore()) {
                server.getStore().account("ctl").billeduntil = Store.now() + 86400;
                server.getStore().account("ctl").tskb = 100000;
                server.getStore().save();
            }
            acc.getApi().refreshAccountDetails(true, true, true);
            new RetryAction(list(down)).actionPerformed(null);
            waitFor(() -> down.isFinal() && down.getStateMachine().hasPassed(TransferTask.successState));

            // clean up finished ones; the saved list follows
            new CleanupAction(tc.getUploadTransfers(), CleanupAction.CleanupMode.FINISHED).actionPerformed(null);
            waitFor(() -> tc.getUploadCount() == 0);
            // the list is saved after the removal, in the same queued action
            ControlQueue.getInstance().addWait(new QueueAction<Object, RuntimeException>() {
                protected Object run() {
                    return null;
                }
            });
            // The saved list now holds no upload.
            assertTrue(tc.loadTransfers(acc.getApi()).stream().noneMatch(t -> t instanceof UploadJob));

            // auto-remove of finished uploads as set in Settings
            JSonStorage.getStorage("UPLOAD").put("AUTOREMOVE", 2);
            UploadJob auto = TransferController.addUpload(file("auto.bin", 1000), root, false);
            waitFor(() -> auto.getStateMachine().hasPassed(TransferTask.successState) && tc.getUploadCount() == 0);
        } finally {
            JSonStorage.getStorage("UPLOAD").put("AUTOREMOVE", 0);
            // Unpauses so later tests start with a running controller.
            if (tc.isPaused()) tc.setPaused(false);
            waitFor(() -> !tc.isPaused());
        }
    }

    /** OK in the folder chooser as shown: a wide tree, the account preselected */
    static Predicate<Window> acceptPreselected(boolean[] wide) {
        return w -> {
            if (!(w instanceof FolderChooserDialog)) return false;
            // Records whether the chooser's first scroll pane is wider than 300 pixels.
            wide[0] = find(w, JScrollPane.class).getWidth() > 300;
            ok(w);
            return true;
        };
    }

    static void paste(javax.swing.JComponent target, Transferable t) throws Exception {
        // PasteAction reads the system clipboard, so the content is set there first; the action
        // then runs on the event thread and blocks until done.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
        SwingUtilities.invokeAndWait(() -> new PasteAction(target).actionPerformed(null));
    }

    @Test
    public void pasteOntoTableAndSideBarThenFilterByKind() throws Exception {
        AccountController acc = account("paster");
        RootFolder root = RootFolder.forAccount(acc);
        TransferController tc = TransferController.getInstance();
        File f = file("pasted.bin", 3000);
        boolean[] wide = { false };

        // local files onto the table: the destination chooser, then the upload
        answer(acceptPreselected(wide));
        // Offers only the Java file-list flavor, holding pasted.bin alone.
        paste(TransferTable.getInstance(), new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor fl) {
                return DataFlavor.javaFileListFlavor.equals(fl);
            }

            public Object getTransferData(DataFlavor fl) {
                return Arrays.asList(f);
            }
        });
        waitFor(() -> tc.getUploadCount() == 1 && tc.getUploadTransfers().get(0).getStateMachine().hasPassed(TransferTask.successState));
        assertTrue(wide[0]);
        assertTrue(root.getFiles().stream().anyMatch(r -> r.getName().equals("pasted.bin")));

        // links onto the side bar: chosen in the selection dialog, fetched by the service into the folder
        new File(data, "update").mkdirs();
        Files.write(new File(data, "update/linked.bin").toPath(), new byte[4000]);
        // The selection dialog is accepted with its preset choice; the folder chooser that follows
        // is accepted as shown.
        answer(w -> w instanceof SelectionDialog && typeAndOk(null).test(w));
        answer(acceptPreselected(wide));
        paste(TransferSideBar.getInstance().getTree(), new StringSelection("get http://www.updateserver.example/linked.bin now"));
        waitFor(() -> tc.getRemoteTransfers().size() == 1 && tc.getRemoteTransfers().get(0).getStateMachine().hasPassed(TransferTask.successState));

        // explorer items onto the table: a download, refused while unpaid
        String[] said = { null };
        answer(w -> {
            if (!(w instanceof AbstractDialog) || find(w, JTextPane.class) == null) return false;
            said[0] = find(w, JTextPane.class).getText();
            ok(w);
            return true;
        });
        // The root's files are pasted as explorer items, which starts a download; the account is
        // unpaid, so a message is shown instead.
        paste(TransferTable.getInstance(), new ExplorerTransferable(new ArrayList<RfsFile>(root.getFiles())));
        waitFor(() -> said[0] != null);
        assertTrue(said[0].contains(TranslationKeys.DRAGDROPHANDLER_ERROR_NO_DOWNLOADACCOUNT.translate()), said[0]);

        // the side bar filters the table by kind
        SwingUtilities.invokeAndWait(() -> new TransferModulePanel());
        // For each kind, the side bar child that is that class object is selected under the tree's
        // root; the table must then show one row, of that kind.
        for (Class<?> kind : new Class<?>[] { UploadJob.class, RemoteUploadTask.class }) {
            SwingUtilities.invokeAndWait(() -> {
                javax.swing.JTree tree = TransferSideBar.getInstance().getTree();
                Object top = tree.getModel().getRoot();
                for (int i = 0; i < tree.getModel().getChildCount(top); i++)
                    if (tree.getModel().getChild(top, i) == kind) tree.setSelectionPath(new TreePath(new Object[] { top, kind }));
            });
            waitFor(() -> TransferTable.getInstance().getModel().getRowCount() == 1 && kind.isInstance(TransferTable.getInstance().getModel().getObjectbyRow(0)));
        }
    }

    @Test
    public void sendtoUploadsIntoTheFirstAccountAndExportsTheLinks() throws Exception {
        AccountController acc = account("sender");
        File f = file("sent.txt", 500);
        // The -sendto option carries the file path; the dispatcher is added as listener before
        // parse, so it receives the parsed command.
        CommandLineParser parser = new CommandLineParser(new String[] { "-sendto", f.getPath() });
        parser.getEventSender().addListener(CommandDispatcher.getInstance());
        parser.parse();
        // The GUI-init-complete status is set only when the state machine has not passed it yet.
        if (!AppController.getInstance().getStateMachine().hasPassed(AppController.STATE_GUI_INIT_COMPLETE)) AppController.getInstance().getStateMachine().setStatus(AppController.STATE_GUI_INIT_COMPLETE);
        // The export table must get a row for sent.txt whose owner's account is this very account
        // object.
        waitFor(() -> ExportTable.getInstance().getExtTableModel().getElements().stream().anyMatch(r -> r.getName().equals("sent.txt") && r.getOwner().getAccount() == acc));
        // Closes the export dialog through its window-closing handler on the event thread.
        SwingUtilities.invokeAndWait(() -> ExportDialog.getInstance().windowClosing(null));
    }

    @Test
    public void openTransferredFileAndItsFolder() throws Exception {
        AccountController acc = account("opener");
        UploadJob up = TransferController.addUpload(file("open/me.bin", 1000), RootFolder.forAccount(acc), false);
        ArrayList<String> seen = new ArrayList<String>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                // Each log record is kept as its message plus the message of its exception, if
                // any.
                seen.add(r.getMessage() + (r.getThrown() == null ? "" : r.getThrown().getMessage()));
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // no program opens files here: the attempt with the right file is what counts
        Log.L.addHandler(h);
        try {
            new OpenFileAction(list(up)).actionPerformed(null);
            new OpenDirectoryAction(list(up)).actionPerformed(null);
            String file = up.getFile().getAbsolutePath(), dir = up.getFile().getParentFile().getAbsolutePath();
            // One message must hold the file's path, and another the folder's path without the
            // file's path.
            waitFor(() -> seen.stream().anyMatch(m -> m.contains(file)) && seen.stream().anyMatch(m -> m.contains(dir) && !m.contains(file)));
        } finally {
            Log.L.removeHandler(h);
        }
        // Opening the file and its folder does not stop the upload, which still has to succeed.
        waitFor(() -> up.isFinal() && up.getStateMachine().hasPassed(TransferTask.successState));
    }

    @Test
    public void parallelUploadsAndSpeedLimitFromTheSettingsBar() throws Exception {
        AccountController acc = account("limited");
        TransferController tc = TransferController.getInstance();
        List<JSpinner> spinners = new ArrayList<JSpinner>();
        // The spinners are collected in component order, so indices 1 and 3 depend on the bar's
        // layout.
        SwingUtilities.invokeAndWait(() -> {
            TransferSettingsPanel bar = new TransferSettingsPanel();
            collect(bar, spinners);
            spinners.get(1).setValue(1); // parallel uploads
            spinners.get(3).setValue(150000); // upload speed
        });
        try {
            assertEquals(1, tc.getMaxRunningUploads());
            long start = System.currentTimeMillis();
            TransferController.addUpload(file("one.bin", 300000), RootFolder.forAccount(acc), false);
            TransferController.addUpload(file("two.bin", 300000), RootFolder.forAccount(acc), false);
            long top = 0;
            // Until both uploads succeed: at most one is active at any time, the highest outgoing
            // usage is kept and the whole run must stay under 30 s.
            while (!tc.getUploadTransfers().stream().allMatch(j -> j.getStateMachine().hasPassed(TransferTask.successState))) {
                assertTrue(tc.getActiveUploadCount() <= 1);
                top = Math.max(top, tc.getBandwidthManager().getOutgoingBandwidthUsage());
                assertTrue(System.currentTimeMillis() - start < 30000);
                Thread.sleep(100);
            }
            // 600 kB at 150 kB/s; the graph's speed stays near the limit
            assertTrue(System.currentTimeMillis() - start > 3000);
            // 600000 bytes at 150000 per second take 4 s, so more than 3000 ms; the top must stay
            // below 150000 * 3 / 2 = 225000.
            assertTrue(top > 0 && top < 150000 * 3 / 2, "speed " + top);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // Puts the spinners back to 3 parallel uploads and no speed limit.
                spinners.get(1).setValue(3);
                spinners.get(3).setValue(0);
            });
        }
    }

    static void collect(Component c, List<JSpinner> into) {
        // Depth first; the children of a spinner are not searched.
        if (c instanceof JSpinner) into.add((JSpinner) c);
        else if (c instanceof Container) for (Component ch : ((Container) c).getComponents())
            collect(ch, into);
    }

    @Test
    public void finishedKeptAndPartUploadResumedAfterRestart() throws Exception {
        AccountController acc = account("resumer");
        TransferController tc = TransferController.getInstance();
        RootFolder root = RootFolder.forAccount(acc);

        // a finished upload stays listed over two restarts
        UploadJob done = TransferController.addUpload(file("done.bin", 1000), root, false);
        waitFor(() -> done.isFinal() && done.getStateMachine().hasPassed(TransferTask.successState));
        // Two rounds of save, remove and reload; each time the single upload comes back in its
        // success state.
        for (int i = 0; i < 2; i++) {
            tc.saveAll(acc.getApi());
            tc.removeTransfers(tc.getUploadTransfers(), false);
            assertEquals(1, tc.loadTransfers(acc.getApi()).size());
            assertTrue(tc.getUploadTransfers().get(0).getStateMachine().hasPassed(TransferTask.successState));
        }
        tc.removeTransfers(tc.getUploadTransfers(), false);

        // a previous run was ended after the first 500 kB chunk and left its list
        File big = file("resume.bin", 1200000);
        // Slows outgoing data while the partial upload runs; set back to 0 before the list is
        // reloaded.
        tc.setOutgoingLimit(200000);
        try {
            RapidUploader part = new RapidUploader(big, acc.getApi(), Folder.ROOT_FOLDER);
            Thread t = new Thread(part::upload);
            t.start();
            // Once the server file exists the upload is cancelled and its thread joined, so its id
            // is fixed.
            waitFor(() -> part.getRemoteFile() != null);
            part.cancel();
            t.join();
            int id = part.getRemoteFile().getFileId();
            // Writes the saved list by hand with one entry: the partial file's server id, the
            // account id, parent 0, the local path, statusid 3 and enabled.
            Files.write(Application.getResource("cfg/UploadList_" + acc.getApi().getAccountId() + ".ejs").toPath(), ("[{\"fileID\":" + id + ",\"id\":"
                    + acc.getApi().getAccountId() + ",\"parent\":0,\"path\":\"" + big.getPath() + "\",\"status\":\"\",\"statusid\":3,\"enabled\":true}]").getBytes());
            root.saveFolder();
            tc.setOutgoingLimit(0);
            assertEquals(1, tc.loadTransfers(acc.getApi()).size());
            UploadJob restored = (UploadJob) tc.getUploadTransfers().get(0);
            // 500000 of 1200000 bytes are about 41.7 percent, so the restored upload starts at 40
            // or more.
            assertTrue(restored.getProgress() >= 40);
            waitFor(() -> restored.isFinal() && restored.getStateMachine().hasPassed(TransferTask.successState));
            FileInfo[] files = acc.getApi().listFiles(Folder.ALL_FOLDERS, null, null);
            // done.bin and resume.bin are the only files on the service.
            assertEquals(2, files.length);
            FileInfo resumed = Arrays.stream(files).filter(f -> f.getFileName().equals("resume.bin")).findFirst().get();
            // Same id as the partial upload: the upload was continued, not started anew.
            assertEquals(id, resumed.getFileId());
            assertTrue(Hash.getMD5(big).equalsIgnoreCase(resumed.getMd5Checksum()));
        } finally {
            tc.setOutgoingLimit(0);
        }
    }
}
