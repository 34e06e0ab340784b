/*
 * List model whose refresh sends one contents-changed event for every row, so items that changed
 * in place are redrawn.
 */
package com.talmevex.rsmanager.modules.mailer.gui;

import javax.swing.DefaultListModel;

public class RefreshableListModel extends DefaultListModel {

    private static final long serialVersionUID = 3647042907563601973L;

    public void refresh() {

        this.fireContentsChanged(this, 0, this.getSize());
    }

}
