/*
 * Shows a dialog in which the user picks nodes from a tree of the explorer's folders, hiding trash
 * folders and showing files only when built with FILES_AND_FOLDERS. layoutDialogContent builds the
 * inner FolderTree and adds a right-click menu for folders. It also adds a selection listener that
 * keeps selectedNodes and the bottom path label in step with the tree, then preselects the folder
 * chosen in the sidebar. createReturnValue and the getters hand selectedNodes back only when the
 * return mask passes the 0x22 test. NewFolderAction calls refreshSelection on the inner tree,
 * which swaps in a fresh model and puts the selection back.
 */
package com.talmevex.rsmanager.gui.folder;

import com.talmevex.filesystem.FolderTreeModel;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.gui.toolbar.SelectionTree;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ResyncAction;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBarTreeCellRenderer;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.TreeModelStateSaver;
import org.appwork.utils.swing.dialog.AbstractDialog;

public class FolderChooserDialog extends AbstractDialog<ArrayList<TreeNode>> {
	class FolderTree extends SelectionTree {

		private static final long serialVersionUID2 = -4160545643062787892L;
		private final TreeModelStateSaver stateSaver;
		{
			// Replaces restore so that the paths selected at restore time are kept: it restores
			// the saved state from the new root, then reselects those paths, or row 0 when the
			// saver reports none.
			this.stateSaver = new TreeModelStateSaver(this) {

				@Override
				public void restore() {
					TreePath[] pathes = getSelectedPathes();
					if (pathes == null) {
						this.restoreState(tree.getModel().getRoot(), new ArrayList<String>());
						tree.setSelectionRow(0);
					} else {
						this.restoreState(tree.getModel().getRoot(), new ArrayList<String>());
						tree.getSelectionModel().setSelectionPaths(pathes);
					}
				}

			};
		}

		/**
		 * Any type other than FILES_AND_FOLDERS hides files, and trash folders are hidden either
		 * way; the root is expanded and row 0 selected before the dialog has added its selection
		 * listener.
		 */
		private FolderTree(final int type) {
			super(new FolderTreeModel(ExplorerController.getInstance(), true) {

				@Override
				public boolean shouldShowFolder(RfsFolder dir) {
					if (dir instanceof RfsTrashFolder) {
						return false;
					} else {
						return true;
					}
				}

				@Override
				public boolean shouldShowFile(RfsFile file) {
					if (type == FolderChooserDialog.FILES_AND_FOLDERS) {
						return true;
					} else {
						return false;
					}
				}

			});
			TreePath rootPath = new TreePath(this.getModel().getRoot());
			this.expandPath(rootPath);
			this.setSelectionRow(0);
		}

		/**
		 * The state is saved before setModel drops the old model and restored against the new one;
		 * the new model filters like the constructor's, reading the filesAndFolders field that
		 * layoutDialogContent also passed as the type, so both give the same result.
		 */
		public void refreshSelection() {
			this.stateSaver.save();
			this.setModel(new FolderTreeModel(ExplorerController.getInstance(), true) {

				@Override
				public boolean shouldShowFolder(RfsFolder dir) {
					if (dir instanceof RfsTrashFolder) {
						return false;
					} else {
						return true;
					}
				}

				@Override
				public boolean shouldShowFile(RfsFile file) {

					if (FolderChooserDialog.this.filesAndFolders == FolderChooserDialog.FILES_AND_FOLDERS) {
						return true;
					} else {
						return false;
					}
				}

			});
			this.stateSaver.restore();
		}
	}

	public static final int                   FILES_AND_FOLDERS = 1;
	public static final int                   FOLDERS_ONLY      = 0;
	private static final long                 serialVersionUID  = -5597029079792538600L;

	private JLabel                            selectionLabel;
	protected ArrayList<TreeNode>               selectedNodes;
	/**
	 * Applied to the tree's selection model in layoutDialogContent, replacing the single selection
	 * that SelectionTree sets by default.
	 */
	private final int                         selectionMode;
	private FolderTree                        tree;
	private final int                         filesAndFolders;

	public FolderChooserDialog() {
		this(TranslationKeys.BROWSERFOLDERDIALOG_TITLE.translate());
	}

