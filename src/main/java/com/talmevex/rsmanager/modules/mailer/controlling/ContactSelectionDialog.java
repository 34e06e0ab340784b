/*
 * Lets the user move mail receivers between an address-book list and a selected list, and returns
 * the selected receivers as the dialog result. The constructor fills the book model from the
 * passed candidates and loads saved email addresses from cfg/Receiver.ejs. layoutDialogContent
 * creates selectedModel, both lists and the buttons, so it must run before any add, remove or
 * result call. addReceivers and removeReceivers move items between the two AttachmentListModels,
 * resort both and refresh the buttons on the event thread. Buttons, double clicks and popup menus
 * call these methods, and key shortcuts go to the Swing cut, copy and paste actions backed by a
 * ContactTransferHandler on each list.
 */
package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CopyAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CutAction;
import com.talmevex.rsmanager.modules.mailer.AttachmentListModel;
import com.talmevex.rsmanager.modules.mailer.gui.PasteAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

public class ContactSelectionDialog extends AbstractDialog<ArrayList<MailReceiver>> {

    private static final long serialVersionUID = -8659326059363322722L;
    private JList bookList;
    private JList selectedList;
    private JButton addButton;
    private JButton removeButton;

    /**
     * Receivers passed to the constructor; when null, the book starts empty.
     */
    private final ArrayList<MailReceiver> candidates;
    private AttachmentListModel bookModel;
    private AttachmentListModel selectedModel;
    /**
     * Set by closeAllowed; once true, collectResult returns an empty list even when the return
     * mask is OK.
     */
    private boolean closed = false;
    /**
     * Addresses read from cfg/Receiver.ejs; the remove-from-address-book popup action deletes
     * entries here and writes the whole list back to the same file.
     */
    private final ArrayList<String> savedEmails;

    @SuppressWarnings("unchecked")
    public ContactSelectionDialog(ArrayList<MailReceiver> betterMatch) {

	super(0, TranslationKeys.CONTACTSELECTIONDIALOGF_TITLE.translate(), null, null, null);
	this.candidates = betterMatch;

	// The cast is unchecked, which is why the constructor suppresses that warning.
	savedEmails = (ArrayList<String>) JSonStorage.restoreFrom("cfg/Receiver.ejs", null, new ArrayList<String>());

	// Only bookModel is built here; selectedModel is created later in layoutDialogContent.
	if (candidates != null) {
	    bookModel = new AttachmentListModel(candidates);
	} else {
	    bookModel = new AttachmentListModel();

	}

    }

    /**
     * Adds each item to the selected model and drops it from the book if present, then resorts
     * both models and updates the buttons. Null or empty input returns before the buttons are
     * touched. Each item is cast to MailReceiver, so any other object throws ClassCastException.
     */
    public synchronized void addReceivers(Object[] receiver) {
	if (receiver == null || receiver.length == 0) {
	    return;
	}
	for (Object item : receiver) {
	    selectedModel.addItem((MailReceiver) item);
	    if (bookModel.contains(item)) {
		bookModel.removeItem((MailReceiver) item);
	    }
	}
	selectedModel.sort();
	bookModel.sort();
	refreshButtons();

    }

    /**
     * Always allows closing, but first records the close so that collectResult discards the
     * selection.
     */
    public boolean closeAllowed() {
	closed = true;
	return true;
    }

    @Override
    protected ArrayList<MailReceiver> createReturnValue() {

	// Delegates to collectResult, so the return mask and the closed flag decide the result.
	return collectResult();
    }

    /**
     * Fixed size of 600 by 350 pixels, whatever the content.
     */
    public Dimension getPreferredSize() {
	return new Dimension(600, 350);
    }

    /**
     * With an OK return mask and no close through closeAllowed, an empty selected list falls back
     * to the rows highlighted in the book. For example, two highlighted book rows and nothing
     * moved across returns those two receivers. In every other case the selected model is cleared,
     * so the returned list is empty.
     */
    public ArrayList<MailReceiver> collectResult() {
	if (Dialog.isOK(getReturnmask()) && !closed) {

	    if (selectedModel.getSize() == 0) {
		for (Object o : bookList.getSelectedValues()) {
		    selectedModel.addItem((MailReceiver) o);
		}

	    }

	} else {
	    selectedModel.clear();

	}
	return selectedModel.getItems();
    }

