/*
 * Read-only combo model over a ServerRegion array that also remembers the selection before the
 * current one, which HistoryComboBox exposes. Listener registration is ignored, so attached views
 * get no change events from it.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

import com.talmevex.api.model.ServerRegion;

public class ListItemComboBoxModel implements ComboBoxModel {
	protected ServerRegion[]	items;
	private Object				selectedItem;
	private Object				previousItem;

	public ListItemComboBoxModel(final ServerRegion[] items) {
		// The array is kept by reference and its length is read on every getSize call.
		this.items = items;

	}

	public Object getSelectedItem() {
		return this.selectedItem;
	}

	public void setSelectedItem(final Object anItem) {
		// This runs on every call, even for the same item, so selecting one item twice makes the
		// previous and current items equal.
		this.previousItem = this.selectedItem;
		this.selectedItem = anItem;

	}

	public Object getPreviousItem() {
		return this.previousItem;
	}

	public void addListDataListener(final ListDataListener l) {
	}

	public Object getElementAt(final int index) {
		return this.items[index];
	}

	public int getSize() {
		return this.items.length;
	}

	public void removeListDataListener(final ListDataListener l) {
	}

}
