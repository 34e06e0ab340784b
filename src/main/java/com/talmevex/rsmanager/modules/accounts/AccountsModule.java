/*
 * Adds the account page as a prioritized item with priority 1; each getComponent call builds a new
 * AccountModulePanel.
 */
package com.talmevex.rsmanager.modules.accounts;

import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.modules.accountdialogs.AccountModulePanel;

public class AccountsModule extends PrioritizedItem { 
	
	@Override
	public TabPage getComponent() {
		return new AccountModulePanel();
	}

	@Override
	public int getPriority() {
		return 1;
	}

}
