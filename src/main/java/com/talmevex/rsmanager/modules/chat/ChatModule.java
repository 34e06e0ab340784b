package com.talmevex.rsmanager.modules.chat;

import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.modules.contacts.ui.RapidContactGui;

/**
 * 
 * This class is a MainModule and loads the whole chat module
 * 
 */
public class ChatModule extends PrioritizedItem {

    /**
     * lazy loads the contact ui component
     */
    @Override
    public TabPage getComponent() {
        // Every call builds a new RapidContactGui.
        return new RapidContactGui();
    }

    @Override
    public int getPriority() {
        // This is the priority of this module among the PrioritizedItem modules.
        return 1;
    }

}
