/*
 * Top node of the remote file tree, with one RootFolder child per account. addAccount and
 * removeAccount change the children inside RfsQueue actions. Each account folder is also
 * registered as a listener on this node's event sender. findByPath resolves a login-plus-id path
 * down through those children. Most tree operations are overridden as no-ops, and getFiles returns
 * the shared pending-file list.
 */
package com.talmevex.filesystem;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiInputException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.exceptions.ApiWrappedException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.appwork.utils.logging.Log;

public class FileSystemRoot extends RfsFolder {

    /**
     * Events fired here reach every registered account folder; addAccount and removeAccount
     * register and unregister them.
     */
    private final RfsFolderEventSender listeners = new RfsFolderEventSender();

    public FileSystemRoot() {
        super(-1, "FileSystemRoot");

    }

    @Override
    public void load(boolean toTrash) {
    }

    public RfsFolderEventSender getListeners() {
        return listeners;
    }

    /**
     * Resolves an absolute path of the form /accountLogin/folderId/.../fileId.
     */
    public TreeNode findByPath(String idPath) throws ApiIOException, ApiWarningException, ApiInputException, ApiRequestException, ApiWrappedException {

        // The regex splits on runs of slashes, so "/login/12/34" becomes ["", "login", "12",
        // "34"]. A leading empty segment is what marks the path as absolute.
        String[] path = idPath.split("[\\/]+");
        TreeNode ret = null;
        if (path.length < 2 || path[0].length() > 0) { throw new ApiIOException(TranslationKeys.REMOTEFILESYSTEM_ONLY_ABSOLUTPATHES_ACCOUNTLOGIN_FOLDER1_FOLDER2_FILE_OR_ACCOUNTLOGIN_FOLDER1_ARE_ACCEPTED.translate()); }
        // Assumes every subfolder is a RootFolder; the login is matched exactly.
        for (RfsFolder acc : this.subFolders) {

            if (((RootFolder) acc).getAccount().getApi().getAuthLogin().equals(path[1])) {
                ret = acc;
                break;
            }
        }
        if (ret == null) return null;// account not found

        // Every segment after the login must be numeric; otherwise parseInt throws
        // NumberFormatException.
        for (int i = 2; i < path.length; i++) {
            int id = Integer.parseInt(path[i]);
            RfsFolder next = null;
            for (RfsFolder f : ((RfsFolder) ret).getSubFolders()) {
                if (f.getId() == id) {
                    next = f;
                    break;
                }
            }
            if (next != null) {
                ret = next;
                continue;
            }
            // Only the final segment may name a file; an unmatched id anywhere earlier gives null.
            if (i != path.length - 1) return null;
            // the last path part may name a file
            for (RfsFile f : ((RfsFolder) ret).getFiles()) {
                if (f.getId() == id) { return f; }
            }
            return null;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public ArrayList<RfsFile> getFiles() {
        // Returns the static pending list shared through RfsFolder, not a list owned by this root.
        return RfsFolder.pendingFiles;
    }

    @Override
    public RfsFolder createSubFolder(String name) {
        return null;
    }

    public RootFolder addAccount(final AccountController acc) throws RfsFolderException {

        // The tree is changed only inside the queued action. addWait returns the action's result,
        // and any Throwable it raises is rethrown wrapped in RfsFolderException.
        RfsQueueAction<RootFolder, RuntimeException> item = new RfsQueueAction<RootFolder, RuntimeException>() {

            @Override
            public RootFolder run() {

                RootFolder ar = RootFolder.forAccount(acc);

                subFolders.add(ar);
                children.add(ar);
                ar.setParent(FileSystemRoot.this);
                sortChildren();
                // The event is fired before the new folder is added as a listener, so that folder
                // does not receive this event.
                getListeners().fireEvent(new Event(FileSystemRoot.this, 1));
                getListeners().addListener(ar);
                ar.refreshTimer.restart();
                return ar;
            }

        };
        try {
            return RfsQueue.getInstance().addWait(item);
        } catch (Throwable e) {
            throw new RfsFolderException(e);
        }

    }

    @Override
    public void moveTo(RfsFolder parent) {
    }

    @Override
    public void rename(String newName) {
    }

    @Override
    public void saveFolder() throws RfsFolderException {

        saveFolders(this);

    }

    @Override
    public void saveFolders(RfsFolder... folder) throws RfsFolderException {

        try {
            RfsQueue.getInstance().addWait(new RfsQueueAction<RootFolder, RuntimeException>() {

                @Override
                protected RootFolder run() throws RuntimeException {
                    for (RfsFolder d : subFolders) {
                        try {
                            ((RootFolder) d).saveFolder();
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                    return null;

                }
            });
        } catch (ConcurrentModificationException e2) {
        }

    }

    public void removeAccount(final TalmeVexApi api) {
        RfsQueueAction<Object, RuntimeException> item = new RfsQueueAction<Object, RuntimeException>() {

            public Object run() {

                for (RfsFolder dir : subFolders) {

                    // The loop stops right after removing the match, so it never steps on over the
                    // changed lists. The refresh timer and listener are detached before the folder
                    // is released.
                    if (dir.getOwner().getAccount().getApi().equals(api)) {
                        dir.getOwner().refreshTimer.stop();
                        getListeners().removeListener(dir.getOwner());
                        subFolders.remove(dir);
                        children.remove(dir);

                        getListeners().fireEvent(new Event(dir, 0));
                        RootFolder.release(dir.getOwner().getAccount());
                        break;
                    }
                }
                return null;
            }

        };
        RfsQueue.getInstance().internalAdd(item);
    }

}
