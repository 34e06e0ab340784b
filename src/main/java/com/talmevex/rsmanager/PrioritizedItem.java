/*
 * Base for items that sort by descending priority and carry an active flag and a TabPage. For
 * priorities 5 and 2, compareTo returns -1 for the 5 item, so it sorts first.
 */
package com.talmevex.rsmanager;

import com.talmevex.rsmanager.gui.toolbar.TabPage;

public abstract class PrioritizedItem implements Comparable<PrioritizedItem> {
    protected boolean active = true;

    public boolean getActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public abstract int getPriority();

    public abstract TabPage getComponent();

    @Override
    public int compareTo(final PrioritizedItem o) {
        return getPriority() < o.getPriority() ? 1 : -1;
    }

}
