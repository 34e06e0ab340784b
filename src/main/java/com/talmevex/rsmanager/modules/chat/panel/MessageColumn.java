/*
 * Table column that shows each chat Message's text in a word-wrapping text area and resizes the
 * row to fit it. Separate areas handle rendering and editing. Both measure the text height at the
 * preferred width of the table's column 1 and add 10 pixels. Cells report themselves editable, but
 * the editor area is read-only and setValue ignores anything returned.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import com.talmevex.contact.Message;

import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.appwork.utils.swing.table.ExtColumn;
import org.appwork.utils.swing.table.ExtTableModel;

public class MessageColumn extends ExtColumn<Message> {

    private static final long serialVersionUID = 1L;
    /**
     * Kept separate from rendererArea so that painting other rows, which reuses rendererArea, does
     * not change the editor currently shown.
     */
    private final JTextArea editorArea;
    private final JTextArea rendererArea = new JTextArea();

    public MessageColumn(ExtTableModel<Message> table) {
        super("MessageColumn", table);

        rendererArea.setLineWrap(true);
        rendererArea.setWrapStyleWord(true);

        rendererArea.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        rendererArea.setOpaque(false);
        rendererArea.putClientProperty("Synthetica.opaque", false);

        editorArea = new JTextArea();
        editorArea.setLineWrap(true);
        editorArea.setWrapStyleWord(true);

        editorArea.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        editorArea.setOpaque(false);
        editorArea.putClientProperty("Synthetica.opaque", false);

        editorArea.setEditable(false);
    }

    public Object getCellEditorValue() {
        return null;
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

        editorArea.setText(((Message) value).getText());
        // Setting the width with an effectively unbounded height makes getPreferredSize return the
        // wrapped text height at that width. Column 1's preferred width is used whichever column
        // is edited.
        editorArea.setSize(getModel().getTable().getColumnModel().getColumn(1).getPreferredWidth(), Integer.MAX_VALUE);

        int prefSize = editorArea.getPreferredSize().height + 10;
        // Example: 48 pixels of text gives a 58-pixel row. The height is set only when it differs,
        // because each setRowHeight call relays out and repaints the table.
        if (prefSize != table.getRowHeight(row)) table.setRowHeight(row, editorArea.getPreferredSize().height + 10);
        return editorArea;
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        rendererArea.setText(((Message) value).getText());
        rendererArea.setSize(getModel().getTable().getColumnModel().getColumn(1).getPreferredWidth(), Integer.MAX_VALUE);
        int prefSize = rendererArea.getPreferredSize().height + 10;
        // Same measuring as the editor, done while painting, so each row takes its text height the
        // first time it is rendered.
        if (prefSize != table.getRowHeight(row)) table.setRowHeight(row, rendererArea.getPreferredSize().height + 10);
        return rendererArea;
    }

    @Override
    public boolean isEditable(Message obj) {
        return true;
    }

    @Override
    public boolean isEnabled(Message obj) {
        return true;
    }

    @Override
    public boolean isSortable(Message obj) {
        return false;
    }

    @Override
    protected boolean matchSearch(Message object, Pattern pattern) {

        // matches() requires the pattern to cover the whole of toString(), not just part of it.
        return pattern.matcher(object.toString()).matches();
    }

    /**
     * Edits are discarded; the column never writes back to the Message.
     */
    @Override
    public void setValue(Object value, Message object) {
    }

}
