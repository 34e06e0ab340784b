/*
 * Context-menu action that opens the local file of one selected upload or download with the
 * operating system, queued on the control queue. The selection must be exactly one item, and file
 * opening must be supported.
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

public class OpenFileAction extends AbstractAction {
	private static final long serialVersionUid = -5259730328718201193L;

	private ArrayList<TransferTask> items;

	public OpenFileAction(ArrayList<TransferTask> objs) {
		super(TranslationKeys.OPENFILEACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_OPENFILEACTION.s());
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
			// A download can be opened only after it has passed the success state; an upload needs
			// no state check.
			if (!(((DownloadItem) items.get(0)).getStateMachine().hasPassed(TransferTask.successState))) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public void actionPerformed(ActionEvent e) {
		ControlQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {
			protected Object run() {
				// Rechecked at run time, so the get(0) call and the casts below apply only to a
				// single accepted item.
				if (!isEnabled()) {
					return null;
				}

				if (items.get(0) instanceof UploadJob) {
					CrossSystem.openFile(((UploadJob) items.get(0)).getFile());
				} else if (items.get(0) instanceof DownloadItem) {
					CrossSystem.openFile(((DownloadItem) items.get(0)).getLocalFile());
				}
				return null;
			}
		});
	}
}
