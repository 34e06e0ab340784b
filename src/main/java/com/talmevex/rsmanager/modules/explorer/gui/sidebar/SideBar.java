/*
 * Singleton sidebar panel that holds a toolbar of upload, remote and sync actions above the
 * explorer folder tree, and tracks the currently selected folder. It connects the tree to the
 * explorer table and other selection listeners, to drag and drop through one
 * ExplorerTransferHandler, and to a context-menu builder. Tree state is restored from disk once
 * STATE_RFS_INIT_COMPLETE is reached, and saved whenever the controller sends event ID 0.
 * selectDir turns any folder into a tree path made of its non-virtual ancestors.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.gui.DragStateHandler;
import com.talmevex.rsmanager.gui.toolbar.ButtonToolbar;
import com.talmevex.rsmanager.gui.toolbar.TreePanel;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ContextMenuBuilder;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferHandler;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.AddRemoteAction;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.AddUploadAction;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions.SyncAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.AbstractAction;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.appwork.utils.logging.Log;

public class SideBar extends TreePanel implements TreeSelectionListener {

    private static final long serialVersionUID = 2780349316086004323L;
    /**
     * Built during static initialisation, so the constructor runs the first time the class is
     * used.
     */
    private static final SideBar instance = new SideBar();
    /**
     * Assigned inside the constructor's super call. It has no initializer, so the value set while
     * instance is being built is kept.
     */
    private static ExplorerTree explorerTree;

    public static SideBar getInstance() {
        return instance;
    }

    private RfsFolder selectedNode;

    private SideBar() {
        super(new ButtonToolbar(new AbstractAction[] { new AddUploadAction(), new AddRemoteAction(), null, new SyncAction() }), explorerTree = ExplorerTree.create());

        try {
            // If the renderer's icons fail to load, the error is only logged and the tree keeps
            // its default renderer.
            this.getTree().setCellRenderer(new SideBarTreeCellRenderer());
        } catch (IOException e1) {
            Log.exception(e1);
        }
        getTree().setRootVisible(false);

        getTree().getSelectionModel().addTreeSelectionListener(ExplorerTable.getInstance());
        getTree().getSelectionModel().addTreeSelectionListener(new SidebarSelectionListener());
        getTree().getSelectionModel().addTreeSelectionListener(this);

        // The same handler serves as the tree's transfer handler and as a listener on its drop
        // target.
        ExplorerTransferHandler transferHandler = new ExplorerTransferHandler(this.getTree());
        this.getTree().setTransferHandler(transferHandler);

        try {
            this.getTree().getDropTarget().addDropTargetListener(transferHandler);
        } catch (TooManyListenersException e1) {
            Log.exception(e1);
        }

        getTree().addMouseListener(new ContextMenuBuilder(getTree()));

        // restore expansion and selection state once the rfs initialization
        // state is reached
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

            public void run() {

                explorerTree.restoreState("MAIN");

            }

        }, AppController.STATE_RFS_INIT_COMPLETE);

        AppController.getInstance().getEventSender().addListener(new ControllerListener() {

            public void onControllerEvent(ControllerEvent event) {
                switch (event.getEventID()) {

                // Event ID 0 writes the selection and expansion files.
                case 0:
                    explorerTree.saveState("MAIN");
                }
            }

        });

    }

    public RfsFolder getSelectedNode() {
        return selectedNode;
    }

    /**
     * Select the given folder in the sidebar
     *
     * @param setDir
     */
    public void selectDir(RfsFolder setDir) {
        // A null folder leaves the selection unchanged.
        if (setDir == null) { return; }
        RfsFolder dir = setDir;
        // Walks up the parents and keeps only non-virtual folders. For example, root, A, virtual
        // V, B gives the path [root, A, B].
        if (dir instanceof RfsVirtualFolder) {
            dir = dir.getParent();
        }

        ArrayList<RfsFolder> path = new ArrayList<RfsFolder>();
        do {
            if (dir == null) {
                break;
            }
            if (!(dir instanceof RfsVirtualFolder)) {
                path.add(0, dir);
            }
            dir = dir.getParent();
        } while (true);

        // Cleared first, so only this path stays selected.
        getTree().clearSelection();
        getTree().setSelectionPath(new TreePath(path.toArray()));

    }

    public void valueChanged(TreeSelectionEvent e) {
        // Selection changes during a drag are ignored, so hovering over folders while dropping
        // does not move selectedNode.
        if (getTransferHandler() != null && DragStateHandler.isDragging()) { return; }
        if (SideBar.getInstance() != null && getInstance().getTree() != null && getInstance().getTree().getTransferHandler() != null && DragStateHandler.isDragging()) { return; }

        // On removal, selectedNode follows what remains selected, or becomes null.
        if (!e.isAddedPath()) {
            TreePath remaining = getTree().getSelectionPath();
            selectedNode = remaining == null ? null : (RfsFolder) remaining.getLastPathComponent();
            return;
        }
        // The cast relies on the tree holding only folders.
        selectedNode = (RfsFolder) e.getPath().getLastPathComponent();
        getTree().scrollPathToVisible(e.getPath());

    }

}
