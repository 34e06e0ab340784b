/*
 * Presents an RfsFolder hierarchy to Swing as a TreeModel by building a separate snapshot of
 * TreeModelNode objects. initialize runs buildNode on the RfsQueue, which walks the folders depth
 * first, keeps the files and subfolders that pass shouldShowFile and shouldShowFolder, and records
 * each node in nodesByFolder. Every query looks its parent object up in that map and numbers the
 * children as files first, then subfolders. The listener methods are empty and the snapshot is
 * built only once, so later changes to the folders do not reach the view.
 */
package com.talmevex.filesystem;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FolderTreeModel implements TreeModel {
	/**
	 * Snapshot of one folder: the folder itself plus the filtered files and child nodes collected
	 * by buildNode.
	 */
	static class TreeModelNode {
		protected RfsFolder folder;
		protected final ArrayList<RfsFile> files = new ArrayList<RfsFile>();
		protected final ArrayList<TreeModelNode> subNodes = new ArrayList<TreeModelNode>();
	}

	/**
	 * Filled only by buildNode; the keys are the RfsFolder objects the tree hands out as node
	 * values, so before initialize every lookup misses.
	 */
	protected HashMap<RfsFolder, TreeModelNode> nodesByFolder = new HashMap<RfsFolder, TreeModelNode>();
	private TreeModelNode rootNode = new TreeModelNode();
	boolean initialized = false;
	private final RfsFolder root;

	public FolderTreeModel(final RfsFolder root) {
		this.root = root;
		this.rootNode.folder = root;

	}

	public FolderTreeModel(final RfsFolder root, final boolean init) {
		this(root);
		if (init) {
			this.initialize();
		}
	}

	/**
	 * Hook for filtering; returning false drops the folder together with its whole subtree from
	 * the snapshot.
	 */
	public boolean shouldShowFolder(final RfsFolder dir) {
		return true;
	}

	public boolean shouldShowFile(final RfsFile file) {
		return true;
	}

	@Override
	public void addTreeModelListener(final TreeModelListener l) {
	}

	@Override
	public Object getChild(final Object parent, int index) {
		if (parent == null) {
			return null;
		}
		final TreeModelNode tmp = this.nodesByFolder.get(parent);
		if (tmp == null) {
			return null;
		}

		// With 2 files and 3 subfolders, index 1 yields the second file and index 3 yields the
		// folder of subNodes[1].
		if (tmp.files.size() > 0 && index < tmp.files.size()) {
			return tmp.files.get(index);
		} else if (tmp.subNodes.size() > 0) {
			index -= tmp.files.size();
			return tmp.subNodes.get(index).folder;
		}

		return null;
	}

	@Override
	public int getChildCount(final Object parent) {
		if (parent == null) {
			return 0;
		}
		final TreeModelNode tmp = this.nodesByFolder.get(parent);
		if (tmp == null) {
			return -1;
		}
		return tmp.files.size() + tmp.subNodes.size();
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		final TreeModelNode tmp = this.nodesByFolder.get(parent);
		if (tmp == null) {
			return -1;
		}
		if (tmp.files.contains(child)) {
			return tmp.files.indexOf(child);
		}
		if (this.nodesByFolder.containsKey(child)) {
			return tmp.files.size() + tmp.subNodes.indexOf(this.nodesByFolder.get(child));
		}
		return -1;
	}

	@Override
	public Object getRoot() {
		return this.rootNode.folder;
	}

	public synchronized FolderTreeModel initialize() {
		if (this.initialized) {
			return this;
		}
		RfsQueue.getInstance().addWait(new RfsQueueAction<Object, RuntimeException>() {

			@Override
			protected Object run() {

				// The tree is built into a fresh node and assigned at the end; getRoot returns the
				// same root folder before and after, as both nodes hold root.
				final TreeModelNode newroot = new TreeModelNode();
				FolderTreeModel.this.buildNode(newroot, FolderTreeModel.this.root);
				FolderTreeModel.this.rootNode = newroot;
				return null;
			}

		});
		this.initialized = true;
		return this;
	}

	@Override
	public boolean isLeaf(final Object node) {

		final TreeModelNode cache = this.nodesByFolder.get(node);
		if (node == null || cache == null) {
			return true;
		}

		if (cache.files.size() + cache.subNodes.size() == 0) {

			return true;
		}
		return false;
	}

	@Override
	public void removeTreeModelListener(final TreeModelListener l) {
	}

	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {
	}

	private void buildNode(final TreeModelNode node, final RfsFolder dir) {
		node.folder = dir;

		// work on copies of the folder's lists

		ArrayList<RfsFile> files = new ArrayList<RfsFile>();
		files.addAll(dir.files);
		for (final RfsFile file : files) {
			if (this.shouldShowFile(file)) {
				node.files.add(file);
			}
		}

		ArrayList<RfsFolder> dirs = new ArrayList<RfsFolder>();
		dirs.addAll(dir.subFolders);
		for (final RfsFolder tmp : dirs) {
			if (!this.shouldShowFolder(tmp)) {
				continue;
			}
			final TreeModelNode newnode = new TreeModelNode();
			this.buildNode(newnode, tmp);
			node.subNodes.add(newnode);
		}
		// The node is registered after its children, so a folder is findable only once its whole
		// subtree is built.
		this.nodesByFolder.put(dir, node);
	}
}
