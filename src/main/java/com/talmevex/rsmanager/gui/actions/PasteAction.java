/*
 * Paste action bound to one text component, enabled when the component is editable and the system
 * clipboard offers plain text.
 */
package com.talmevex.rsmanager.gui.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * "Paste" into a text component. Subclasses that pass no text component override both methods.
 */
public class PasteAction extends BasicAction {

    private static final long    serialVersionUID = -4563312218370154313L;
    protected final JTextComponent text;

    public PasteAction(final JTextComponent text) {
        super(TranslationKeys.PASTEACTION_GUI_PASTEACTION.translate());
        this.text = text;
    }

    @Override
    public boolean isEnabled() {
        try {
            // The clipboard is checked each time isEnabled is asked, so the state follows whatever
            // text another program has copied.
            return text != null && text.isEditable() && Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
        } catch (final IllegalStateException e) {
            return false;
        }
    }

    public void actionPerformed(final ActionEvent e) {
        text.paste();
    }
}
