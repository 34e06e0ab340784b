/*
 * Base of each node in the local file tree, holding an id, a display name, a parent folder and a
 * cached owning RootFolder. setParent refuses to form a cycle, getPath joins names along the
 * parent chain, and notifyChange reports a change to the owner's event bus as event 2.
 */
package com.talmevex.filesystem;

import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;

public abstract class TreeNode {
	private int id;
	private String name;
	private RfsFolder parent;
	protected RootFolder owner;

	protected TreeNode(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

	public abstract void load(boolean forceAPICall) throws ApiException;

	public void notifyChange() {
		final RootFolder root = this.getOwner();

		if (root != null) {
			root.getEventBus().fireEvent(new Event(this, 2));
		}
	}

	public RootFolder getOwner() {
		// The owner is cached on first success; a node without parent returns null and caches
		// nothing, and the cached value stays even if setParent later moves the node.
		if (this.owner != null) {
			return this.owner;
		} else if (this instanceof RootFolder) {
			this.owner = (RootFolder) this;
		} else {
			if (this.getParent() == null) {
				return null;
			}
			this.owner = this.getParent().getOwner();
		}
		return this.owner;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public RfsFolder getParent() {
		return this.parent;
	}

	public abstract void moveTo(RfsFolder parent) throws ApiFormatException, ApiRequestException, ApiWarningException, ApiIOException, ApiException;

	public void setId(final int id) {
		this.id = id;
	}

	protected void setName(final String name) {
		this.name = name;
	}

	protected void setParent(final RfsFolder parent) {
		// Walks up from the new parent and throws on meeting this node, so a folder cannot move
		// into itself or below itself; null detaches.
		RfsFolder check = parent;
		while (check != null) {
			if (check == this) {
				throw new RuntimeException("self parent. tried to 'move' " + this.getId() + "(" + this.getName() + ")" + " in folder " + parent + "(" + parent.getPath() + ")");
			}
			check = check.getParent();
		}
		this.parent = parent;
	}

	public String getPath() {
		return (this.getParent() == null) ? "/" : this.getParent().getPath() + this.getName();
	}
}