    /**
     * Delete, or Ctrl/Meta with Backspace, removes the highlighted receivers only when fired on
     * the selected list and does nothing on the book. Ctrl/Meta with X, V or C builds an action
     * event whose source is the list and passes it to Swing's shared TransferHandler cut, paste or
     * copy action, which works through that list's own transfer handler.
     */
    private void handleKeyShortcut(KeyEvent event, JList list) {
	if (event.getKeyCode() == KeyEvent.VK_DELETE || (event.getKeyCode() == KeyEvent.VK_BACK_SPACE && (event.isControlDown() || event.isMetaDown()))) {
	    // delete key
	    if (list == selectedList) {
		removeReceivers(list.getSelectedValues());
	    }
	} else if (event.getKeyCode() == KeyEvent.VK_X && (event.isControlDown() || event.isMetaDown())) {
	    ActionEvent newAction = new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "cut");
	    TransferHandler.getCutAction().actionPerformed(newAction);
	} else if (event.getKeyCode() == KeyEvent.VK_V && (event.isControlDown() || event.isMetaDown())) {
	    ActionEvent newAction = new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "paste");
	    TransferHandler.getPasteAction().actionPerformed(newAction);
	} else if (event.getKeyCode() == KeyEvent.VK_C && (event.isControlDown() || event.isMetaDown())) {
	    ActionEvent newAction = new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "copy");
	    TransferHandler.getCopyAction().actionPerformed(newAction);
	}

    }

    /**
     * Identity check against bookList; null and the selected list both give false.
     */
    public boolean isBookList(Component component) {
	if (component == null) return false;
	if (component == bookList) return true;
	return false;
    }

    /**
     * Builds a three-column MigLayout with the book on the left, the buttons in the centre and the
     * selected list on the right. The labels share size group leftright, so both side columns get
     * the same width.
     */
    public JComponent layoutDialogContent() {
	JPanel cp = new JPanel(new MigLayout("ins 0,wrap 3", "[grow,fill][][grow,fill]", "[shrink][shrink][][][grow,fill]"));

	selectedModel = new AttachmentListModel();

	cp.add(new JLabel(TranslationKeys.CONTACTSELECTIONDIALOG_CONTACTBOOK.translate()), "sg leftright");
	// skip leaves the centre cell empty, so this label sits above the right column.
	cp.add(new JLabel(TranslationKeys.CONTACTSELECTIONDIALOG_SELECTED.translate()), "skip,sg leftright");

	// spany makes the list span all remaining rows, so the later centre-column cells stack beside
	// it.
	cp.add(new JScrollPane(bookList = new JList(bookModel)), "spany,pushy,growy");

	bookList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	ContactTransferHandler ddh;
	// Each list gets its own ContactTransferHandler, which is also added as a drop-target
	// listener. A TooManyListenersException is only logged, and the handler stays installed as the
	// transfer handler.
	bookList.setTransferHandler(ddh = new ContactTransferHandler(this, bookList));
	try {
	    bookList.getDropTarget().addDropTargetListener(ddh);
	} catch (TooManyListenersException ex) {
	    Log.exception(ex);
	}

	bookList.setDragEnabled(true);
	bookList.setDropMode(DropMode.INSERT);
	// The glue fills a centre cell so that the buttons added later land in the same column.
	cp.add(Box.createVerticalGlue());
	cp.add(new JScrollPane(selectedList = new JList(selectedModel)), "spany,pushy,growy");

	selectedList.setTransferHandler(ddh = new ContactTransferHandler(this, selectedList));

	try {
	    selectedList.getDropTarget().addDropTargetListener(ddh);
	} catch (TooManyListenersException ex) {
	    Log.exception(ex);
	}

	selectedList.setDragEnabled(true);
	selectedList.setDropMode(DropMode.INSERT);

	bookList.addMouseListener(new MouseAdapter() {

	    @Override
	    public void mousePressed(MouseEvent e) {
		// A popup trigger, a right button press, or any press while the book is empty goes to
		// popup handling. Otherwise a double click adds the highlighted rows.
		if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 || bookModel.isEmpty()) {
		    int rcl = bookList.locationToIndex(e.getPoint());
		    // If rows are already highlighted, pressing outside them replaces the selection with
		    // the clicked row, so the menu acts on that row, while pressing inside keeps a
		    // multi-row selection. locationToIndex gives -1 only when the list has no rows.
		    if (bookModel.isEmpty() || !bookList.isSelectionEmpty()) {
			if (rcl >= 0 && !bookList.isSelectedIndex(rcl)) {
			    bookList.clearSelection();
			    bookList.setSelectedIndex(rcl);
			}
		    } else {
			if (rcl >= 0) {
			    bookList.setSelectedIndex(rcl);
			}
		    }

		    // showPopup opens a menu only for a popup trigger or the right button, so a left press
		    // on an empty book ends here.
		    showPopup(bookList, e);
		} else if (e.getClickCount() > 1) {
		    addReceivers(bookList.getSelectedValues());
		}
	    }

	});
	bookList.addKeyListener(new KeyListener() {

	    public void keyPressed(KeyEvent e) {
		handleKeyShortcut(e, bookList);

	    }

	    public void keyReleased(KeyEvent arg0) {

	    }

	    public void keyTyped(KeyEvent arg0) {
	    }
	});
	selectedList.addMouseListener(new MouseAdapter() {

	    @Override
	    public void mousePressed(MouseEvent e) {
		// Mirrors the book list's handling, except that here a double click sends the highlighted
		// rows back to the book.
		if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 || selectedModel.isEmpty()) {
		    int rcl = selectedList.locationToIndex(e.getPoint());
		    if (selectedModel.isEmpty() || !selectedList.isSelectionEmpty()) {
			if (rcl >= 0 && !selectedList.isSelectedIndex(rcl)) {
			    selectedList.clearSelection();
			    selectedList.setSelectedIndex(rcl);
			}
		    } else {
			if (rcl >= 0) {
			    selectedList.setSelectedIndex(rcl);
			}
		    }

		    showPopup(selectedList, e);
		} else if (e.getClickCount() > 1) {
		    removeReceivers(selectedList.getSelectedValues());

		}
	    }

	});
	selectedList.addKeyListener(new KeyListener() {

	    public void keyPressed(KeyEvent e) {
		handleKeyShortcut(e, selectedList);

	    }

	    public void keyReleased(KeyEvent arg0) {

	    }

	    public void keyTyped(KeyEvent arg0) {
	    }
	});
	try {
	    // Add aligns to the bottom of its cell and remove to the top, so the two fixed 20-pixel
	    // buttons meet between the lists. ImageProvider.getImageIcon can throw IOException, which
	    // is only logged.
	    cp.add(addButton = new JButton(ImageProvider.getImageIcon("add", 16, 16, true)), "aligny bottom,width 20!,height 20!");
	    addButton.setToolTipText(TranslationKeys.CONTACTSSELECTIONDIALOG_ADD_TOOLTIP.translate());
	    addButton.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    addReceivers(bookList.getSelectedValues());
		}
	    });
	    // Add starts enabled only when the book has entries, and remove starts disabled because
	    // selectedModel was just created empty.
	    addButton.setEnabled(bookModel.getSize() != 0);
	    cp.add(removeButton = new JButton(ImageProvider.getImageIcon("remove", 16, 16, true)), "aligny top,width 20!,height 20!");
	    removeButton.setEnabled(false);
	    removeButton.setToolTipText(TranslationKeys.CONTACTSSELECTIONDIALOG_REMOVE_TOOLTIP.translate());
	    removeButton.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {

		    removeReceivers(selectedList.getSelectedValues());

		}
	    });
	    cp.add(Box.createVerticalGlue());
	} catch (IOException ex) {
	    Log.exception(ex);
	}
	return cp;
    }

    /**
     * Fills the book popup with add, remove from address book, and then copy, cut and paste. Both
     * custom actions reread bookList's selection when clicked, not when the menu is built.
     */
    private void buildBookPopup(JPopupMenu popup, Object[] selectedValues, Object selectedValue, final JList source) {
	JMenuItem item;
	popup.add(item = new JMenuItem(TranslationKeys.CONTACTSSELECTIONDIALOG_ADD.translate()));
	item.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent arg0) {
		addReceivers(bookList.getSelectedValues());

	    }
	});
	// Enabled by the list's size, not by its selection.
	item.setEnabled(source.getModel().getSize() != 0);
	popup.add(item = new JMenuItem(TranslationKeys.CONTACTSSELECTIONDIALOG_REMOVEFROMADRESSBOOK.translate()));
	item.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent arg0) {
		// After confirmation, each highlighted receiver's address leaves savedEmails and its row
		// leaves the book, and then the remaining list is stored.
		if (Dialog.isOK(Dialog.getInstance().showConfirmDialog(32, TranslationKeys.ADRESSBOOK_DO_RLY_WANT_DELETE_TITLE.translate(), TranslationKeys.ADRESSBOOK_DO_RLY_WANT_DELETE.translate()))) {
		    for (Object o1 : bookList.getSelectedValues()) {
			savedEmails.remove(((MailReceiver) o1).getEmail());
			bookModel.removeItem((MailReceiver) o1);
		    }
		    JSonStorage.storeTo("cfg/Receiver.ejs", savedEmails);
		}
	    }
	});
	// Enables the remove-from-address-book item only when a highlighted receiver's address is
	// saved. For example, two highlighted rows with one saved address give rem size 1, which
	// enables the item.
	ArrayList<MailReceiver> rem = new ArrayList<MailReceiver>();
	for (Object o1 : bookList.getSelectedValues()) {
	    if (savedEmails.contains(((MailReceiver) o1).getEmail())) rem.add((MailReceiver) o1);
	}
	item.setEnabled(rem.size() > 0);
	popup.addSeparator();
	popup.add(item = new JMenuItem(new CopyAction(source)));
	item.setEnabled(source.getModel().getSize() != 0);
	popup.add(item = new JMenuItem(new CutAction(source)));
	item.setEnabled(source.getModel().getSize() != 0);
	// Paste has no enabled check, so it always appears active.
	popup.add(new JMenuItem(new PasteAction(source)));

    }

    /**
     * Selected-list popup: remove, then copy, cut and paste, with remove and copy/cut enabled by
     * list size.
     */
    private void buildSelectedPopup(JPopupMenu popup, Object[] selectedValues, Object selectedValue, final JList source) {
	JMenuItem item;
	popup.add(item = new JMenuItem(TranslationKeys.CONTACTSSELECTIONDIALOG_REMOVE.translate()));
	item.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent arg0) {
		removeReceivers(selectedList.getSelectedValues());

	    }
	});
	item.setEnabled(source.getModel().getSize() != 0);
	popup.addSeparator();
	popup.add(item = new JMenuItem(new CopyAction(source)));
	item.setEnabled(source.getModel().getSize() != 0);
	popup.add(item = new JMenuItem(new CutAction(source)));
	item.setEnabled(source.getModel().getSize() != 0);
	popup.add(new JMenuItem(new PasteAction(source)));

    }

    /**
     * Builds a new menu on each qualifying press, picks the book or selected variant by comparing
     * the source with bookList, and shows the menu at the press point in the list's coordinates.
     */
    protected void showPopup(JList source, MouseEvent event) {
	JPopupMenu popup = null;
	if (event.isPopupTrigger() || event.getButton() == java.awt.event.MouseEvent.BUTTON3) {

	    popup = new JPopupMenu();

	    if (source == bookList) {
		buildBookPopup(popup, source.getSelectedValues(), source.getSelectedValue(), source);
	    } else {
		buildSelectedPopup(popup, source.getSelectedValues(), source.getSelectedValue(), source);
	    }

	    popup.show(source, event.getPoint().x, event.getPoint().y);
	}

    }

    /**
     * Reverse of addReceivers: each item leaves the selected model if present and is then added to
     * the book unconditionally, after which both models are resorted and the buttons refreshed.
     * Null or empty input returns at once.
     */
    public synchronized void removeReceivers(Object[] receiver) {
	if (receiver == null || receiver.length == 0) {
	    return;
	}
	for (Object item : receiver) {
	    if (selectedModel.contains(item)) {
		selectedModel.removeItem((MailReceiver) item);
	    }
	    bookModel.addItem((MailReceiver) item);
	}
	selectedModel.sort();
	bookModel.sort();
	refreshButtons();

    }

    /**
     * EDTHelper applies the button state on the Swing event thread, whatever thread made the move.
     * Add is enabled while the book has rows, and remove while the selected list has rows.
     */
    private void refreshButtons() {
	new EDTHelper<Object>() {

	    public Object edtRun() {
		addButton.setEnabled(bookModel.getSize() != 0);
		removeButton.setEnabled(selectedModel.getSize() != 0);
		return null;
	    }
	}.start();

    }

}
