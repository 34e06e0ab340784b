/*
 * A singleton side panel that puts a toolbar of transfer buttons above a tree whose root stands
 * for all transfers and whose three children are the transfer classes supplied by
 * TransferSideBarTreeModel. Selecting a node filters the shared TransferTable: the root clears the
 * filter, and a child passes its Class object as the filter. At construction the instance
 * registers with the TransferController event sender. On event 100, once the application state
 * machine has passed STATE_RFS_INIT_COMPLETE, it moves the selection to the row for the event
 * parameter's type, and the selection listener then refilters the table.
 */
package com.talmevex.rsmanager.modules.transfer.sidebar;

import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.gui.toolbar.ButtonToolbar;
import com.talmevex.rsmanager.gui.toolbar.TreePanel;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.ModuleEvent;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadListener;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;
import com.talmevex.rsmanager.modules.transfer2.TransferModulePanel;
import com.talmevex.rsmanager.modules.transfer.actions.AddDownloadAction;
import com.talmevex.rsmanager.modules.transfer.actions.AddRemoteAction;
import com.talmevex.rsmanager.modules.transfer.actions.AddUploadAction;
import com.talmevex.rsmanager.modules.transfer.actions.StartStopAllAction;
import com.talmevex.rsmanager.modules.transfer.table.TransferDropHandler;
import com.talmevex.rsmanager.modules.transfer.table.TransferTable;

import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.Box;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.appwork.controlling.State;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

/**
 * This is the SideBar for the TransferModuleGUI
 * It shows the different transfertypes downloads,
 * uploads and remote uploads. By selecting one
 * of them - only the specific tasks are getting
 * shown at the TransferTable
 *
 */
public class TransferSideBar extends TreePanel implements RemoteUploadListener {
	
	private static final long serialVersionUID = -2436211790153580412L;	
	
	/**
	 * Created eagerly when the class loads, so the tree setup and the controller registration in
	 * the constructor run once, before any caller can obtain the instance.
	 */
	private static final TransferSideBar instance = new TransferSideBar();
	
	public static TransferSideBar getInstance() {
		return instance;
	}
	
	private TransferSideBar() {
		// The toolbar's MigLayout has five columns: the start/stop-all button, a growing column
		// filled by glue, and three add buttons, each fixed at 24x24 pixels.
		super(new ButtonToolbar(null) {
			private static final long serialVersionUID = 5344115617363339727L;
			
			@Override
			protected void buildLayout() {
				this.setLayout(new MigLayout("ins 1", "[shrink][fill,grow][shrink][shrink][shrink]", "[fill,grow]"));

				this.add(this.createButton(new StartStopAllAction()), "shrinkx,width 24!,height 24!");
				this.add(Box.createHorizontalGlue());
				this.add(this.createButton(new AddDownloadAction()), "shrinkx,width 24!,height 24!");
				this.add(this.createButton(new AddUploadAction()), "shrinkx,width 24!,height 24!");
				this.add(this.createButton(new AddRemoteAction()), "shrinkx,width 24!,height 24!");
			}
		}, new TransferSideBarTree());	
		
		// If the renderer throws IOException while loading its icons, the error is logged and the
		// tree keeps its default renderer.
		try {
			this.getTree().setCellRenderer(new TransferSideBarTreeRenderer());
		} catch (IOException ex) {
			Log.exception(ex);
		}
		this.getTree().setRootVisible(true);
		
		// One handler acts as the tree's transfer handler and also as an extra drop target
		// listener, so it receives drag-over events. On TooManyListenersException only the
		// transfer handler role stays in place.
		TransferDropHandler dropHandler = new TransferDropHandler();
		this.getTree().setTransferHandler(dropHandler);
		try {
			this.getTree().getDropTarget().addDropTargetListener(dropHandler);
		} catch (TooManyListenersException e) {
			Log.exception(e);
		}

        
		this.getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
                try {
                    // Expects the panel to sit two levels below a TransferModulePanel. If a parent
                    // is missing, the NullPointerException is swallowed below and the selection
                    // change leaves the table as it was.
                    TransferModulePanel modulePanel = (TransferModulePanel) TransferSideBar.this.getParent().getParent();
                    // Hovering a drag over rows changes the tree selection, so while the module
                    // panel is active and a drag is running, returning here keeps the table's
                    // filter unchanged.
                    if (modulePanel.isActive() && TransferDropHandler.isDragging()) {
                        // ignore selection changes while dragging over the tree
                        return;
                    }

                    getTree().expandPath(e.getPath());
                    // The root means "all", so the filter becomes null. Every other node is a
                    // Class object returned by the model's getChild, which makes the cast below
                    // hold for this model.
                    if (e.getPath().getLastPathComponent() == getTree().getModel().getRoot()) {
                        TransferTable.getInstance().getModel().clearSelection();
                        TransferTable.getInstance().getModel().setTransferFilter(null);
                    } else {
						@SuppressWarnings("unchecked")
						Class<? extends TransferTask> clazz = (Class<? extends TransferTask>) e.getPath().getLastPathComponent();
                        // Both branches clear the table selection before setting the new filter.
                        TransferTable.getInstance().getModel().clearSelection();
                        TransferTable.getInstance().getModel().setTransferFilter(clazz);
					}
                } catch (NullPointerException x) {
                    // ignore
                }

			}
		});
		// Row 0 is the visible root, so the selection listener above runs once now and starts the
		// table unfiltered.
		this.getTree().setSelectionRow(0);
		
		TransferController.getInstance().getEventSender().addListener(this);
	}

	@Override
	public void onEvent(ModuleEvent event) {
		switch(event.getEventID()) {
		case 100:
			// The rows assume a visible, expanded root with children in model order: 1 is
			// DownloadItem, 2 is UploadJob, 3 is RemoteUploadTask. Any other parameter type
			// selects row 3. EDTHelper performs each selection change on the Swing event thread.
			if(AppController.getInstance().getStateMachine().hasPassed(new State[]{AppController.STATE_RFS_INIT_COMPLETE})) {
				if(event.getParameter() instanceof UploadJob) 
					new EDTHelper<Object> () {
						public Object edtRun() {
							TransferSideBar.this.getTree().setSelectionRow(2);
							return null;
						}
					}.start();
				else if(event.getParameter() instanceof DownloadItem)
					new EDTHelper<Object> () {
						public Object edtRun() {
							TransferSideBar.this.getTree().setSelectionRow(1);			
							return null;
						}
					}.start();
				else
					new EDTHelper<Object> () {
						public Object edtRun() {
							TransferSideBar.this.getTree().setSelectionRow(3);	
							return null;
						}
					}.start();
			}
			break;
		default:
			break;
		}
	}	
	
}
