/*
 * Routes a copy request to the shared Swing TransferHandler copy action, so the copy is done by
 * the transfer handler of the wrapped component. With no component, the action is disabled and
 * does nothing.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class CopyAction extends com.talmevex.rsmanager.gui.actions.AbstractCopyAction {

    private JComponent component;

    private static final long serialVersionUID20 = -4061825264316046603L;

    public CopyAction(JComponent comp) {
        super(null);
        component = comp;

    }

    @Override
    public boolean isEnabled() {

        if (component == null) { return false; }

        return TransferHandler.getCopyAction().isEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (component == null) { return; }

        // The shared copy action acts on the event source, so the new event names the stored
        // component rather than the original source.
        ActionEvent newAction = new ActionEvent(component, ActionEvent.ACTION_FIRST, "copy");
        TransferHandler.getCopyAction().actionPerformed(newAction);
    }

}
