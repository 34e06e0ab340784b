package com.talmevex.rsmanager.modules.chat.panel;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Custom highlighter that always draws layered highlights and adds highlights with its own painter
 * 
 */
public class CustomHighlighter extends DefaultHighlighter {
    /**
     * Every highlight added through addPainterHighlight shares this one painter instance.
     */
    protected Highlighter.HighlightPainter painter = new CustomHighlightPainter();

    public Object addPainterHighlight(int p0, int p1) throws BadLocationException {
        return addHighlight(p0, p1, painter);
    }

    @Override
    public void setDrawsLayeredHighlights(boolean newValue) {
        // The argument is ignored, so layered drawing can never be turned off.
        super.setDrawsLayeredHighlights(true);
    }

}
