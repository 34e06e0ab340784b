/*
 * Registers the mailer tab: every getComponent call builds a new MailerModule, and the fixed
 * priority 13 places it among prioritized items.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.gui.toolbar.TabPage;

public class AttachmentModule extends PrioritizedItem {

    @Override
    public TabPage getComponent() {
        return new MailerModule();
    }

    @Override
    public int getPriority() {
        return 13;
    }

}
