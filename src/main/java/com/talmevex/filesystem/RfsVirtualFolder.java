/*
 * Folder that mirrors the parent of the folder it is built from: it takes its id, parent and
 * remote folder from there, reports the parent's path and string, and ignores purge, move, rename,
 * prune and change calls as well as load(true).
 */
package com.talmevex.filesystem;

public class RfsVirtualFolder extends RfsFolder {

    /**
     * current must have a parent, since that parent's remote folder is read here.
     */
    public RfsVirtualFolder(RfsFolder current, String name) {
        super(current.getRemoteFolder().getParentId(), name);
        this.setParent(current.getParent());
        this.remoteFolder = current.getParent().getRemoteFolder();
    }

    @Override
    public void load(boolean toTrash) throws RfsFolderException {
        if (toTrash) { return; }
        super.load(false);
    }

    @Override
    public void purge(boolean toTrash) {
    }

    @Override
    public void moveTo(RfsFolder parent) {
    }

    @Override
    public void rename(String newName) {
    }

    @Override
    public void pruneEmptyParents() {
    }

    @Override
    public void notifyChange() {
    }

    @Override
    public String toString() {
        return getParent() == null ? "/" : getParent().toString();
    }

    @Override
    public String getPath() {
        return getParent() == null ? "/" : getParent().getPath();
    }
}
