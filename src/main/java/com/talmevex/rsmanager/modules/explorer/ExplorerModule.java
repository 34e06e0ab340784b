/*
 * Supplies the explorer tab: each getComponent call builds a new GUI ExplorerModule page and
 * reports a fixed priority of 10.
 */
package com.talmevex.rsmanager.modules.explorer;

import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.gui.toolbar.TabPage;

public class ExplorerModule extends PrioritizedItem{

	@Override
	public TabPage getComponent() {
		return new com.talmevex.rsmanager.modules.explorer.gui.ExplorerModule();
	}

	@Override
	public int getPriority() {
		return 10;
	}

}
