/*
 * Static helpers that turn a mixed selection of tree items into flat file or folder lists, map
 * files to API records, or find the owning account. Folders are expanded recursively through
 * collectFiles and selectFolders, and the select methods keep each item once by removing an equal
 * entry before appending it.
 */
package com.talmevex.filesystem;

import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.accounts.AccountController;

import java.util.ArrayList;

public class FileListUtils {

    /**
     * The array keeps the list order and has the same length; an empty list gives an empty array.
     */
    public static FileInfo[] toApiFiles(ArrayList<RfsFile> selectedFiles) {
        FileInfo[] ret = new FileInfo[selectedFiles.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = selectedFiles.get(i).getApiFile();
        }
        return ret;
    }

    /**
     * Walks depth-first: the files of every subfolder come before this folder's own files. A null
     * folder yields an empty list.
     */
    public static ArrayList<RfsFile> collectFiles(RfsFolder dir) {
        ArrayList<RfsFile> files = new ArrayList<RfsFile>();
        if (dir == null) return files;
        for (RfsFolder dir2 : dir.getSubFolders()) {
            files.addAll(collectFiles(dir2));
        }
        for (RfsFile file : dir.getFiles()) {
            files.add(file);
        }
        return files;
    }

    /**
     * Each file appears once, at the position where it was last added. For example, [a, folder{a,
     * b}] with traversal gives [a, b]: a is removed and then appended again with b. Without
     * traversal, folders are skipped.
     */
    public static ArrayList<RfsFile> selectFiles(ArrayList<?> files, boolean directoryTraversal) {
        ArrayList<RfsFile> rfsFiles = new ArrayList<RfsFile>();
        for (Object item : files) {
            if (directoryTraversal && item instanceof RfsFolder) {
                ArrayList<RfsFile> dirFiles = collectFiles((RfsFolder) item);
                // removeAll before addAll moves equal files to the end instead of duplicating
                // them.
                rfsFiles.removeAll(dirFiles);
                rfsFiles.addAll(dirFiles);
                continue;
            } else if (item instanceof RfsFile) {
                rfsFiles.remove(item);
                rfsFiles.add((RfsFile) item);
            }
        }
        return rfsFiles;
    }

    /**
     * Nested subfolders are placed before their parent, so [top{sub}] with traversal gives [sub,
     * top]. Non-folder items are ignored.
     */
    public static ArrayList<RfsFolder> selectFolders(ArrayList<?> files, boolean directoryTraversal) {
        ArrayList<RfsFolder> rfsFiles = new ArrayList<RfsFolder>();
        for (Object item : files) {
            if (item instanceof RfsFolder) {
                if (directoryTraversal && ((RfsFolder) item).getSubFolders().size() > 0) {
                    ArrayList<RfsFolder> check = new ArrayList<RfsFolder>();
                    check.addAll(((RfsFolder) item).getSubFolders());

                    ArrayList<RfsFolder> dirFiles = selectFolders(check, directoryTraversal);
                    rfsFiles.removeAll(dirFiles);
                    rfsFiles.addAll(dirFiles);
                }
                rfsFiles.remove(item);
                rfsFiles.add((RfsFolder) item);

            }

        }
        return rfsFiles;
    }

    /**
     * Unlike selectFiles, this keeps duplicates. Only TransferFile items given directly are
     * skipped; a folder's contents are added unfiltered.
     */
    public static ArrayList<RfsFile> collectFilesFrom(ArrayList<?> objs) {
        ArrayList<RfsFile> files = new ArrayList<RfsFile>();
        for (Object obj : objs) {
            if (obj instanceof RfsFile && !(obj instanceof TransferFile)) {
                files.add((RfsFile) obj);
            }
            if (obj instanceof RfsFolder) {
                files.addAll(collectFiles((RfsFolder) obj));
            }
        }
        return files;

    }

    /**
     * The first file or folder in the list decides the account; the rest are not checked. Returns
     * null when the list has none.
     */
    public static AccountController getAccount(ArrayList<?> objs) {
        for (Object obj1 : objs) {

            if (obj1 instanceof RfsFile && !(obj1 instanceof TransferFile)) { return ((RfsFile) obj1).getOwner().getAccount(); }
            if (obj1 instanceof RfsFolder) { return ((RfsFolder) obj1).getOwner().getAccount(); }

        }
        return null;

    }

}
