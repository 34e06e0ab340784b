/*
 * Shared single table view of the unsent-mail queue, bound to the singleton UnsentMailTableModel.
 * The constructor sets multi-row selection, row highlighters and a repeating two-second Swing
 * timer that redraws the rows while keeping the selection, so progress values refresh without new
 * queue events. ExtTable is told that paste shortcuts are handled and delete shortcuts are not.
 */
package com.talmevex.rsmanager.modules.mailer.unsent;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

public class UnsentMailTable extends ExtTable<MailArchive> {

    private static final long serialVersionUID = 1770543775056534199L;
    /**
     * Created eagerly when the class loads, which also creates the model and starts the timer.
     */
    private final static UnsentMailTable INSTANCE = new UnsentMailTable();
    private Timer refreshTimer;
    
    public static UnsentMailTable getInstance() {
	return INSTANCE;
    }

    private UnsentMailTable() {
	super(UnsentMailTableModel.getInstance(), "MAIL_UNSENT_TABLE");

	setShowVerticalLines(false);
	setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	setRowHeight(22);
	
	this.addRowHighlighter(new SelectionHighlighter(null, ColorKeys.getColor(ColorKeys.SELECTION_ROW, 50)));
	this.addRowHighlighter(new AlternateHighlighter(null, ColorKeys.getColor(ColorKeys.ALTERNATE_ROW, 15)));


	
	refreshTimer=new Timer(2000, new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
	
		// The selection is saved before fireTableDataChanged and restored after it, because a full
		// data-changed event clears the JTable selection.
		java.util.ArrayList<MailArchive> objects = getExtTableModel().getSelectedObjects();
		getExtTableModel().fireTableDataChanged();
		getExtTableModel().setSelectedObjects(objects);
	    }
	});
	refreshTimer.setRepeats(true);
	// An initial delay of 0 fires the first refresh as soon as the timer starts.
	refreshTimer.setInitialDelay(0);
	refreshTimer.start();
    }

   
    
 
 
    protected boolean onShortcutPaste(ArrayList<MailArchive> selectedObjects, KeyEvent evt) {
	return true;
    }

    protected boolean onShortcutDelete(ArrayList<MailArchive> selectedObjects, KeyEvent evt, boolean diorect) {
	return false;
    }
}
