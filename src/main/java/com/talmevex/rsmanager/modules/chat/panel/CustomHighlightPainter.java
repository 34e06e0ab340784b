package com.talmevex.rsmanager.modules.chat.panel;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/**
 * Marks the search hits in the chat view.
 */
public class CustomHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

    public CustomHighlightPainter() {
        super(new Color(255, 220, 60));
    }
}
