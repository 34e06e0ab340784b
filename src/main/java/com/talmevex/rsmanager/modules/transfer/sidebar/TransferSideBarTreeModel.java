/*
 * A fixed, flat TreeModel: an opaque root object with exactly three children, the Class objects
 * for DownloadItem, UploadJob and RemoteUploadTask, in that order. The children never change.
 * Controller events 100 and 200 restart a one-shot timer, and when it fires the model sends
 * treeStructureChanged for the root to every listener, so rows are laid out and repainted again.
 * The sidebar tree's state is saved before that notification and restored after it.
 */
package com.talmevex.rsmanager.modules.transfer.sidebar;

import com.talmevex.rsmanager.modules.transfer.ModuleEvent;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadListener;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.TreeModelStateSaver;

/**
 * This is the userdefined TreeModel for the TransferSideBarTree
 *
 */
public class TransferSideBarTreeModel implements TreeModel {
	protected EventListenerList listenerList;
	private ArrayList<Class<? extends TransferTask>> transferClasses;
	/**
	 * A bare Object with no content; the renderer and the sidebar recognise it only by reference
	 * comparison with getRoot().
	 */
	private final Object rootNode = new Object();	
	private Timer refreshTimer = null;	
	
	public TransferSideBarTreeModel() {
		this.listenerList = new EventListenerList();
		this.transferClasses = new ArrayList<Class<? extends TransferTask>>();
		this.transferClasses.add(DownloadItem.class);
		this.transferClasses.add(UploadJob.class);
		this.transferClasses.add(RemoteUploadTask.class);
		
		// The timer coalesces bursts of events. Each event restarts it with the 50 ms initial
		// delay, and it fires only once. Example: events at 0, 30 and 60 ms give a single reload
		// at about 110 ms. javax.swing.Timer runs reloadTree on the event thread.
		refreshTimer = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				reloadTree();
			}
		});
		refreshTimer.setInitialDelay(50);
		refreshTimer.setRepeats(false);
		
        TransferController.getInstance().getEventSender().addListener(new RemoteUploadListener() {
			
			@Override
			public void onEvent(ModuleEvent event) {
				switch(event.getEventID()) {
				case 100:				
				case 200:
					refreshTimer.restart();
					break;					
				default:
					break;
				}
			}
		});
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		listenerList.add(TreeModelListener.class, listener);
	}

	@Override
	public Object getChild(Object parent, int index) {
		try {
			// Only the root has children. An index outside 0..2 throws IndexOutOfBoundsException,
			// which is logged, and null is returned.
			if(parent != this.getRoot())
				return null;		
			return transferClasses.get(index);
		}
		catch (Exception e) {
			Log.exception(e);
			return null;
		}
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent==this.getRoot()){
            return transferClasses.size();

        }
		return 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
        if (parent==this.getRoot()){
            // indexOf compares with equals, which is identity for Class objects; a non-child gives
            // -1.
            return transferClasses.indexOf(child);
		}
		return -1;
	}

	@Override
	public Object getRoot() {
		return rootNode;
	}

	@Override
	public boolean isLeaf(Object node) {
		// A node is a leaf when it has no children, so every class node is a leaf and the root,
		// with three children, is not.
		if(this.getChildCount(node) == 0)
			return true;
		return false;
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// we dont use the default value changed in a tree
	}
	
	private void reloadTree() {
		// Works on the singleton sidebar's tree, so it presumes that tree is the one displaying
		// this model.
		TreeModelStateSaver saver = new TreeModelStateSaver(TransferSideBar.getInstance().getTree());
		saver.save();	
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent e = new TreeModelEvent(this, new TreePath(this.getRoot()));
		// The listener array holds (class, listener) pairs, so the loop steps back two at a time,
		// last pair first, and notifies only TreeModelListener entries.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
			}
		}			
		// A structure change makes JTree drop expansion and selection below the root, so the saved
		// state is applied again afterwards.
		saver.restore();
	}	
}
