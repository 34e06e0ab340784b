/*
 * Deletes a selection of explorer nodes, either to the trash or permanently, as one job on the
 * RfsQueue. The job drops root and virtual folders from the selection and finds a parent folder.
 * In trash mode it checks whether the trash can take the folders. It then counts the entries for a
 * confirm dialog. Finally it removes transfer entries, deletes the files and calls load on each
 * folder with the trash flag. The job changes both the toTrash flag and the item list, and both
 * stay changed on this instance for later runs.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.filesystem.RfsQueueAction;
import com.talmevex.filesystem.RfsSpaceChecker;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.BinaryLogic;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class DeleteAction extends AbstractAction {

    private static final long serialVersionUID = 9109777306270729006L;

    /**
     * This is the caller's own list, not a copy, so the job's removal of RootFolder and
     * RfsVirtualFolder entries is visible to whoever passed it in.
     */
    private final ArrayList<? extends TreeNode> items;

    /**
     * Set at construction, but a SHIFT click or accepting the folder-limit dialog turns it off,
     * and it stays off for later runs.
     */
    private boolean toTrash;

    private boolean showConfirm = true;

    /**
     * The menu label is chosen once here, so later changes to toTrash do not update it.
     */
    public DeleteAction(ArrayList<? extends TreeNode> objs, boolean toTrash) {
        this.items = objs;
        this.toTrash = toTrash;
        if (toTrash) {
            this.putValue(NAME, TranslationKeys.DELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_DELETEACTION_DELETEACTIONTRASH.s());
        } else {
            this.putValue(NAME, TranslationKeys.DELETEACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_DELETEACTION_DELETEACTIONFINAL.s());
        }

    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        try {
            // The whole delete, including the confirm dialog, runs inside this queued job; an
            // ApiException thrown by the add call is logged below.
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {
                @Override
                protected Object run() throws ApiException {
                    if (items == null || items.size() == 0) {
                        return null;
                    }
                    RfsFolder parent = null;

                    // Walks backwards so that removing an index does not shift entries not yet
                    // visited. The parent is read from the current entry whenever a non-root,
                    // non-virtual entry is seen.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (items.get(i) instanceof RootFolder || items.get(i) instanceof RfsVirtualFolder) {
                            items.remove(i);
                        }

                        else {
                            // Because the walk ends at index 0, parent ends up as the parent of
                            // the lowest-index file or folder: for [fileA, RootFolder, fileB], it
                            // is fileA's parent.
                            if (items.get(i) instanceof RfsFile) {
                                parent = ((RfsFile) items.get(i)).getParent();
                            } else if (items.get(i) instanceof RfsFolder) {
                                parent = ((RfsFolder) items.get(i)).getParent();
                            }
                        }

                    }
                    // parent stays null when every entry was a root or virtual folder, and then
                    // nothing is deleted.
                    if (parent == null) { return null; }

                    if (items == null || items.size() == 0) { return null; }

                    // holding SHIFT deletes permanently instead of moving to trash
                    if (event != null) {
                        if (BinaryLogic.containsSome(event.getModifiers(), ActionEvent.SHIFT_MASK)) {
                            // This writes the field, so later runs of this same action also delete
                            // permanently.
                            toTrash = false;
                        }
                    }

                    boolean folderMaxReached = false;

                    if (toTrash) {
                        // Only folders for which their owner's isFolderInTrash returns false count
                        // toward the trash space check.
                        ArrayList<RfsFolder> test = FileListUtils.selectFolders(items, false);
                        for (int i = test.size() - 1; i >= 0; i--) {
                            if (test.get(i).getOwner().isFolderInTrash(test.get(i))) {
                                test.remove(i);
                            }
                        }

                        RfsSpaceChecker rfst = new RfsSpaceChecker();
                        // canFit returning false marks the trash as unable to take the remaining
                        // folders. The dialog then uses the folder-limit texts, and accepting them
                        // switches to a permanent delete.
                        folderMaxReached = !rfst.canFit(parent, test);
                        Log.L.info("need to create " + rfst.getRequiredSpace() + " folders in trash!");
                    } else {
                        folderMaxReached = false;
                    }

                    // Counting pass: folders and files where isFolderInTrash or isFileInTrash is true
                    // are tallied apart, and TransferFile entries apart from both.
                    ArrayList<RfsFolder> directories = FileListUtils.selectFolders(items, true);
                    ArrayList<RfsFolder> directoriesTrash = new ArrayList<RfsFolder>();

                    for (int i = directories.size() - 1; i >= 0; i--) {
                        RfsFolder dir = directories.get(i);
                        if (dir.getOwner().isFolderInTrash(dir)) {
                            directoriesTrash.add(dir);
                            directories.remove(i);
                        }
                    }

                    ArrayList<RfsFile> files = FileListUtils.selectFiles(items, true);
                    ArrayList<RfsFile> filesTrash = new ArrayList<RfsFile>();

                    ArrayList<TransferFile> vFiles = new ArrayList<TransferFile>();
                    RfsFile file;
                    // TransferFile is tested first, so a transfer entry is never counted as a
                    // trash file.
                    for (int i = files.size() - 1; i >= 0; i--) {
                        file = files.get(i);
                        if (file instanceof TransferFile) {
                            vFiles.add((TransferFile) file);
                            files.remove(i);
                        } else if (file.getOwner().isFileInTrash(file)) {
                            filesTrash.add(file);
                            files.remove(i);
                        }
                    }
                    // In trash mode, the dialog shows only FileCounter and FolderCounter, leaving
                    // out entries already in the trash. A permanent delete adds the trash counts:
                    // for example, 2 plain files and 1 trash file give 3.
                    int FileCounter = files.size();
                    int FileTrashCounter = filesTrash.size();
                    int VFileCounter = vFiles.size();
                    int FolderCounter = directories.size();
                    int FolderTrashCounter = directoriesTrash.size();

                    if (showConfirm) {
                        int ret;
                        if (toTrash) {
                            if (folderMaxReached) {
                                if (vFiles.size() > 0) {
                                    // files.size() and directories.size() equal FileCounter and
                                    // FolderCounter at this point.
                                    ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.DELETEACTION_DELETE.s(), TranslationKeys.DELETEACTION_DELETE_FILES_VFILES_TRASH_FOLDERLIMIT.s(files.size(), directories.size(), vFiles.size()));
                                } else {
                                    ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.DELETEACTION_DELETE.s(), TranslationKeys.DELETEACTION_DELETE_FILES_TRASH_FOLDERLIMIT.s(files.size(), directories.size()));
                                }
                            } else if (vFiles.size() > 0) {
                                ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.DELETEACTION_DELETE_TO_TRASH.s(), TranslationKeys.DELETEACTION_DELETE_FILES_VFILES_TRASH.s(FileCounter, FolderCounter, VFileCounter));
                            } else {
                                ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.DELETEACTION_DELETE_TO_TRASH.s(), TranslationKeys.DELETEACTION_DELETE_FILES_TRASH.s(FileCounter, FolderCounter));
                            }
                        } else {
                            if (vFiles.size() > 0) {
                                ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.DELETEACTION_DELETE.s(), TranslationKeys.DELETEACTION_DELETE_FILES_VFILES.s(FileCounter + FileTrashCounter, FolderTrashCounter + FolderCounter, VFileCounter));
                            } else {
                                ret = Dialog.getInstance().showConfirmDialog(544, TranslationKeys.DELETEACTION_DELETE.s(), TranslationKeys.DELETEACTION_DELETE_FILES.s(FileCounter + FileTrashCounter, FolderTrashCounter + FolderCounter));

                            }

                        }

                        // Any answer other than OK ends the job before anything is deleted.
                        if (!Dialog.isOK(ret)) {

                            return null;

                        } else if (folderMaxReached) {
                            // Only reached when showConfirm is true. With the dialog turned off,
                            // folderMaxReached never changes toTrash and the delete goes to the
                            // trash as configured.
                            toTrash = false;
                        }
                    }

                    // The lists are selected again with false, so the split by trash state above
                    // only feeds the dialog. Transfer entries are taken out of the file list
                    // because they go through removeFiles instead.
                    files = FileListUtils.selectFiles(items, false);
                    files.removeAll(vFiles);

                    directories = FileListUtils.selectFolders(items, false);

                    // Order of work: transfer entries first, then files via deleteFiles, then
                    // load(toTrash) on each folder.
                    TransferFile.removeFiles(vFiles);

                    RfsFile.deleteFiles(files, toTrash);

                    for (RfsFolder dir : directories) {
                        dir.load(toTrash);
                    }

                    return null;
                }
            });
        } catch (ApiException e) {
            Log.exception(e);
        }
    }

    @Override
    public boolean isEnabled() {

        if (items == null || items.size() == 0) {

            return false;
        }

        else {

            // By operator precedence, this is false when the only item is a RootFolder, or when
            // the first item is an RfsVirtualFolder at any list size. Any other non-empty list
            // enables the action, even if the job later drops every entry.
            if ((items.size() == 1 && items.get(0) instanceof RootFolder) || items.get(0) instanceof RfsVirtualFolder) { return false; }

            return true;

        }

    }

    /**
     * Passing false makes the job skip the dialog and delete with the current toTrash value.
     */
    public void setShowConfirm(boolean b) {
        this.showConfirm = b;
    }

}
