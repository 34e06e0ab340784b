/*
 * Table of contact search results backed by SearchResultTableModel. It uses single-row selection,
 * highlighted selected and alternate rows, and no grid lines. SearchDialog2 listens to its
 * selection events, and selectRow gives it a way to select a row in code.
 */
package com.talmevex.rsmanager.modules.contacts.search;

import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.lookandfeel.ColorKeys;

import javax.swing.ListSelectionModel;

import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

public class SearchResultTable extends ExtTable<ChatContact> {

    private static final long serialVersionUID = 6121269723975230877L;

    public SearchResultTable() {
        super(new SearchResultTableModel(), "SearchDialogResultTable");
        this.setShowHorizontalLines(false);
        this.setShowVerticalLines(false);
        this.addRowHighlighter(new SelectionHighlighter(null, ColorKeys.withAlpha(ColorKeys.PRIMARY_COLOR, 30)));
        this.addRowHighlighter(new AlternateHighlighter(null, ColorKeys.withAlpha(ColorKeys.SECONDARY_COLOR, 15)));
        this.setSearchEnabled(true);
        // A fixed height of 34 pixels per row.
        this.setRowHeight(34);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * With an equal start and end, the interval selects exactly row i and replaces any earlier
     * selection.
     */
    public void selectRow(final int i) {
        this.getSelectionModel().setSelectionInterval(i, i);

    }

}