	public FolderChooserDialog(String title) {
		this(title, FolderChooserDialog.FOLDERS_ONLY, TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	public FolderChooserDialog(String title, int filesAndFolders, int selectionMode) {
		super(0, title, null, null, null);
		this.filesAndFolders = filesAndFolders;
		this.selectionMode = selectionMode;

	}

	@Override
	protected ArrayList<TreeNode> createReturnValue() {
		return this.getSelectedNodes();
	}

	@Override
	public void dispose() {
		// selectedNodes is not cleared, so the getters still answer after the dialog closes.
		this.tree = null;
		super.dispose();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(500, 350);

	}

	/**
	 * Returns the first selected node only when it is a folder: a selection of [file, folder]
	 * gives null, as do an empty selection and a return mask with no bit in common with 0x22.
	 */
	public RfsFolder getSelectedDirectory() {
		if ((this.getReturnmask() & 0x22) == 0) { return null; }
		if (this.selectedNodes == null || this.selectedNodes.size() == 0 || !(this.selectedNodes.get(0) instanceof RfsFolder)) { return null; }
		return (RfsFolder) this.selectedNodes.get(0);
	}

	public ArrayList<TreeNode> getSelectedNodes() {
		if ((this.getReturnmask() & 0x22) == 0) { return null; }
		return this.selectedNodes;
	}

	/**
	 * Depth-first search for a node equal to target, trying children in model order and extending
	 * the path one level per call (root, root/A, root/A/B); returns the first match or null.
	 */
	private TreePath findPath(final TreePath parentPath, final Object target) {
		final Object parent = parentPath.getLastPathComponent();
		if (target.equals(parent)) { return parentPath; }
		final TreeModel model = this.tree.getModel();
		for (int i = 0; i < model.getChildCount(parent); i++) {
			final TreePath found = this.findPath(parentPath.pathByAddingChild(model.getChild(parent, i)), target);
			if (found != null) { return found; }
		}
		return null;
	}

	@Override
	public JComponent layoutDialogContent() {
		final JPanel cp = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill][shrink]"));

		this.tree = new FolderTree(this.filesAndFolders);

		this.tree.getSelectionModel().setSelectionMode(this.selectionMode);
		cp.add(new JScrollPane(this.tree), "height 40:250:n");

		cp.add(this.selectionLabel = new JLabel(""), "dock south");
		this.tree.setRootVisible(false);
		// If the renderer cannot be built, the IOException is logged and the tree keeps its
		// default renderer.
		try {
			this.tree.setCellRenderer(new SideBarTreeCellRenderer());
		} catch (final IOException e) {
			Log.exception(e);
		}
		this.tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				JPopupMenu popup = null;
				// Only a folder row gets a menu; off any row getRowForLocation gives -1,
				// getPathForRow then gives null and nothing is shown.
				if (e.isPopupTrigger() || (e.getButton() == MouseEvent.BUTTON3)) {
					final int row = FolderChooserDialog.this.tree.getRowForLocation(e.getX(), e.getY());
					Object obj = null;
					if (FolderChooserDialog.this.tree.getPathForRow(row) != null) {
						obj = FolderChooserDialog.this.tree.getPathForRow(row).getLastPathComponent();
					}
					if (obj instanceof RfsFolder) {

						popup = new JPopupMenu();
						final ArrayList<Object> objs = new ArrayList<Object>();
						objs.add(obj);
						final RfsFolder dir = (RfsFolder) obj;
						// The owner's trash folder gets only the resync entry; other folders also
						// offer a new subfolder.
						if (dir != dir.getOwner().getTrashFolder()) {
							popup.add(new JMenuItem(new NewFolderAction(FolderChooserDialog.this.tree, dir)));
							popup.addSeparator();
						}

						popup.add(new JMenuItem(new ResyncAction()));
						popup.show(FolderChooserDialog.this.tree, e.getPoint().x, e.getPoint().y);
					}

				}
			}
		});
		this.tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// selectedNodes follows getSelectionPaths order and the label shows the last
				// node's path; an empty selection nulls both, so the getters then return null.
				final TreePath[] pathes = FolderChooserDialog.this.tree.getSelectionPaths();
				if ((pathes == null) || (pathes.length == 0)) {
					FolderChooserDialog.this.selectionLabel.setText(null);
					FolderChooserDialog.this.selectedNodes = null;
					return;
				}

				FolderChooserDialog.this.selectedNodes = new ArrayList<TreeNode>(pathes.length);
				for (final TreePath path : pathes) {

					FolderChooserDialog.this.selectedNodes.add((TreeNode) path.getLastPathComponent());
				}
				FolderChooserDialog.this.selectionLabel.setText(FolderChooserDialog.this.selectedNodes.get(pathes.length - 1).getPath());
			}
		});
		// The tree selected row 0 before the listener was added: select it again so the listener sees it.
		this.tree.clearSelection();
		this.tree.setSelectionRow(0);
		// Preselects the first folder selected in the explorer. The TreePath runs from the model
		// root down to that node.
		final RfsFolder folder = SideBar.getInstance().getSelectedNode();

		// A sidebar folder not found in this model, such as a hidden trash folder, leaves the row
		// 0 selection in place.
		if (folder != null) {
			final TreePath folderPath = this.findPath(new TreePath(this.tree.getModel().getRoot()), folder);
			if (folderPath != null) {
				this.tree.setSelectionPath(folderPath);
			}
		}
		return cp;
	}

}
