/*
 * Supplies the rows of a three-column attachment table from one shared instance. setAttachments
 * replaces every row with the batch's attachments and fires a data change. Each column builds its
 * cell from one attachment, using the server file info where it exists and a fallback where it
 * does not.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;

import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtFileSizeColumn;
import org.appwork.utils.swing.table.columns.ExtLongColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

/**
 * Rows of the AttachmentTable: the attachments of the mail shown in the MailerInfoPanel.
 */
public class AttachmentTableModel extends ExtTableModel<Attachment> {

    private static final long                 serialVersionUID = 5023937546417542437L;
    private static final AttachmentTableModel INSTANCE         = new AttachmentTableModel();

    public static AttachmentTableModel getInstance() {
        return INSTANCE;
    }

    private AttachmentTableModel() {
        super("ATTACHMENT_TABLE_MODEL");
    }

    public void setAttachments(AttachmentBatch attachments) {
        // Building a new list means that later adds or removes on the batch do not reach the rows
        // until setAttachments is called again.
        tableData = new ArrayList<Attachment>(attachments);
        fireTableDataChanged();
    }

    @Override
    protected void initColumns() {
        addColumn(new ExtTextColumn<Attachment>(TranslationKeys.ATTACHMENTTABLEMODEL_FILENAME.translate(), this) {
            private static final long serialVersionUID = -1129476316371263375L;

            @Override
            protected String getStringValue(Attachment value) {
                return value.getName();
            }

            @Override
            public String getToolTip(Attachment value) {
                // An attachment without file info gets the bad-file tooltip; one with file info
                // gets a tooltip that carries its name.
                return value.getFileInfo() == null ? TranslationKeys.ATTACHMENTTABLEMODEL_TOOLTIP_BADFILE.translate() : TranslationKeys.ATTACHMENTTABLEMODEL_TOOLTIP_GOODFILE.translate(value.getName());
            }
        });
        addColumn(new ExtFileSizeColumn<Attachment>(TranslationKeys.ATTACHMENTTABLEMODEL_SIZE.translate(), this) {
            private static final long serialVersionUID = 2468021410637542271L;

            @Override
            protected long getBytes(Attachment value) {
                // With file info, the size is the server's recorded file size; without it, the
                // cell gets -1 instead of a size.
                return value.getFileInfo() == null ? -1 : value.getFileInfo().getFileSize();
            }
        });
        addColumn(new ExtLongColumn<Attachment>(TranslationKeys.ATTACHMENTTABLEMODEL_DOWNLOADS.translate(), this) {
            private static final long serialVersionUID = -8121712263734302466L;

            @Override
            protected long getLong(Attachment value) {
                // The download count in the file info wins; only an attachment without file info
                // falls back to its own count.
                return value.getFileInfo() == null ? value.getDownloads() : value.getFileInfo().getDownloads();
            }
        });
    }

}
