/*
 * Singleton table of Contact rows, backed by the ReceiverTableModel singleton. It allows one
 * selected row at a time and draws tinted highlights for the selected row and for alternating
 * rows.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.lookandfeel.ColorKeys;

import javax.swing.ListSelectionModel;

import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

/**
 * Liste aller Empfaenger
 */
public class ReceiverTable extends ExtTable<Contact> {

	private static final long serialVersionUID = 782668813463073462L;

	/**
	 * Instance
	 */
	private static final ReceiverTable instance = new ReceiverTable();

	public static ReceiverTable getInstance() {
		return instance;
	}

	/**
	 * Layout settings and its model
	 */
	private ReceiverTable() {
		// The string is the table identifier given to ExtTable together with the model.
		super(ReceiverTableModel.getInstance(), "RECEIVERTABLE");

		this.setShowVerticalLines(false);
		// Only one receiver can be selected at a time.
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowHeight(16);
		this.addRowHighlighter(new SelectionHighlighter(null, ColorKeys.withAlpha(ColorKeys.COLOR_TITLE, 50)));
		this.addRowHighlighter(new AlternateHighlighter(null, ColorKeys.withAlpha(ColorKeys.COLOR_ALTERNATE, 15)));

	}

}
