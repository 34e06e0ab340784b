package com.talmevex.filesystem;

import java.util.ArrayList;

import com.talmevex.api.model.Folder;

/**
 * Checks whether the folders needed below a parent folder still fit into the
 * account's folder limit.
 */
public class RfsSpaceChecker {

    private RfsFolder root = null;
    private RfsFolder parentDir = null;
    private int requiredSpace = 0;
    /**
     * Upper bound on the account's folder count, one below the trash folder id.
     */
    private int maxSpace = Folder.TRASH_FOLDER.getFolderId() - 1;

    public synchronized int getRequiredSpace() {
        if (parentDir == null) { return 0; }
        return requiredSpace;

    }

    /**
     * Checks that the folders missing on the path to parentDir, plus the subfolders of dirs when
     * none are missing, fit under maxSpace. A null parentDir always fits. Every dir must have
     * parentDir as its parent and must not lie in the trash, or a RuntimeException is thrown.
     */
    public synchronized boolean canFit(RfsFolder parentDir, ArrayList<RfsFolder> dirs) {

        this.parentDir = parentDir;
        if (parentDir == null && (dirs == null || dirs.size() == 0)) {
            return true;
        } else if (parentDir == null) {
            return true;
        } else {
            for (RfsFolder dir : dirs) {
                if (dir.getOwner().isFolderInTrash(dir) || dir.getParent() != parentDir) { throw new RuntimeException("all directories must have same parent for this function"); }
            }
        }
        requiredSpace = computeRequiredSpace(parentDir);
        if (requiredSpace > 0 || (requiredSpace == 0 && parentDir == parentDir.getOwner())) {

        } else {
            for (RfsFolder dir : dirs) {
                requiredSpace += countSubfolders(dir, root);
            }
        }

        int currentFolders = parentDir.getOwner().getFoldersById().size();
        // Example: 3 missing folders with 2 already in the account fit only if maxSpace is 5 or
        // more.
        if (requiredSpace + currentFolders > maxSpace) {
            return false;
        }

        return true;
    }

    private int countSubfolders(RfsFolder dir, RfsFolder trashDir) {
        RfsFolder found = trashDir.getSubFolder(dir.getName());
        int ret = 0;
        if (found != null) {
            for (RfsFolder dirs : dir.getSubFolders()) {
                ret += countSubfolders(dirs, found);
            }
            return ret;
        } else {
            return ret;
        }

    }

    /**
     * Counts the path folders still missing below the trash, and a folder in the trash needs none.
     * Example: for a/b/c where only a exists, this returns 2. The walk leaves root at the deepest
     * match, or null.
     */
    private int computeRequiredSpace(RfsFolder parentDir) {
        root = parentDir.getOwner().getTrashFolder();
        if (parentDir == null || parentDir.getOwner().isFolderInTrash(parentDir)) { return 0; }
        ArrayList<RfsFolder> todo = new ArrayList<>();

        RfsFolder parent = parentDir;

        while (parent != null && parent != parent.getOwner() && (parent instanceof RfsTrashFolder == false)) {
            todo.add(0, parent);
            parent = parent.getParent();
        }

        if (todo.size() == 0) { return 0; }

        // walk down from the root as far as the path already exists
        while (root != null && todo.size() != 0) {
            String name = todo.get(0).getName();
            root = root.getSubFolder(name);
            if (root != null) {
                todo.remove(0);
            }
        }
        return todo.size();

    }
}
