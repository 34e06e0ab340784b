/*
 * Registers the transfer tab as a prioritized item with priority 2; each getComponent call builds
 * a new TransferModulePanel.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.modules.transfer2.TransferModulePanel;

public class RemoteUploadModule extends PrioritizedItem {

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public TabPage getComponent() {
        return new TransferModulePanel();
    }
}
