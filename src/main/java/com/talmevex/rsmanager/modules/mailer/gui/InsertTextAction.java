/*
 * Action whose title is given at construction and that inserts a fixed text at the caret of a
 * given text area.
 */
package com.talmevex.rsmanager.modules.mailer.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;

public class InsertTextAction extends AbstractAction {

    private static final long serialVersionUID = -6677103328728760367L;

    private String insertText;

    private JTextArea textArea;

    public InsertTextAction(JTextArea textArea, String title, String insert) {
        super(title);
        this.insertText = insert;
        this.textArea = textArea;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The insert goes at the caret position: with the caret at 5 in "Hello world", the text
        // lands between "Hello" and " world".
        int pos = this.textArea.getCaretPosition();
        this.textArea.insert(this.insertText, pos);

    }

}
