/*
 * Opens a context menu when a mouse button is released over the sidebar tree; the other mouse
 * callbacks do nothing. The node under the pointer chooses the menu. The root, or a point outside
 * any row, gives enable-all and disable-all over downloads, uploads and remote transfers. A class
 * node gives enable and disable for that type alone. Every action only enqueues a QueueAction on
 * ControlQueue, and that action calls TransferController.setTransferEnabled for each task in the
 * chosen list or lists when the queue runs it.
 */
package com.talmevex.rsmanager.modules.transfer.sidebar;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.transfer.ControlQueue;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

import org.appwork.utils.event.queue.QueueAction;

/**
 * This class provides some PopupMenus for the 
 * TransferTree in the SideBarTransfer
 *
 */
public class TransferTreeMouseListener implements MouseListener {
	
	/**
	 * The tree whose rows are hit-tested and on which the menus are shown.
	 */
	private TransferSideBarTree sideBarTree;
	
	public TransferTreeMouseListener(TransferSideBarTree sideBarTree) {
		this.sideBarTree = sideBarTree;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		JPopupMenu popup = null;
		// Opens on a platform popup trigger or on any right-button release, so a right-click also
		// works where the platform reports its trigger on press.
		if (event.isPopupTrigger() || event.getButton()==MouseEvent.BUTTON3) {
            // getRowForLocation gives -1 outside any row; getPathForRow then returns null and obj
            // stays null.
            final int row = this.sideBarTree.getRowForLocation(event.getX(), event.getY());
            
            Object obj = null;
            if (this.sideBarTree.getPathForRow(row)!=null) {
            	obj = this.sideBarTree.getPathForRow(row).getLastPathComponent();
            } 

            // Row 0 is the visible root, so a click there, or outside the rows, gives the global
            // menu.
            if (obj==null || row==-1 || row==0) {
                popup = this.createEnableDisableMenu(event);				
				popup.show(this.sideBarTree, event.getPoint().x, event.getPoint().y);
				return;
            } else if (obj == DownloadItem.class) {
				popup = new JPopupMenu();
				
				popup.add(new LocalizedAction(TranslationKeys.TRANSFERTREE_CONTEXT_ENABLEALL_DOWNLOADS.translate()) {
					private static final long serialVersionUID = -813608572104812251L;

					@Override
					public void actionPerformed (ActionEvent e) {
						// The loop is not run inside the click handler: it runs when ControlQueue
						// processes the enqueued action, and it enables every task returned by
						// getDownloads at that moment.
						ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
							protected Object run() {
								for (TransferTask tT : TransferController.getInstance().getDownloads())
									TransferController.getInstance().setTransferEnabled(tT, true);
								return null;
							}
						});
					}
				});
				
				popup.add(new LocalizedAction(TranslationKeys.TRANSFERTREE_CONTEXT_DISABLEALL_DOWNLOADS.translate()) {
					private static final long serialVersionUID = -43665363838511426L;

					@Override
					public void actionPerformed (ActionEvent e) {
						// Same pattern as the enable action, but every download is set to
						// disabled.
						ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
							protected Object run() {
								for (TransferTask tT : TransferController.getInstance().getDownloads())
									TransferController.getInstance().setTransferEnabled(tT, false);
								return null;
							}
						});
					}
				});
				
            } else if (obj == UploadJob.class) {
				popup = new JPopupMenu();

				popup.add(new LocalizedAction(TranslationKeys.TRANSFERTREE_CONTEXT_ENABLEALL_UPLOADS.translate()) {
					private static final long serialVersionUID = 5109864343705098044L;

					@Override
					public void actionPerformed (ActionEvent e) {
						// Uploads are taken from getUploadTransfers, and each one is enabled
						// inside the queued action.
						ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
							protected Object run() {
								for (TransferTask tT : TransferController.getInstance().getUploadTransfers())
									TransferController.getInstance().setTransferEnabled(tT, true);
								return null;
							}
						});
					}
				});
				
				popup.add(new LocalizedAction(TranslationKeys.TRANSFERTREE_CONTEXT_DISABLEALL_UPLOADS.translate()) {
					private static final long serialVersionUID = -7785600268951947315L;

					@Override
					public void actionPerformed (ActionEvent e) {
						// Disables each task from getUploadTransfers inside one queued action.
						ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
							protected Object run() {
								for (TransferTask tT : TransferController.getInstance().getUploadTransfers())
									TransferController.getInstance().setTransferEnabled(tT, false);
								return null;
							}
						});
					}
				});
            } else if (obj == RemoteUploadTask.class) {
				popup = new JPopupMenu();

				popup.add(new LocalizedAction(TranslationKeys.TRANSFERTREE_CONTEXT_ENABLEALL_REMOTES.translate()) {
					private static final long serialVersionUID = 3044583575239290824L;
					
					@Override
					public void actionPerformed (ActionEvent e) {
						// Remote transfers come from getRemoteTransfers and are enabled inside the
						// queued action.
						ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
							protected Object run() {
								for (TransferTask tT : TransferController.getInstance().getRemoteTransfers())
									TransferController.getInstance().setTransferEnabled(tT, true);
								return null;
							}
						});
					}
				});
				
				popup.add(new LocalizedAction(TranslationKeys.TRANSFERTREE_CONTEXT_DISABLEALL_REMOTES.translate()) {
					private static final long serialVersionUID = 5340457939758991424L;

					@Override
					public void actionPerformed (ActionEvent e) {
						// Disables each remote transfer inside one queued action.
						ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
							protected Object run() {
								for (TransferTask tT : TransferController.getInstance().getRemoteTransfers())
									TransferController.getInstance().setTransferEnabled(tT, false);
								return null;
							}
						});
					}
				});
            } 
            // Shown at the click point, in the tree's own coordinates.
            popup.show(this.sideBarTree, event.getPoint().x, event.getPoint().y);
        }
		
	}	
	
	/**
	 * Builds the menu for the root node and for empty space. Unlike the type menus, which pass
	 * already translated text, it passes TranslationKeys constants to LocalizedAction.
	 */
	private JPopupMenu createEnableDisableMenu(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();

		popup.add(new LocalizedAction(TranslationKeys.ENABLEALLACTION) {
			private static final long serialVersionUID = 6797839264479012907L;

			@Override
			public void actionPerformed (ActionEvent e) {
				// A single queue entry walks downloads, then uploads, then remote transfers, and
				// enables each task.
				ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
					protected Object run() {
						for (TransferTask tT : TransferController.getInstance().getDownloads())
							TransferController.getInstance().setTransferEnabled(tT, true);
						for (TransferTask tT : TransferController.getInstance().getUploadTransfers())
							TransferController.getInstance().setTransferEnabled(tT, true);
						for (TransferTask tT : TransferController.getInstance().getRemoteTransfers())
							TransferController.getInstance().setTransferEnabled(tT, true);
						return null;
					}
				});
			}
		});
		
		popup.add(new LocalizedAction(TranslationKeys.DISABLEALLACTION) {
			private static final long serialVersionUID = -4070639150305305175L;

			@Override
			public void actionPerformed (ActionEvent e) {
				// The disable counterpart: same single queue entry and same order, with false.
				ControlQueue.getInstance().enqueue(new QueueAction<Object, RuntimeException>() {
					protected Object run() {
						for (TransferTask tT : TransferController.getInstance().getDownloads())
							TransferController.getInstance().setTransferEnabled(tT, false);
						for (TransferTask tT : TransferController.getInstance().getUploadTransfers())
							TransferController.getInstance().setTransferEnabled(tT, false);
						for (TransferTask tT : TransferController.getInstance().getRemoteTransfers())
							TransferController.getInstance().setTransferEnabled(tT, false);
						return null;
					}
				});
			}
		});
		
		return popup;
	}
}
