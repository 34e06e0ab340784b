/*
 * Trash folder variant of RfsFolder whose purge, moveTo, rename and notifyChange do nothing, and
 * whose load ignores a trash request while load(false) logs and runs the RfsFolder load.
 * pruneEmptyParents instead queues a walk that prunes every subfolder first and then passes this
 * folder's own files to RfsFile.purgeFiles, which moves them to matching paths below the account
 * root.
 */
package com.talmevex.filesystem;

import java.util.ArrayList;

import com.talmevex.exceptions.ApiException;
import com.talmevex.api.model.Folder;
import com.talmevex.rsmanager.localization.TranslationKeys;

import org.appwork.utils.logging.Log;

public class RfsTrashFolder extends RfsFolder {

    protected RfsTrashFolder(Folder folder) {
        super(folder);
    }

    @Override
    public void load(boolean toTrash) throws RfsFolderException {
        if (toTrash) { return; }
        Log.L.info(TranslationKeys.RFSTRASH_EMPTY_TRASH.s() + getPath());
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
    public void pruneEmptyParents() throws RfsFolderException {
        try {
            RfsQueue.getInstance().add(new RfsQueueAction<Object, ApiException>() {

                @Override
                protected Object run() throws ApiException {
                    // Subfolders and files are copied first, so changes to this folder's lists
                    // during the walk don't affect the loops.
                    ArrayList<RfsFolder> dirs = new ArrayList<RfsFolder>();
                    dirs.addAll(getSubFolders());

                    for (RfsFolder dir : dirs) {
                        dir.pruneEmptyParents();
                    }

                    ArrayList<RfsFile> files = new ArrayList<RfsFile>();
                    files.addAll(getFiles());

                    RfsFile.purgeFiles(files);
                    return null;
                }

            });

        } catch (Throwable e) {
            throw new RfsFolderException(e.getLocalizedMessage(), e);
        }

    }

    @Override
    public void notifyChange() {
    }

}
