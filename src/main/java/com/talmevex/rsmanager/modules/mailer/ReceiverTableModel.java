/*
 * Table model, held in one shared instance, that lists receivers with their download count and
 * latest download time. setReceivers swaps in both the row list and a map from contact to its
 * download sessions. The count and date columns look up each row in that map, so every row must be
 * a key in it.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.files.downloads.DownloadSession;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtDateColumn;
import org.appwork.utils.swing.table.columns.ExtLongColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

/**
 * Rows of the ReceiverTable: the receivers of one attachment with their downloads of it.
 */
public class ReceiverTableModel extends ExtTableModel<Contact> {

    private static final long                              serialVersionUID = -6150380455632669735L;
    private static final ReceiverTableModel                INSTANCE         = new ReceiverTableModel();
    /**
     * Replaced as a whole by setReceivers; its Contact keys compare case-insensitively.
     */
    private HashMap<Contact, ArrayList<DownloadSession>> downloads        = new HashMap<Contact, ArrayList<DownloadSession>>();

    public static ReceiverTableModel getInstance() {
        return INSTANCE;
    }

    private ReceiverTableModel() {
        super("RECEIVER_TABLE_MODEL");
    }

    public void setReceivers(ArrayList<Contact> receivers, HashMap<Contact, ArrayList<DownloadSession>> downloads) {
        // Both arguments are kept as given, not copied, so the caller's list becomes the table's
        // rows.
        this.downloads = downloads;
        tableData = receivers;
        fireTableDataChanged();
    }

    @Override
    protected void initColumns() {
        addColumn(new ExtTextColumn<Contact>(TranslationKeys.RECEIVERTABLEMODEL_NAME.translate(), this) {
            private static final long serialVersionUID = 3650209813735466512L;

            @Override
            protected String getStringValue(Contact value) {
                return value.toString();
            }
        });
        addColumn(new ExtLongColumn<Contact>(TranslationKeys.RECEIVERTABLEMODEL_DOWNLOADS.translate(), this) {
            private static final long serialVersionUID = 1898384436573622227L;

            @Override
            protected long getLong(Contact value) {
                // The number of sessions recorded for this contact; a receiver who never
                // downloaded has an empty list and shows 0.
                return downloads.get(value).size();
            }
        });
        addColumn(new ExtDateColumn<Contact>(TranslationKeys.RECEIVERTABLEMODEL_DOWNLOAD_DATE.translate(), this) {
            private static final long serialVersionUID = -3318390564398389883L;

            @Override
            protected Date getDate(Contact value) {
                // Keeps the largest start time. Starting from 0 means a contact without sessions
                // returns null. Example: start times 1000 and 5000 give Date(5000).
                long latest = 0;
                for (DownloadSession session : downloads.get(value)) {
                    latest = Math.max(latest, session.getStartTime());
                }
                return latest == 0 ? null : new Date(latest);
            }
        });
    }

}
