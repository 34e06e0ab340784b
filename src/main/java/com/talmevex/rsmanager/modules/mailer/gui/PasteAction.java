package com.talmevex.rsmanager.modules.mailer.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.appwork.utils.logging.Log;

/**
 * Pastes the ClipBoard in the given component. Checks first if its TransferHandler can import the clipboard content
 */
public class PasteAction extends com.talmevex.rsmanager.gui.actions.PasteAction {

    private JComponent source;

    private static final long serialVersionUID = 6834192793757992221L;

    /**
     * @param source
     *            component to paste into
     */
    public PasteAction(JComponent source) {
        super(null);
        this.source = source;
    }

    @Override
    public boolean isEnabled() {

        // Enabled only when the clipboard holds a flavor the component's TransferHandler accepts.
        if (this.source == null) { return false; }
        try {
            DataFlavor[] availFlavor = Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors();
            return (this.source.getTransferHandler().canImport(null, availFlavor));
        } catch (Throwable e) {
            // Any failure, for example a component without a TransferHandler, is logged and the
            // action is reported as disabled.
            Log.exception(e);
            return false;
        }

    }

    /**
     * Pastes the content onto the selected component
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.source == null) { return; }

        // Create a new ActionEvent with the source component

        ActionEvent newAction = new ActionEvent(this.source, ActionEvent.ACTION_PERFORMED, "paste");
        // Swing's paste action pastes into the event's source, so building the event with the
        // target component sends the paste there and not to the menu item.
        TransferHandler.getPasteAction().actionPerformed(newAction);

    }

}
