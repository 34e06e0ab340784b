/*
 * Menu action from the folder chooser's popup that asks for a name and queues the creation of a
 * subfolder under the given parent on RfsQueue; the queued task then refreshes the chooser's tree.
 */
package com.talmevex.rsmanager.gui.folder;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsFolderException;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.filesystem.RfsQueueAction;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.appwork.utils.swing.dialog.Dialog;

public class NewFolderAction extends AbstractAction {

	private static final long   serialVersionUID = -6281084859917553651L;
	private FolderChooserDialog.FolderTree   folderTree;
	private RfsFolder parentFolder;

	public NewFolderAction(FolderChooserDialog.FolderTree caller, RfsFolder parent) {
		super(TranslationKeys.NEWFOLDERACTION_NEWFOLDERACTION.translate());
		this.folderTree = caller;
		this.parentFolder = parent;
	}

	@Override
	public boolean isEnabled() {
		// Disabled when the parent lies in its owner's trash, and also when the explorer table's
		// current directory is null or in the trash, so the explorer's state matters even though
		// the parent comes from the chooser.
		final RfsFolder dir = ExplorerTable.getInstance().getModel().getCurrentDirectory();
		if ((this.parentFolder != null) && (this.parentFolder.getOwner().isFolderInTrash(this.parentFolder))) { return false; }
		if ((dir == null) || (dir.getOwner().isFolderInTrash(dir))) { return false; }
		return true;

	}

	public void actionPerformed(ActionEvent e) {

		final String name = Dialog.getInstance().showInputDialog(0, TranslationKeys.NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME_TITLE.translate(), TranslationKeys.NEWFOLDERACTION_ACTIONPERFORMED_FOLDERNAME.translate());
		// A cancelled or empty input queues nothing.
		if ((name == null) || (name.length() == 0)) { return; }

		final RfsQueueAction<Object, RfsFolderException> item = new  RfsQueueAction<Object, RfsFolderException>() {
			// The refresh runs only after createSubFolder returns; if that throws
			// RfsFolderException the tree is not refreshed.
			protected Object run() throws RfsFolderException {
				NewFolderAction.this.parentFolder.createSubFolder(name);
				NewFolderAction.this.folderTree.refreshSelection();
				return null;
			}
		};
		try {
			RfsQueue.getInstance().add(item);
		} catch (final RfsFolderException ex) {
		}
	}

}
