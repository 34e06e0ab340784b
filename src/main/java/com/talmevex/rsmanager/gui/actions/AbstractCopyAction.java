/*
 * Copy action bound to one text component, enabled only while that component has a non-empty
 * selection.
 */
package com.talmevex.rsmanager.gui.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * "Copy" on a text component. Subclasses that pass no text component override both methods.
 */
public abstract class AbstractCopyAction extends BasicAction {

    private static final long    serialVersionUID = -2291532617442154735L;
    protected final JTextComponent text;

    public AbstractCopyAction(final JTextComponent text) {
        super(TranslationKeys.COPYACTION_GUI_COPYACTION.translate());
        this.text = text;
    }

    @Override
    public boolean isEnabled() {
        // Equal start and end mean a caret with nothing selected; a null component leaves the
        // action disabled.
        return text != null && text.getSelectionStart() != text.getSelectionEnd();
    }

    public void actionPerformed(final ActionEvent e) {
        text.copy();
    }
}
