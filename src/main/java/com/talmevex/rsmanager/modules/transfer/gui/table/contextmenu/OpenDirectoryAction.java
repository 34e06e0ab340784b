/*
 * Context-menu action that asks the operating system to open the folder holding the local file of
 * one selected upload or download. It is enabled only if opening files is supported and the
 * selection is exactly one UploadJob or DownloadItem. The work runs on the control queue.
 */
package com.talmevex.rsmanager.modules.transfer.gui.table.contextmenu;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.os.CrossSystem;

public class OpenDirectoryAction extends AbstractAction {
	private static final long serialVersionUid = -8215049431190236026L;

	/**
	 * The selection list passed in; only the reference is stored.
	 */
	private ArrayList<TransferTask> items;

	public OpenDirectoryAction(ArrayList<TransferTask> objs) {
		super(TranslationKeys.OPENDIRECTORYACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_OPENDIRECTORYACTION.s());
		items = objs;
	}

	@Override
	public boolean isEnabled() {
		if (!CrossSystem.isOpenFileSupported()) {
			return false;
		}
		if (items == null || items.size() != 1) {
			return false;
		}
		if (items.get(0) instanceof UploadJob) {
			return true;
		} else if (items.get(0) instanceof DownloadItem) {
			return true;
		} else {
			return false;
		}

	}

	public void actionPerformed(ActionEvent e) {

		ControlQueue.getInstance().add(new QueueAction<Object,RuntimeException>()  {
			@Override
			protected Object run() {

				// The enabled test is repeated when the queued action runs, which also ensures
				// that items.get(0) below exists and is one of the two cast types.
				if (!isEnabled()) {
					return null;
				}

				if (items.get(0) instanceof UploadJob) {
					CrossSystem.openFile(((UploadJob) items.get(0)).getFile().getParentFile());
				} else if (items.get(0) instanceof DownloadItem) {
					CrossSystem.openFile(((DownloadItem) items.get(0)).getLocalFile().getParentFile());
				}
				return null;
			}
		});
	}

}
