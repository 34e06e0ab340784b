/*
 * Singleton dialog that gathers files in a shared export table and copies all of them to the
 * system clipboard as one transferable. addFiles runs under a static lock. It skips null entries
 * and transfer files, adds each file not yet listed on the event thread, and opens the dialog when
 * at least one eligible file came in, optionally after a warning. Closing the window empties the
 * table and hides the dialog, while the clipboard button hides it and leaves the table as it is.
 * The overridden setVisible stores size and position in the "Interface" storage when called while
 * showing, and applies them when called while hidden.
 */
package com.talmevex.rsmanager.modules.explorer.gui.export;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.rsmanager.gui.MainWindow;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.Dialog;

public class ExportDialog extends JDialog implements WindowListener {

    private static final long serialVersionUID = -5524353357928284632L;
    private JButton clipboardButton;

    public static ExportDialog getInstance() {
        return instance;
    }

    /**
     * Created eagerly during static initialisation, so the constructor, including its read of the
     * Dialog parent owner, runs the first time the class is used.
     */
    private static ExportDialog instance = new ExportDialog();
    /**
     * Guards addFiles so that concurrent callers add rows and check visibility one batch at a
     * time.
     */
    private final static Object lock = new Object();

    private ExportDialog() {
        super(Dialog.getInstance().getParentOwner());

        this.setTitle(TranslationKeys.EXPORTDIALOG_TITLE.translate());
        // One column that fills the width, a wrap after every component, and only the middle row,
        // which holds the table, growing in height.
        setLayout(new MigLayout("ins 5,wrap 1", "[fill,grow]", "[][fill,grow][]"));
        add(new JLabel(TranslationKeys.EXPORTDIALOG_MESSAGE.translate()));
        add(new JScrollPane(ExportTable.getInstance()));
        // The glue and the button share the last row through split 2, and the glue's pushx keeps
        // the button at the right edge.
        add(Box.createHorizontalGlue(), "pushx,growx,split 2");
        clipboardButton = new JButton(TranslationKeys.EXPORTDIALOG_CLIPBOARD.translate());
        add(clipboardButton);

        clipboardButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Takes every row of the table, not a selection. setContents gets a null owner, so
                // no callback arrives when the clipboard content is later replaced.
                ArrayList<RfsFile> objs = ExportTable.getInstance().getExtTableModel().getElements();
                ExplorerTransferable ret = new ExplorerTransferable(objs);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ret, null);
                ExportDialog.getInstance().setVisible(false);
            }
        });
        // Closing is left to windowClosing, which clears the table and hides the dialog through
        // the overridden setVisible, so the singleton is not disposed and its bounds get saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        this.invalidate();
        this.pack();
        this.setResizable(true);
        this.toFront();
        this.setMinimumSize(new Dimension(100, 100));
        if (Dialog.getInstance().getParentOwner() != null) {
            Dialog.getInstance().getParentOwner().setAlwaysOnTop(true);
            Dialog.getInstance().getParentOwner().setAlwaysOnTop(false);
        }
    }

    /*
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent arg0) {
        // clear table
        ExportTable.getInstance().getExtTableModel().clear();
        setVisible(false);
    }

    /*
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent arg0) {
    }

    /*
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent arg0) {
    }

    /*
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent arg0) {
    }

    /*
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent arg0) {
    }

    /*
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent arg0) {
    }

    /*
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent arg0) {
    }

    @Override
    public void setVisible(boolean v) {

        // When called while showing, usually to hide, the current screen position and size are
        // written.
        if (isVisible()) {
            JSonStorage.getStorage("Interface").put("EXPORTDIALOG_LOCATION_X", getLocationOnScreen().x);
            JSonStorage.getStorage("Interface").put("EXPORTDIALOG_LOCATION_Y", getLocationOnScreen().y);
            JSonStorage.getStorage("Interface").put("EXPORTDIALOG_DIMENSION_WIDTH", getSize().width);
            JSonStorage.getStorage("Interface").put("EXPORTDIALOG_DIMENSION_HEIGHT", getSize().height);

        } else {

            // When called while hidden, the stored bounds are applied before showing. With nothing
            // stored, the size is 600 by 450 and the position is 50 pixels right of and below the
            // main frame. The main frame's getLocationOnScreen is evaluated for these defaults on
            // every call, so that frame must be showing.
            Dimension dim = new Dimension(JSonStorage.getStorage("Interface").get("EXPORTDIALOG_DIMENSION_WIDTH", 600), JSonStorage.getStorage("Interface").get("EXPORTDIALOG_DIMENSION_HEIGHT", 450));
            setSize(dim);
            setPreferredSize(dim);
            setLocation(new Point(JSonStorage.getStorage("Interface").get("EXPORTDIALOG_LOCATION_X", (int) MainWindow.getInstance().getFrame().getLocationOnScreen().getX() + 50), JSonStorage.getStorage("Interface").get("EXPORTDIALOG_LOCATION_Y", (int) MainWindow.getInstance().getFrame().getLocationOnScreen().getY() + 50)));

        }
        super.setVisible(v);
    }

    public String getMessage() {
        return null;
    }

    /**
     * Adds a list of files to the ExportTable.
     */
    public void addFiles(final ArrayList<RfsFile> files, boolean warnUser) {

        synchronized (lock) {
            boolean added = false;
            for (final RfsFile f : files) {
                if (f == null || f instanceof TransferFile) {
                    continue;
                }

                // Set for every eligible file, even one already in the table, so a batch made only
                // of duplicates still opens the dialog.
                added = true;
                // waitForEDT blocks until the row is added, so the next contains check sees it.
                if (!ExportTable.getInstance().getExtTableModel().contains(f)) {
                    new EDTHelper<Object>() {
                        public Object edtRun() {

                            ExportTable.getInstance().getExtTableModel().addElement(f);
                            return null;
                        }
                    }.waitForEDT();

                }
            }
            // A dialog that is already visible just receives the rows, with no warning.
            if (added && !isVisible()) {

                if (warnUser) {

                    Dialog.getInstance().showMessageDialog(32, TranslationKeys.EXPORTDIALOG_TITLE.translate(), TranslationKeys.EXPORTDIALOG_TITLE_WARNING_EXPIREDATE_MISSING.translate());
                }
                setVisible(true);
            }
        }
    }

}
