/*
 * Single-instance table of attachments backed by the AttachmentTableModel singleton. It allows
 * selecting one row at a time and draws semi-transparent highlights for the selection and for
 * alternate rows. Its context menu offers the attachment info action for the row it was opened on.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.lookandfeel.ColorKeys;

import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

public class AttachmentTable extends ExtTable<Attachment> {

    private static final long          serialVersionUID = 782668813463073462L;

    /**
     * Created eagerly when the class loads, so every caller shares this one table and its model.
     */
    private static final AttachmentTable INSTANCE         = new AttachmentTable();

    public static AttachmentTable getInstance() {
        return INSTANCE;
    }

    private AttachmentTable() {
        super(AttachmentTableModel.getInstance(), "AttachmentTABLE");

        this.setShowVerticalLines(false);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setRowHeight(16);
        this.addRowHighlighter(new SelectionHighlighter(null, ColorKeys.withAlpha(ColorKeys.SELECTION_BACKGROUND, 50)));
        this.addRowHighlighter(new AlternateHighlighter(null, ColorKeys.withAlpha(ColorKeys.ALTERNATE_BACKGROUND, 15)));

    }

    /**
     * Adds one info action for the context attachment, and returns null when no context attachment
     * is given.
     */
    @Override
    protected JPopupMenu onContextMenu(final JPopupMenu popup, final Attachment contextObject, final ArrayList<Attachment> selection) {

        if (contextObject != null) {

            popup.add(new AttachmentInfoAction(contextObject));
            return popup;
        }

        return null;
    }

}
