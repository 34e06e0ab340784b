/*
 * Table model that mirrors EmailController's send queue as rows of sender, receivers, subject and
 * progress. The constructor registers a listener on the controller's event sender and then loads
 * the queue once, and every event reloads the whole queue. updateData copies the list at once and
 * hands the swap to AppQueue, whose action schedules the event-thread work of replacing tableData,
 * resorting, firing a structure change and restoring the previous selection.
 */
package com.talmevex.rsmanager.modules.mailer.unsent;

import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailController;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;

import java.util.ArrayList;

import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicListener;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtProgressColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class UnsentMailTableModel extends ExtTableModel<MailArchive> {

    private static final long serialVersionUID = -320944781484288312L;
    private final static UnsentMailTableModel INSTANCE = new UnsentMailTableModel();

    protected static UnsentMailTableModel getInstance() {
	return INSTANCE;
    }

    private UnsentMailTableModel() {

	super("MAIL_UNSENT_TABLE_MODEL");
	EmailController.getInstance().getEventSender().addListener(new BasicListener<MailArchive>() {

	    @SuppressWarnings("synthetic-access")
	    public void onEvent(BasicEvent<MailArchive> event) {
		updateData(EmailController.getInstance().getSendQueue());
	    }
	});
	// This first load fills the table without waiting for a queue event.
	updateData(EmailController.getInstance().getSendQueue());
    }

    /**
     * Arbeitet auf einer kopie der liste, da die tabellendaten erst später
     * im EDT gesetzt werden.
     */
    protected void updateData(final ArrayList<MailArchive> transferables) {
	final ArrayList<MailArchive> tmp = new ArrayList<MailArchive>(transferables);

	AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {

	    protected Object run() {
		new EDTHelper<Object>() {

		    public Object edtRun() {
			// The selection is saved before the swap and the structure-changed event and put back
			// afterwards.
			ArrayList<MailArchive> selection = getSelectedObjects();
			tableData = tmp;
			// Reorders the new rows under the current sort before listeners are notified.
			refreshSort();
			fireTableStructureChanged();
			setSelectedObjects(selection);
			return null;
		    }
		}.start();

		return null;
	    }
	});
    }

    protected void initColumns() {
	this.addColumn(new ExtTextColumn<MailArchive>(TranslationKeys.MAILERUNSENTTABLEMODEL_SENDER.translate(),this) {

	    private static final long serialVersionUID = 6112146259001883583L;

	   
	    @Override
	    protected String getStringValue(MailArchive value) {
		return value.getSender().getLabel();
	    }
	});
	this.addColumn(new ExtTextColumn<MailArchive>(TranslationKeys.MAILERUNSENTTABLEMODEL_RECEIVER.translate(),this) {

	    private static final long serialVersionUID = 6402912818672894214L;

	    public String getToolTip(MailArchive value) {
		return getStringValue(value);
	    }
	    @Override
	    protected String getStringValue(MailArchive value) {
		// Joins receiver addresses with "; ", so two addresses give "a; b" and no receivers give
		// an empty cell. The tooltip repeats the full string.
		StringBuilder sb = new StringBuilder();
		for (String s : value.getReceivers()) {
		    if (sb.length() > 0) {
			sb.append("; ");
		    }
		    sb.append(s);
		}
		return sb.toString();
	    }
	});

	this.addColumn(new ExtTextColumn<MailArchive>(TranslationKeys.MAILERUNSENTTABLEMODEL_SUBJECT.translate(),this) {

	    private static final long serialVersionUID = -6114804904187497826L;

	   
	    @Override
	    protected String getStringValue(MailArchive value) {
		return value.getSubject();
	    }
	});

	this.addColumn(new ExtProgressColumn<MailArchive>(TranslationKeys.MAILERUNSENTTABLEMODEL_PROGRESS.translate(),this) {

	    private static final long serialVersionUID = -1408422091841438497L;

	    // The progress column defaults to a fixed width of 65.
	    public int getDefaultWidth() {
		return 65;
	    }

	    @Override
	    protected int getValue(MailArchive value) {

		// The bar value and its text come from the archive entry and are redrawn by the table's
		// two-second timer.
		return value.getProgress();
	    }

	    @Override
	    protected String getString(MailArchive value) {

		return value.getProgressText();
	    }

	});

    }

}
