/*
 * Holds one account folder as an id, a name and a parent id, with three shared constants for the
 * root, "all" and trash. toString gives the id as text, or "all" for any negative id, so
 * ALL_FOLDERS prints "all" and TRASH_FOLDER prints "999".
 */
package com.talmevex.api.model;

/**
 * This class represents one talmevex directory on the account.
 */
public class Folder {

    /**
     * These are single shared instances, so calling setName or setParentId on them changes them
     * for every holder, including each file that DownloadJob.setFile puts in ROOT_FOLDER.
     */
    public static final Folder ROOT_FOLDER = new Folder(0, "ROOT", -1);
    public static final Folder ALL_FOLDERS = new Folder(-1, "all", -1);
    public static final Folder TRASH_FOLDER = new Folder(999, "TRASH", 0);
    private int folderId;

    private String name;
    private int parentId;

    public Folder() {
    }

    public Folder(int folderId) {
        this.folderId = folderId;

    }

    public Folder(int id, String name, int parentId) {
        this.folderId = id;
        this.parentId = parentId;
        this.name = name;

    }

    public int getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public String toString() {
        if (folderId < 0) return "all";
        return folderId + "";
    }
}
