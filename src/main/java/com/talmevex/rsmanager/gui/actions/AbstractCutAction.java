/*
 * Cut action bound to one text component, enabled only when the component is editable and has a
 * selection.
 */
package com.talmevex.rsmanager.gui.actions;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * "Cut" on a text component. Subclasses that pass no text component override both methods.
 */
public abstract class AbstractCutAction extends BasicAction {

    private static final long    serialVersionUID = 6935013326153591021L;
    protected final JTextComponent text;

    public AbstractCutAction(final JTextComponent text) {
        super(TranslationKeys.CUTACTION_GUI_CUTACTION.translate());
        this.text = text;
    }

    @Override
    public boolean isEnabled() {
        // Editability is required on top of the copy rule because cut removes text; a read-only
        // field with a selection keeps cut disabled while copy stays enabled.
        return text != null && text.isEditable() && text.getSelectionStart() != text.getSelectionEnd();
    }

    public void actionPerformed(final ActionEvent e) {
        text.cut();
    }
}
