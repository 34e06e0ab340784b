/*
 * Keeps a local tree of cloud folders and files in step with the server. Each folder holds live
 * lists of its files, its subfolders and a combined, sorted children list, and registers new nodes
 * in its owner's lookup maps. Tree changes run as actions on the shared RfsQueue. The matching
 * server calls (create, move, rename, delete) go on ApiQueue under the owner's account, so most
 * local updates happen without waiting for the server reply. Most changes fire an event on the
 * owner's event bus. A null move destination sends a folder to the owner's trash folder, and the
 * merge and restore helpers rebuild subtrees by finding or creating same-named folders.
 */
package com.talmevex.filesystem;

import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.exceptions.ApiAccountException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * This class is used to represent a folder on the cloud file system.
 * 
 * It holds the files, the subfolders and the parent folder of the folder together with the access methods.
 */
public class RfsFolder extends TreeNode {

    /**
     * Shared ordering for children, subfolder and file lists. A folder always sorts before a file,
     * so folder "zeta" comes before file "alpha". Two nodes of the same kind compare by name,
     * ignoring case, so "alpha" comes before "Beta". A null node or a null name compares as equal,
     * which leaves such entries where the stable sort finds them.
     */
    static final Comparator<TreeNode> NAME_ORDER = new Comparator<TreeNode>() {
        public int compare(final TreeNode o1, final TreeNode o2) {
            // A null node or a null name makes the pair equal and prevents a NullPointerException
            // during sorting.
            if (o1 == null || o2 == null) { return 0; }
            if (o1 instanceof RfsFolder && o2 instanceof RfsFile) { return -1; }
            if (o2 instanceof RfsFolder && o1 instanceof RfsFile) { return 1; }
            final String o1s = o1.getName();
            final String o2s = o2.getName();
            if (o1s == null || o2s == null) { return 0; }

            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    protected static ArrayList<RfsFile> pendingFiles = new ArrayList<RfsFile>();

    public static final String TRASH_FOLDER_NAME = "RFSDIRECTORY_TABLE4";

    /**
     * The remote folder this folder stands for; it may be null
     */
    protected Folder remoteFolder;

    /**
     * A list of sub folders
     */
    protected ArrayList<RfsFolder> subFolders;

    /**
     * This timestamp stores the time when the first file of this rfsfolder (or any subfolder) expires, it is -1, if the recalculateSize method is
     * not called yet.
     */
    private long expireTime = -1;

    /**
     * A list of files in this folder
     */
    protected ArrayList<RfsFile> files;

    /**
     * This contains the total size of all files inside the folder (this will refresh everytime the folder content is recalculated.
     */
    protected long totalSize = -1;

    /**
     * This contains the child Items
     */
    protected ArrayList<TreeNode> children;

    /**
     * Builds a node with id -1 and a null name and no remote folder. Because the name is null,
     * getPath and getSubFolder must not be called on it before a name is set.
     */
    public RfsFolder() {
        super(-1, null);
        this.files = new ArrayList<RfsFile>();
        this.subFolders = new ArrayList<RfsFolder>();
        this.children = new ArrayList<TreeNode>();

    };

    /**
     * Creates a new folderobject with a remotefolder.
     * 
     * @param folder
     */
    protected RfsFolder(Folder folder) {
        // The id and name are copied from the server folder, so foldersById lookups use the
        // server's folder id.
        super(folder.getFolderId(), folder.getName());
        this.remoteFolder = folder;
        this.files = new ArrayList<RfsFile>();
        this.subFolders = new ArrayList<RfsFolder>();
        this.children = new ArrayList<TreeNode>();

    };

    /**
     * Builds a node that has no server counterpart. Code that calls the API with getRemoteFolder()
     * then passes null for it.
     */
    protected RfsFolder(final int id, final String name) {
        super(id, name);
        this.remoteFolder = null;
        this.files = new ArrayList<RfsFile>();
        this.subFolders = new ArrayList<RfsFolder>();
        this.children = new ArrayList<TreeNode>();

    }

    /**
     * Adds a remote file to the folder localy
     * 
     * @param file
     * @throws RfsFolderException
     */
    public RfsFile addFile(final FileInfo file) throws RfsFolderException {
        // make sure there is a RfsFile in the file handle
        this.getOwner().refreshFileInfos(new FileInfo[] { file });
        // The refreshed file info must belong to this folder's id. A mismatch throws before
        // anything is queued, so the tree stays unchanged.
        if (file.getFolder().getFolderId() != this.getId()) { throw new RfsException(TranslationKeys.RFSDIRECTORY_RFSFILE.translate(file, this.getParent())); }

        final RfsFile newFile = new RfsFile(file);
        try {
            // addWait returns the result of the queued action. Any failure inside it, of any
            // throwable type, is rethrown below as an RfsFolderException.
            RfsQueue.getInstance().addWait(new RfsQueueAction<Object, ApiException>() {

                @Override
                public Object run() throws ApiException {

                    // The file goes into both children and files, because the other methods keep
                    // these two lists in step.
                    RfsFolder.this.getChildren().add(newFile);
                    RfsFolder.this.getFiles().add(newFile);
                    newFile.setParent(RfsFolder.this);

                    // sortChildren queues its own action instead of sorting inline.
                    RfsFolder.this.sortChildren();

                    RfsFolder.this.getOwner().getEventBus().fireEvent(new Event(newFile, 1));

                    return null;
                }

            });
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }
        return newFile;
    }

    /**
     * Adds a Transferfile for an uploaded file to a folder.
     * 
     * @param file
     * @param transfer
     */
    public TransferFile addUploadedFile(final FileInfo file, final TransferTask transfer) {
        // The size comes from the bytes the transfer has loaded so far, not from the server value,
        // so a partial upload shows its current size.
        file.setFileSize(transfer.getBytesLoaded());
        final TransferFile newFile = new TransferFile(file, transfer);

        try {
            RfsQueue.getInstance().addWait(new RfsQueueAction<Object, ApiException>() {

                @Override
                public Object run() throws ApiException {

                    // A positive file id means the server already knows the file. Its existing
                    // RfsFile is taken out of its old parent's lists so that only the transfer
                    // entry shows. filesById is not touched here. A new file is instead linked to
                    // this folder's remote folder.
                    if (file.getFileId() > 0) {
                        final RfsFile rfsFile = RfsFolder.this.getOwner().findFile(file);
                        if (rfsFile != null) {
                            rfsFile.getParent().getFiles().remove(rfsFile);
                            rfsFile.getParent().getChildren().remove(rfsFile);
                        }
                    } else {
                        file.setFolder(RfsFolder.this.remoteFolder);
                    }
                    RfsFolder.this.getChildren().add(newFile);
                    RfsFolder.this.getFiles().add(newFile);
                    newFile.setParent(RfsFolder.this);
                    // Registers the transfer entry with the owner as a virtual file.
                    // recalculateSize counts these entries by their loaded bytes.
                    RfsFolder.this.getOwner().addVirtualFile(newFile);
                    RfsFolder.this.sortChildren();
                    // The bus may be null here, so the event is skipped when no bus exists.
                    if (RfsFolder.this.getOwner().getEventBus() != null) {
                        RfsFolder.this.getOwner().getEventBus().fireEvent(new Event(newFile, 1));
                    }

                    return null;
                }

            });
        } catch (final Exception e) {
            // Failures are only logged. The caller always gets newFile back, even if it was never
            // added to the tree.
            Log.exception(e);
        }

        return newFile;
    }

    /**
     * This returns an existing RfsFile that has the same ID from the server (if already grabbed from a different folder) or creates a new one.
     * 
     * @param remoteFile
     * @throws RfsFolderException
     */
    public RfsFile getOrCreateFile(final FileInfo remoteFile) throws RfsFolderException {

        try {
            return RfsQueue.getInstance().addWait(new RfsQueueAction<RfsFile, ApiException>() {

                @Override
                public RfsFile run() throws ApiException {

                    // Refreshes the info first, so findFile and the new RfsFile see the latest
                    // server data.
                    RfsFolder.this.getOwner().refreshFileInfos(new FileInfo[] { remoteFile });

                    // file not found. may be a new file. create it, change th eentry in
                    // the folderlist
                    RfsFile rfs = RfsFolder.this.getOwner().findFile(remoteFile);
                    // There are three cases. If the file is unknown, a new node is created here
                    // and registered by id. If it is known under another folder, it is handed to
                    // moveTo. If its parent is already this folder but it is missing from the
                    // list, it is re-added. Otherwise the existing node is returned unchanged.
                    if (rfs == null) {
                        rfs = new RfsFile(remoteFile);
                        rfs.setName(remoteFile.getFileName());
                        rfs.setParent(RfsFolder.this);

                        RfsFolder.this.getChildren().add(rfs);
                        RfsFolder.this.getFiles().add(rfs);
                        RfsFolder.this.getOwner().getFilesById().put(rfs.getId(), rfs);
                    } else if (rfs.getParent() != RfsFolder.this) {
                        rfs.moveTo(RfsFolder.this);
                    } else if (!RfsFolder.this.getFiles().contains(rfs)) {

                        RfsFolder.this.getChildren().add(rfs);
                        RfsFolder.this.getFiles().add(rfs);
                        RfsFolder.this.getOwner().getFilesById().put(rfs.getId(), rfs);
                    }
                    return rfs;
                }

            });
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }

    }

    /**
     * This queues without waiting, so the caller returns before the work runs. With toTrash set,
     * the folder is only moved to the trash. Otherwise every subfolder is loaded the same way,
     * then the files are deleted, then the folder is purged.
     */
    @Override
    public void load(final boolean toTrash) throws RfsFolderException {
        try {
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

                @Override
                public Object run() throws ApiException {
                    // Works on a copy, because child loads and moves edit subFolders during the
                    // loop.
                    final ArrayList<RfsFolder> recursivchildren = new ArrayList<RfsFolder>(RfsFolder.this.subFolders);

                    if (toTrash) {
                        moveTo(null);
                        return null;
                    }

                    if (recursivchildren.size() != 0) {
                        for (final RfsFolder child : recursivchildren) {
                            child.load(false);
                        }
                    }

                    if (RfsFolder.this.getFiles().size() > 0) {
                        // A copy is passed, so deleting files can change getFiles() without
                        // breaking the iteration.
                        final ArrayList<RfsFile> recursivfiles = new ArrayList<RfsFile>(RfsFolder.this.getFiles());
                        RfsFile.deleteFiles(recursivfiles, false);
                    }
                    // purge rejects a folder that still has files or subfolders, which is why the
                    // contents are handed off first.
                    RfsFolder.this.purge(false);
                    return null;
                }
            });
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Removes an empty folder. The owner's root folder is never removed, and a non-empty folder
     * makes the action throw ApiRequestException. With toTrash set, the folder moves to the trash
     * instead. Otherwise the server delete is queued, and the folder is unlinked locally at once
     * without waiting for it.
     */
    public void purge(final boolean toTrash) throws ApiException {
        RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

            @Override
            public Object run() throws ApiException {
                // The path is captured before the parent is cleared, because getPath walks the
                // parent chain.
                final String oldPath = RfsFolder.this.getPath();
                if (RfsFolder.this == RfsFolder.this.getOwner()) return null;

                if (RfsFolder.this.subFolders.size() > 0 || RfsFolder.this.files.size() > 0) { throw new ApiRequestException(
                        TranslationKeys.RFSDIRECTORY_COULD_NOT_DELETE_FOLDER.translate(RfsFolder.this)); }

                if (toTrash) {
                    RfsFolder.this.moveTo(null);
                    return null;
                }

                ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(RfsFolder.this.getOwner().getAccount()) {
                    @Override
                    public Object run() throws ApiException {
                        getAccount().getApi().deleteRealFolder(RfsFolder.this.remoteFolder);
                        Log.L.info(TranslationKeys.RFSDIRECTORY_DELETED.translate(oldPath));
                        return null;
                    }
                });
                // The folder is unregistered from the id map, the parent's two lists and allNodes,
                // so no lookup can still reach it.
                RfsFolder.this.getOwner().getFoldersById().remove(RfsFolder.this.getId());
                RfsFolder.this.getParent().getSubFolders().remove(RfsFolder.this);
                RfsFolder.this.getParent().getChildren().remove(RfsFolder.this);
                RfsFolder.this.getOwner().getAllNodes().remove(RfsFolder.this);
                RfsFolder.this.setParent(null);
                RfsFolder.this.getOwner().getEventBus().fireEvent(new Event(RfsFolder.this, 0));
                return null;
            }
        });

    }

    /**
     * Returns the remote folder in this rfsfolder. The remote folder may be null
     */
    public Folder getRemoteFolder() {
        return this.remoteFolder;
    }

    /**
     * Retuns the timestamp of the earliest time the files this folder contains will expire
     */
    public long getExpireTime() {
        return this.expireTime;
    }

    /**
     * Returns the whole path between root and this Directory
     */
    public RfsFolder[] getPathFolders() {
        // Walks up the parent chain and inserts each folder at the front, so the result runs from
        // the root to this folder. For root → a → b, b returns [root, a, b].
        final ArrayList<RfsFolder> ret = new ArrayList<RfsFolder>();
        RfsFolder dir = this;
        while (dir != null) {
            ret.add(0, dir);
            dir = dir.getParent();
        }
        return ret.toArray(new RfsFolder[0]);
    }

    /**
     * Returns the Subfolder specified by name, ignoring the letter case.
     * 
     * @param name
     * @return The Folder or null, if not exists
     */
    public RfsFolder getSubFolder(final String name) {
        // A null name returns this folder itself. Otherwise the first case-insensitive match is
        // returned.
        if (name == null) { return this; }
        for (final RfsFolder dir : this.subFolders) {
            if (dir.getName().equalsIgnoreCase(name)) { return dir; }
        }
        return null;
    }

    /**
     * Returns the Size of the Folder
     */
    public final long getTotalSize() {
        // Returns -1 until recalculateSize has run, and again after a failed recalculation.
        return this.totalSize;
    }

    /**
     * Returns if the Folder has no Files and no Subfolder
     */
    public boolean isEmpty() {
        return this.files.size() == 0 && this.subFolders.size() == 0;

    }

    /**
     * This is a list of all files inside the folder (and not in subfolders)
     */
    public ArrayList<RfsFile> getFiles() {
        // Returns the live list, not a copy. Other folders edit it directly, for example when a
        // file moves away.
        return this.files;
    }

    /**
     * This is a list of all Subfolders inside the folder (and not in sub-subfolders)
     */
    public ArrayList<RfsFolder> getSubFolders() {
        return this.subFolders;
    }

    /**
     * This is a combined List of files and folders in this Treenode tree
     */

    public ArrayList<TreeNode> getChildren() {
        return this.children;
    }

    /**
     * Creates a new subfolder and returns the new RFSFolder object.
     * 
     * @param name
     *            the name for the new Folder
     * @return The new Folder Object
     * @throws RfsFolderException
     */
    public RfsFolder createSubFolder(final String name) throws RfsFolderException {

        // The server call runs on ApiQueue with HIGH priority, and this action waits for its
        // result. The local node is only built once the server returns a folder.
        final RfsQueueAction<RfsFolder, Exception> item = new RfsQueueAction<RfsFolder, Exception>() {

            @Override
            public RfsFolder run() throws Exception {
                final ApiQueueAction<Folder, ApiException> aqa = new ApiQueueAction<Folder, ApiException>(RfsFolder.this.getOwner().getAccount(), Queue.QueuePriority.HIGH) {

                    @Override
                    public Folder run() throws ApiException {
                        final Folder ret = getAccount().getApi().addRealFolder(RfsFolder.this.remoteFolder, name);
                        return ret;
                    }

                };
                final Folder ret = ApiQueue.getInstance().addWait(aqa);
                // A null result fires event type 5 on the RfsQueue sender, stops the RfsQueue,
                // shows an error dialog and throws.
                if (ret == null) {
                    RfsQueue.getInstance().getEventSender().fireEvent(new Event(this, 5, this));
                    RfsQueue.getInstance().killQueue();
                    Dialog.getInstance().showMessageDialog(TranslationKeys.DIALOG_ERROR_OCCURED.translate(), TranslationKeys.RFSDIRERECTORY_MKDIR_ERROR_UNKNOWN.translate());
                    throw new RfsFolderException(TranslationKeys.RFSDIRERECTORY_MKDIR_ERROR_UNKNOWN.translate());
                }
                RfsFolder d;
                // The new folder is registered in the same places that purge later removes it
                // from: subFolders, foldersById, children and allNodes.
                RfsFolder.this.subFolders.add(d = new RfsFolder(ret));
                RfsFolder.this.getOwner().getFoldersById().put(ret.getFolderId(), d);
                RfsFolder.this.children.add(d);
                RfsFolder.this.getOwner().getAllNodes().add(d);
                d.setParent(RfsFolder.this);
                Log.L.info(TranslationKeys.RFSDIRECTORY_CREATED.translate(d.getPath()));

                RfsFolder.this.sortChildren();

                RfsFolder.this.getOwner().getEventBus().fireEvent(new Event(d, 1));
                return d;

            }

        };
        try {
            // The catch order matters. RfsFolderException extends ApiException, so it must be
            // caught first. Otherwise the ApiException branch would stop the queue and fire the
            // event a second time for a failure that was already reported.
            return RfsQueue.getInstance().addWait(item);
        } catch (final RfsFolderException e) {
            // Already reported inside the queue action.
            throw e;
        } catch (final InterruptedException e) {
            // An interruption is wrapped without stopping the queue or showing a dialog.
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        } catch (final ApiException e) {
            RfsQueue.getInstance().getEventSender().fireEvent(new Event(this, 5, this));
            RfsQueue.getInstance().killQueue();
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        } catch (final Exception e) {
            Log.exception(e);
            RfsQueue.getInstance().getEventSender().fireEvent(new Event(this, 5, this));
            RfsQueue.getInstance().killQueue();
            Dialog.getInstance().showMessageDialog(TranslationKeys.DIALOG_ERROR_OCCURED.translate(), TranslationKeys.RFSDIRERECTORY_MKDIR_ERROR.translate(e.getMessage()));
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }

    }

    /**
     * Moves each of the given folders into the given parent.
     * 
     * @param dirs
     *            the dirs to be moved
     * @param parent
     *            the Destination for the movement
     * @throws RfsFolderException
     */

    public void moveAll(final ArrayList<RfsFolder> dirs, final RfsFolder parent) throws RfsFolderException {
        // Each folder queues its own move, so an exception from one folder stops the loop, and the
        // remaining folders are not moved.
        for (final RfsFolder dir : dirs) {
            dir.moveTo(parent);
        }
    }

    /**
     * Moves the RfsFolder into the given destination; a null destination stands for the trash.
     * 
     * @param dest
     * @throws RfsFolderException
     */
    @Override
    public void moveTo(final RfsFolder dest) throws RfsFolderException {
        // The target is resolved before queueing. A null target becomes the owner's trash folder.
        // A virtual folder is replaced by its parent, because only real folders can hold
        // subfolders.
        RfsFolder parent;
        if (dest == null) {
            parent = this.getOwner().getTrashFolder();
        } else if (dest instanceof RfsVirtualFolder) {
            parent = dest.getParent();
        } else {
            parent = dest;
        }

        try {
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

                @Override
                public Object run() throws ApiException {
                    RfsFolder par = parent;
                    // If the resolved target is null, the move does nothing. This happens when
                    // there is no trash folder or the virtual folder has no parent.
                    if (par == null) { return null; }

                    // do nothing if the destination lies inside this folder
                    while (par != null && (par == null || par != parent.getOwner())) {
                        if (par != null && par == RfsFolder.this) { return null; }
                        par = par.getParent();
                    }

                    // A target under a different owner gets no server move. If that target is in
                    // its owner's trash, nothing happens. Otherwise isFolderInTrash merges this
                    // folder's contents into a same-named folder there and then purges this
                    // folder.
                    if (RfsFolder.this.getOwner() != parent.getOwner()) {
                        if (parent.getOwner().isFolderInTrash(parent) == true) { return null; }
                        RfsFolder.this.isFolderInTrash(parent);
                        return null;
                    } else if (parent.getOwner().isFolderInTrash(parent) == true && dest == null) {
                        RfsFolder.this.restoreTo(parent.getOwner().getTrashFolder());
                        return null;
                    }

                    ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(RfsFolder.this.getOwner().getAccount()) {
                        @Override
                        public Object run() throws ApiException {
                            getAccount().getApi().moveRealFolder(RfsFolder.this.getRemoteFolder(), parent.getRemoteFolder());
                            return null;
                        }

                    });

                    // The old path and parent are captured before relinking. The event carries the
                    // old parent.
                    final String oldPlace = RfsFolder.this.getPath();
                    final RfsFolder old = RfsFolder.this.getParent();
                    RfsFolder.this.getParent().getSubFolders().remove(RfsFolder.this);
                    RfsFolder.this.getParent().getChildren().remove(RfsFolder.this);
                    RfsFolder.this.setParent(parent);
                    parent.getSubFolders().add(RfsFolder.this);
                    parent.getChildren().add(RfsFolder.this);
                    Log.L.info(TranslationKeys.RFSDIRECTORY_MOVED.translate(oldPlace, RfsFolder.this.getPath()));
                    RfsFolder.this.getOwner().getEventBus().fireEvent(new Event(RfsFolder.this, 3, old));
                    return null;
                }
            });
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Moves the contents of this folder into a subfolder of the same name below the given folder (creating it if missing) and then deletes this
     * folder.
     * 
     * @param to
     * @throws RfsFolderException
     */
    private void isFolderInTrash(final RfsFolder to) throws RfsFolderException {
        // Merges this folder into a subfolder of the same name below to, which is found
        // case-insensitively or created. Files are moved, subfolders are moved one by one from a
        // copy of the list, and finally this folder is purged.
        if (to == this) { return; }
        try {
            RfsFolder dest = null;
            for (final RfsFolder dir : to.getSubFolders()) {
                if (dir.getName().equalsIgnoreCase(RfsFolder.this.getName())) {
                    dest = dir;
                    break;
                }
            }
            if (dest == null) {
                // createSubFolder waits for the server, so dest is a real folder before any
                // contents are moved into it.
                dest = to.createSubFolder(this.getName());
            }

            if (RfsFolder.this.getFiles().size() > 0) {
                RfsFile.moveFiles(RfsFolder.this.getFiles(), dest);
            }

            final ArrayList<RfsFolder> dirs = new ArrayList<RfsFolder>(this.getSubFolders());
            for (final RfsFolder dir : dirs) {
                dir.moveTo(dest);
            }
            RfsFolder.this.purge(false);
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * This method will move a folder from the trash to another location and will move all contents of this folder into the new directory.
     * 
     * @param root
     * @throws RfsFolderException
     */
    private void restoreTo(final RfsFolder root) throws RfsFolderException {
        if (root == null || root == this) { return; }
        try {
            RfsFolder currentRoot = root;
            final ArrayList<RfsFolder> todo = new ArrayList<RfsFolder>();

            RfsFolder parent = this.getParent();
            while (parent != null && parent != parent.getOwner() && (parent instanceof RfsTrashFolder) == false && parent != root) {
                todo.add(0, parent);
                parent = parent.getParent();
            }

            for (final RfsFolder dir : todo) {
                RfsFolder next = currentRoot.getSubFolder(dir.getName());
                if (next == null) {
                    next = currentRoot.createSubFolder(dir.getName());
                }
                currentRoot = next;
            }
            // If root/a/b has no folder with this name yet, the whole folder simply moves there.
            RfsFolder next = currentRoot.getSubFolder(this.getName());
            if (next == null) {
                RfsFolder.this.moveTo(currentRoot);
                return;
            } else {
                currentRoot = next;
                // Otherwise the contents are merged. Each subfolder is restored against the
                // original root, which rebuilds the path through this folder's name. The files
                // move into the existing folder, and load(false) then deletes what is left of this
                // folder and purges it.
                final ArrayList<RfsFolder> trashdir = new ArrayList<RfsFolder>();
                trashdir.addAll(RfsFolder.this.subFolders);
                for (final RfsFolder tmpdir : trashdir) {
                    tmpdir.restoreTo(root);
                }
                RfsFile.moveFiles(RfsFolder.this.files, currentRoot);
                this.load(false);
                return;
            }

        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Executes a rename call to the remote server
     * 
     * @param newName
     * @throws RfsFolderException
     */
    public void rename(final String newName) throws RfsFolderException {

        try {
            // The old name is captured before queueing, so both the no-change check and the
            // rollback use the name from the time of the call.
            final String old = this.getName();
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {
                @Override
                public Object run() throws ApiException {
                    // A null or empty name is ignored. The equality check is case-sensitive, so a
                    // rename that only changes letter case still goes through.
                    if (newName == null || newName.length() == 0) { return null; }
                    if (old != null && old.equals(newName)) { return null; }
                    // The local name changes before the server is asked. handleException puts the
                    // old name back if the call fails.
                    RfsFolder.this.setName(newName);

                    ApiQueue.getInstance().add(new ApiQueueAction<Object, ApiException>(RfsFolder.this.getOwner().getAccount()) {
                        @Override
                        public boolean handleException(final Throwable e) {
                            RfsFolder.this.setName(old);
                            Log.L.info("Could not rename rfsfile");
                            // A warning exception shows a network-problem dialog and returns true
                            // without calling the base handler. An account exception goes to the
                            // base handler with no dialog. Any other error shows an
                            // unknown-problem dialog and then goes to the base handler.
                            if (e instanceof ApiWarningException) {
                                Dialog.getInstance().showErrorDialog(TranslationKeys.BASICS_ERROR_COULD_NOT_RENAME_A_DUETO_B.translate(
                                        TranslationKeys.BASICS_DIRECTORY.translate(), TranslationKeys.BASICS_NETWORKPROBLEMS.translate()));
                                return true;
                            }
                            if (e instanceof ApiAccountException) return super.handleException(e);
                            Dialog.getInstance().showErrorDialog(
                                    TranslationKeys.BASICS_ERROR_COULD_NOT_RENAME_A_DUETO_B.translate(TranslationKeys.BASICS_DIRECTORY.translate(),
                                            TranslationKeys.BASICS_UNKNOWNPROBLEMS.translate()));
                            return super.handleException(e);
                        }

                        @Override
                        public Object run() throws ApiException {
                            getAccount().getApi().renameRealFolder(RfsFolder.this.getRemoteFolder(), newName);
                            Log.L.info(TranslationKeys.RFSDIRECTORY_RENAMED.translate(old, RfsFolder.this.getPath()));
                            return null;
                        }
                    });
                    // The event fires as soon as the server call is queued, not after the server
                    // confirms the rename.
                    RfsFolder.this.getOwner().getEventBus().fireEvent(new Event(RfsFolder.this, 2));

                    return null;
                }
            });
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }

    }

    /**
     * Sorts the child list by name
     */
    protected void sortChildren() {
        final RfsQueueAction<Object, RuntimeException> item = new RfsQueueAction<Object, RuntimeException>() {

            @Override
            public Object run() {
                // All three lists are sorted. Only children mixes folders and files, so the
                // folder-first rule only affects that list.
                Collections.sort(RfsFolder.this.subFolders, NAME_ORDER);
                Collections.sort(RfsFolder.this.children, NAME_ORDER);
                Collections.sort(RfsFolder.this.files, NAME_ORDER);

                return null;
            }

        };
        RfsQueue.getInstance().add(item);
    }

    /**
     * Hands this folder to the owner rfs instance to be saved.
     * 
     * @throws Exception
     */
    public void saveFolder() throws Exception {
        // Saving is left to the owner. This method and saveFolders only forward to it.
        this.getOwner().saveFolders(new RfsFolder[] { this });
    }

    protected void saveFolders(final RfsFolder... folder) throws Exception {
        this.getOwner().saveFolders(folder);
    }

    /**
     * Returns the full path of the folder node
     */
    @Override
    public String getPath() {
        // Joins the parent's path with this name and a trailing slash. If the parent path is
        // "/docs/" and the name is "x", the result is "/docs/x/".
        return (this.getParent() == null ? "/" : this.getParent().getPath()) + this.getName() + "/";
    }

    @Override
    public String toString() {
        // Uses folder ids instead of names, and the root gives "/". A child with id 7 under the
        // root gives "/7/", and its child with id 9 gives "/7/9/".
        return (this.getParent() == null ? "/" : this.getParent().toString() + getId() + "/");
    }

    public void pruneEmptyParents() throws RfsFolderException {
        // Only acts on folders that the owner reports as inside the trash.
        if (this.getOwner().isFolderInTrash(this) == false) return;
        try {
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

                @Override
                protected Object run() throws ApiException {
                    // The trash-side parent is remembered before restoreTo moves this folder out.
                    // Afterwards its former ancestors are collected from the innermost outward,
                    // stopping at the owner's root or a trash folder, and each one that is now
                    // empty is purged.
                    RfsFolder parent = RfsFolder.this.getParent();
                    RfsFolder.this.restoreTo(RfsFolder.this.getOwner());
                    final ArrayList<RfsFolder> todo = new ArrayList<RfsFolder>();
                    while (true) {
                        if (parent != null && parent != parent.getOwner() && (parent instanceof RfsTrashFolder) == false) {
                            todo.add(parent);
                        } else
                            break;
                        parent = parent.getParent();
                    }
                    for (final RfsFolder dir : todo) {
                        if (dir.isEmpty()) {
                            dir.purge(false);
                        }
                    }
                    return null;
                }
            });
        } catch (final Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }

    }

    /**
     * This method should be called when a file is removed from the folder / gets entered. This does however only update the size of the folder
     * localy.
     */
    protected long recalculateSize() {
        try {
            RfsQueue.getInstance().addWait(new RfsQueueAction<Object, RuntimeException>() {
                @Override
                protected Long run() {
                    long newSize = 0;
                    // Starts at -1, so a folder with no regular files anywhere below it keeps -1.
                    long expireWarning = -1l;
                    for (final RfsFile file : RfsFolder.this.files) {
                        // A regular file adds its server size and raises the maximum age. A
                        // transfer entry adds only the bytes loaded so far, or nothing if it has
                        // no transfer, and does not affect the age.
                        if (file instanceof TransferFile == false) {
                            newSize += file.getApiFile().getFileSize();
                            expireWarning = Math.max(expireWarning, file.getAgeMillis());
                        } else {
                            if (file instanceof TransferFile) {
                                final TransferTask f1 = ((TransferFile) file).getTransfer();
                                if (f1 != null) newSize += f1.getBytesLoaded();
                            }
                        }
                    }
                    // Recurses into subfolders, so each of them refreshes its own size and
                    // expireTime first. With files of 100 and 250 bytes, a transfer at 40 bytes
                    // and a 500-byte subfolder, the total is 890.
                    for (final RfsFolder dir : RfsFolder.this.subFolders) {
                        newSize += dir.recalculateSize();
                        expireWarning = Math.max(expireWarning, dir.getExpireTime());
                    }
                    RfsFolder.this.expireTime = expireWarning;
                    RfsFolder.this.totalSize = newSize;
                    return null;
                }

            });
        } catch (final Exception e) {
            // Any failure resets both values to -1, and the method then returns -1.
            this.totalSize = -1;
            this.expireTime = -1;
        }

        return this.totalSize;
    }

}
