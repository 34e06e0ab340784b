/*
 * Folder tree for the explorer sidebar whose model is rebuilt in the background whenever folder
 * events arrive. Once STATE_RFS_INIT_COMPLETE is reached, events from the explorer controller
 * restart a one-shot timer. When the timer fires, a high-priority queue action builds a fresh
 * folders-only model, saves the tree state, swaps the model in, and restores the state later on
 * the event thread. Keyboard copy, cut, delete and paste are passed to the context actions for the
 * selected folder. saveState and restoreState persist the selection and the expanded folders as
 * account id and folder id pairs in two config files, so they can be matched to newly loaded
 * folder objects.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import com.talmevex.filesystem.Event;
import com.talmevex.filesystem.FolderTreeModel;
import com.talmevex.filesystem.RfsEventListener;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.filesystem.RfsQueueAction;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.gui.toolbar.SelectionTree;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CopyAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CutAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.DeleteAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.PasteAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.tree.TreePath;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.BinaryLogic;
import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.TreeModelStateSaver;

public class ExplorerTree extends SelectionTree {

    /**
     * Shared by every refresh: it captures expansion and selection from the old model before the
     * swap and reapplies them afterwards.
     */
    private final transient TreeModelStateSaver stateSaver;
    /**
     * A single instance, queued again each time the timer fires.
     */
    private final transient RfsQueueAction<Object, RuntimeException> modelRefreshTask;
    private static final long serialVersionUID = -6217388524682712258L;

    public static ExplorerTree create() {
        return new ExplorerTree();
    }

    private final Timer refreshTimer;

    private ExplorerTree() {
        super(new FolderTreeModel(ExplorerController.getInstance()));

        // The root is expanded and the first row selected at construction, before any saved state
        // is applied.
        final TreePath rootPath = new TreePath(this.getModel().getRoot());
        this.expandPath(rootPath);
        this.setSelectionRow(0);
        this.setDragEnabled(true);
        this.stateSaver = new ExplorerTreeStateSaver(this, this);

        // The timer only queues the rebuild; the model itself is built on the RfsQueue, not on the
        // event thread.
        this.refreshTimer = new Timer(100, new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                RfsQueue.getInstance().add(modelRefreshTask);

            }
        });
        // The timer does not repeat and has an initial delay of 50 ms. Each restart resets the
        // countdown, so events at 0, 30 and 60 ms lead to a single rebuild about 110 ms after the
        // first event.
        this.refreshTimer.setRepeats(false);
        this.refreshTimer.setInitialDelay(50);

        // Assigned after the timer exists. The timer reads the field only when it fires, and the
        // first restart comes from the state callback below.
        modelRefreshTask = new RfsQueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {

            @Override
            protected Object run() throws RuntimeException {
                // Shows every folder and no file, so the tree lists folders only.
                final FolderTreeModel cache = new FolderTreeModel(ExplorerController.getInstance()) {
                    @Override
                    public boolean shouldShowFolder(final RfsFolder dir) {
                        return true;
                    }

                    @Override
                    public boolean shouldShowFile(final RfsFile file) {
                        return false;
                    }
                };
                // The new model is filled completely before it replaces the current one.
                cache.initialize();

                // Order matters: save must read the old model's expanded and selected paths before
                // setModel replaces it, and restore reapplies them to the new model on the event
                // thread.
                stateSaver.save();
                setModel(cache);
                stateSaver.restore();

                return null;
            }
        };

        // Registering the listener and the first refresh both wait until STATE_RFS_INIT_COMPLETE,
        // and run only once.
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

            public void run() {

                ExplorerController.getInstance().getListeners().addListener(new RfsEventListener() {

                    public void onEvent(Event event) {
                        switch (event.getEventID()) {

                        // Events with ID 6 never trigger a refresh.
                        case 6:
                            return;

                        }
                        // Only folder events, or events on a node whose parent is a trash folder,
                        // restart the timer. Any other caller must be a TreeNode, or the cast
                        // throws.
                        if (event.getCaller() instanceof RfsFolder || ((TreeNode) event.getCaller()).getParent() instanceof RfsTrashFolder) {
                            refreshTimer.restart();
                        }

                    }

                });

                // Builds the first folders-only model right after initialisation.
                refreshTimer.restart();

            }

        }, AppController.STATE_RFS_INIT_COMPLETE

        );
    }

    /**
     * Returns null when nothing is selected or when the selected node is not an RfsFolder.
     */
    public RfsFolder getSelectedDir() {
        TreePath path = this.getSelectionPath();
        if (path == null) { return null; }
        if (path.getLastPathComponent() == null) { return null; }

        Object obj = path.getLastPathComponent();
        if (obj instanceof RfsFolder) { return (RfsFolder) obj; }
        return null;
    }

    @Override
    public boolean onCopy(KeyEvent evt) {
        CopyAction action = new CopyAction(this);
        action.actionPerformed(null);
        // Returns true after running the action, whatever the action did.
        return true;
    }

    @Override
    public boolean onCut(KeyEvent evt) {
        CutAction action = new CutAction(this);
        action.actionPerformed(null);
        return true;
    }

    /**
     * Root folders cannot be deleted. Shift deletes without the trash. Otherwise the trash is used
     * unless isFolderInTrash returns true for the folder. Returns false even after deleting.
     */
    @Override
    public boolean onDelete(KeyEvent evt) {
        boolean toTrash = false;
        TreeNode obj = getSelectedDir();
        if (obj == null) { return false; }
        if (obj instanceof RootFolder) { return false; }
        if (BinaryLogic.containsSome(evt.getModifiers(), KeyEvent.SHIFT_MASK)) {
            toTrash = false;
        } else {
            if (((RfsFolder) obj).getOwner().isFolderInTrash((RfsFolder) obj)) {
                toTrash = false;
            } else {
                toTrash = true;
            }
        }

        // DeleteAction takes a list; here it holds only the selected folder.
        ArrayList<TreeNode> objs = new ArrayList<TreeNode>(1);
        objs.add((TreeNode) obj);
        DeleteAction da = new DeleteAction(objs, toTrash);
        da.actionPerformed(null);
        return false;
    }

    @Override
    public boolean onPaste(KeyEvent evt) {
        Object obj = getSelectedDir();
        if (obj == null) {
            return false;
        }

        // Paste is refused for folders where isFolderInTrash returns true.
        if (((RfsFolder) obj).getOwner().isFolderInTrash((RfsFolder) obj)) {
            return false;
        }
        PasteAction action = new PasteAction(this, (RfsFolder) obj);
        // A disabled paste does nothing, yet true is still returned.
        if (action.isEnabled()) {
            action.actionPerformed(null);
        }

        return true;
    }

    public void restoreState(String string) {

        final TreeModelStateSaver saver = new TreeModelStateSaver(this);

        // Each file falls back to an empty array when nothing is stored, so a first start restores
        // nothing.
        int[][] selections = JSonStorage.restoreFrom("cfg/interface_explorer_tree_selections.ejs", null, new int[0][]);
        int[][] expansions = JSonStorage.restoreFrom("cfg/interface_explorer_tree_expansion.ejs", null, new int[0][]);
        int accountID;
        int folderID;

        // Only the first stored pair is used for the selection. For example, with [[12, 345]] the
        // root whose account id is 12 is searched for folder id 345.
        if (selections.length > 0) {
            accountID = selections[0][0];
            folderID = selections[0][1];

            for (RfsFolder dir : ExplorerController.getInstance().getSubFolders()) {

                // Any throwable here, whether from the RootFolder cast, the account lookup or an
                // unknown folder id, is dropped and the next root is tried.
                try {
                    if (((RootFolder) dir).getAccount().getApi().getAccountId() != accountID) {
                        continue;
                    }
                    RfsFolder selectedDir = ((RootFolder) dir).getFoldersById().get(folderID);
                    TreePath[] pathes = new TreePath[1];
                    pathes[0] = new TreePath(selectedDir.getPathFolders());

                    saver.setSelectedPathes(pathes);
                    // Stops at the first root with the matching account.
                    break;

                } catch (Throwable e) {

                }
            }

        }
        // Each pair marks its folder as expanded in the saver's cache, found the same way as the
        // selection.
        for (int[] ex : expansions) {
            accountID = ex[0];
            folderID = ex[1];

            for (RfsFolder dir : ExplorerController.getInstance().getSubFolders()) {

                try {
                    if (((RootFolder) dir).getAccount().getApi().getAccountId() != accountID) {
                        continue;
                    }
                    RfsFolder selectedDir = ((RootFolder) dir).getFoldersById().get(folderID);

                    saver.getExpandCache().put(selectedDir, true);

                    break;
                } catch (Throwable e) {

                }
            }
        }

        // This plain saver restores directly, not through ExplorerTreeRestoreTask.
        saver.restore();
    }

    public void saveState(String name) {

        final TreeModelStateSaver saver = new TreeModelStateSaver(this);
        saver.save();

        TreePath[] selectedPathes = saver.getSelectedPathes();

        // With no selection neither file is written, so the previously stored expansion stays in
        // place as well.
        if (selectedPathes == null || selectedPathes.length == 0) { return; }
        int[][] data = new int[selectedPathes.length][2];

        // If a lookup throws one of the three API exceptions, it is logged and that row stays {0,
        // 0} from array initialisation.
        for (int i = 0; i < data.length; i++) {
            try {
                int accountid = ((RfsFolder) selectedPathes[i].getLastPathComponent()).getOwner().getAccount().getApi().getAccountId();
                int folderid = ((RfsFolder) selectedPathes[i].getLastPathComponent()).getId();

                data[i][0] = accountid;
                data[i][1] = folderid;

            } catch (ApiWarningException e) {
                Log.exception(e);
            } catch (ApiRequestException e) {
                Log.exception(e);
            } catch (ApiFormatException e) {
                Log.exception(e);
            }

        }

        JSonStorage.storeTo("cfg/interface_explorer_tree_selections.ejs", data);

        ArrayList<int[]> dat = new ArrayList<int[]>();
        // Only entries mapped to TRUE are written. A folder whose ids cannot be read is left out
        // without logging.
        for (Map.Entry<Object, Boolean> next : saver.getExpandCache().entrySet()) {
            if (next.getValue() == Boolean.TRUE) {

                try {
                    int accountid = ((RfsFolder) next.getKey()).getOwner().getAccount().getApi().getAccountId();
                    int folderid = ((RfsFolder) next.getKey()).getId();
                    dat.add(new int[] { accountid, folderid });
                } catch (Throwable e) {

                }
            }
        }
        JSonStorage.storeTo("cfg/interface_explorer_tree_expansion.ejs", dat);
    }
}
