package com.talmevex.rsmanager.gui.actions;

import javax.swing.AbstractAction;

/**
 * Base of the menu actions: an action with its label.
 */
public abstract class BasicAction extends AbstractAction {

    private static final long serialVersionUID = 3527108547335170925L;

    public BasicAction(final String name) {
        super(name);
    }
}
