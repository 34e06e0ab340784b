package com.talmevex.filesystem;

import com.talmevex.api.model.FileInfo;

/**
 * Local placeholder for a file that is not on the server yet. It takes part in local moves but
 * not in API calls, and is discarded instead of unlinked on delete.
 */
public class RfsPendingFile extends RfsFile {

    public RfsPendingFile(final FileInfo fileInfo) {
        super(fileInfo);
    }

    public void discard() {
        final RfsFolder par = this.getParent();
        RfsFolder.pendingFiles.remove(this);
        if (par == null) { return; }
        par.getFiles().remove(this);
        par.getChildren().remove(this);
        final RootFolder root = this.getOwner();
        this.setParent(null);
        if (root != null) {
            root.getAllNodes().remove(this);
            root.getEventBus().fireEvent(new Event(this, 0));
        }
    }

}
