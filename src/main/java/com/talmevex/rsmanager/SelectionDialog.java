/*
 * Dialog showing a message above a multi-select list of the given values, with every entry
 * preselected. Its result is whatever the user leaves selected. layoutDialogContent sorts the
 * caller's array in place and builds the text area and list. createReturnValue reads the list's
 * selection, so it depends on layoutDialogContent having built the list first.
 */
package com.talmevex.rsmanager;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.dialog.AbstractDialog;

public class SelectionDialog extends AbstractDialog<Object[]> {

    private JList                  list;
    private JTextArea              textArea;

    private static final long      serialVersionUID = 1007370770344921326L;
    private final String           message;
    private final Object[]         values;

    public SelectionDialog(final int flag, final String title, final String message, final Object[] values) {
        super(flag, title, null, null, null);
        this.message = message;
        this.values = values;
    }

    @Override
    protected Object[] createReturnValue() {
        return getSelectedValues();

    }

    protected int getPreferredHeight() {
        return 200;
    }

    protected int getPreferredWidth() {
        return 300;
    }

    public Object[] getSelectedValues() {

        return list.getSelectedValues();
    }

    @SuppressWarnings("unchecked")
    @Override
    public JComponent layoutDialogContent() {
        try {

            // Values that are not mutually Comparable make the sort throw. The exception is
            // swallowed, and the list shows whatever order the array is left in.
            Arrays.sort(values);
        } catch (final Exception e) {

        }
        textArea = new JTextArea();
        textArea.setText(message);

        // A null background and non-opaque setting let the message blend into the panel; the
        // client property asks the Synthetica look and feel for the same.
        textArea.setBackground(null);
        textArea.setOpaque(false);
        textArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        list = new JList(values);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Selects indices 0 through length-1, so every value starts selected and confirming
        // without changes returns them all.
        list.getSelectionModel().setSelectionInterval(0, values.length - 1);
        // Single column with no insets: the message row shrinks to its content, and the scrolling
        // list row grows and fills the remaining space.
        final JPanel cp = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[shrink][grow,fill]"));

        cp.add(textArea);
        cp.add(new JScrollPane(list));

        return cp;
    }

}
