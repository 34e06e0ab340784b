/*
 * Combo box that returns the item selected before the current one; its model must be a
 * ListItemComboBoxModel, or the cast fails.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import javax.swing.JComboBox;

public class HistoryComboBox extends JComboBox {
	private static final long	serialVersionUID	= -2527298347645111543L;

	public Object getPreviousItem() {
		return ((ListItemComboBoxModel) this.dataModel).getPreviousItem();
	}

}
