/*
 * Routes a cut request to the shared Swing TransferHandler cut action, so the cut is done by the
 * transfer handler of the wrapped component. With no component, the action is disabled and does
 * nothing.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class CutAction extends com.talmevex.rsmanager.gui.actions.AbstractCutAction {

    private static final long serialVersionUID21 = -1189494138120895331L;

    private JComponent component;

    public CutAction(JComponent comp) {
        super(null);
        component = comp;
    }

    @Override
    public boolean isEnabled() {

        if (component == null) { return false; }

        return TransferHandler.getCutAction().isEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (component == null) { return; }

        // The shared cut action acts on the event source, so the new event names the stored
        // component rather than the original source.
        ActionEvent newAction = new ActionEvent(component, ActionEvent.ACTION_FIRST, "cut");
        TransferHandler.getCutAction().actionPerformed(newAction);
    }

}
