/*
 * Asks how to resolve a clash with an existing file and returns a numeric choice. AbstractDialog
 * calls layoutDialogContent to build a message, four grouped radio buttons and a name field. It
 * preselects the option stored under "DO_ON_FILE_EXISTS" in the "DOWNLOAD" storage and proposes an
 * unused numbered name. The radio listeners keep result in step with the selection and enable the
 * name field only for renaming. createReturnValue goes through getChosenAction, which writes
 * result back to storage only when the dialog was confirmed; renameField, and so getNewName, is
 * usable only after layoutDialogContent has run.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Files;
import org.appwork.utils.swing.dialog.AbstractDialog;

/**
 * This dialog is shown when the target file already exists. It lets the user
 * overwrite, skip, move or rename the target file; the choice is remembered.
 */
public class FileExistsDialog extends org.appwork.utils.swing.dialog.AbstractDialog<Integer> {

    private static final long serialVersionUID = 3779238515088665521L;

    private JTextPane messagePane;

    /**
     * File whose name clashes; the constructor uses only its name, for the title, while
     * layoutDialogContent uses its full path for the message and its name and folder for the
     * proposed new name.
     */
    private File targetFile;

    private JRadioButton overwriteRadio;

    private JRadioButton skipRadio;

    private JRadioButton renameRadio;

    /**
     * Holds the proposed or user-edited new name; it is enabled only while the rename option is
     * selected.
     */
    private JTextField renameField;

    private JRadioButton moveRadio;
    /* 0 = overwrite, 1 = skip, 2 = move, 3 = rename */
    protected int result = 3;

    /**
     * Creates a new instance of FileExistsDialog
     * 
     * @param newFile
     * @throws IOException
     */
    public FileExistsDialog(final File newFile) throws IOException {
        super(272, TranslationKeys.FILEEXISTSDIALOG_TITLE.translate(newFile.getName()), null, null, null);

        this.targetFile = newFile;

    }

    /**
     * Diese Methode wird von abstractDialog aufgerufen um die Conponenten im
     * Contentpane anzuordnen -> anstelle des Layoutmanagers
     * 
     * @return
     */
    public JComponent layoutDialogContent() {

        /* create a panel with migLayout and add components */
        final JPanel contentpane = new JPanel(new MigLayout("ins 0,wrap 1", "[fill,grow]"));

        this.messagePane = new JTextPane();
        this.messagePane.setBorder(null);
        this.messagePane.setBackground(null);
        this.messagePane.setOpaque(false);
        this.messagePane.setText(TranslationKeys.FILEEXISTSDIALOG_MESSAGE.translate(this.targetFile.getAbsoluteFile()));
        this.messagePane.setEditable(false);
        this.messagePane.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        contentpane.add(this.messagePane, "width 400:n:n");

        this.overwriteRadio = new JRadioButton(TranslationKeys.FILEEXISTSDIALOG_OVERWRITE.translate());
        this.skipRadio = new JRadioButton(TranslationKeys.FILEEXISTSDIALOG_SKIP.translate());
        this.moveRadio = new JRadioButton(TranslationKeys.FILEEXISTSDIALOG_MOVE.translate());
        this.renameRadio = new JRadioButton(TranslationKeys.FILEEXISTSDIALOG_RENAME.translate());
        // The group makes the four options mutually exclusive, so at most one result value is
        // shown as selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(this.overwriteRadio);
        group.add(this.skipRadio);
        group.add(this.moveRadio);
        group.add(this.renameRadio);
        contentpane.add(this.overwriteRadio, "");
        contentpane.add(this.skipRadio, "");
        contentpane.add(this.moveRadio, "");
        contentpane.add(this.renameRadio, "");
        this.renameField = new JTextField();
        // The field spans the row and is indented 20 px, placing it under the rename option it
        // belongs to.
        contentpane.add(this.renameField, "spanx,pushx,growx,gapleft 20");
        this.renameField.setEnabled(false);

        /* create new filename which can be used for renaming the target file */
        String ext = Files.getExtension(this.targetFile.getName());
        int extLength = 0;
        // extLength also counts the dot, so it is 0 without an extension and, for example, 4 for
        // "avi".
        if ((ext == null) || (ext.length() == 0)) {
            ext = "";
            extLength = 0;
        } else {
            extLength = ext.length() + 1;
        }
        // The base name without the extension has every "(digits)" group removed, so numbering
        // does not stack: "movie(1).avi" gives the base "movie".
        String newName = this.targetFile.getName().substring(0, this.targetFile.getName().length() - extLength).replaceAll("\\(\\d+\\)", "");
        File newFile = this.targetFile;
        int i = 0;
        // The loop starts at the target itself, so a target that does not exist keeps its own
        // name; otherwise it counts up from 1 in the same folder, e.g. "movie(1).avi" is taken, so
        // "movie(2).avi" is proposed if free.
        while (newFile.exists()) {
            i++;
            newFile = new File(this.targetFile.getParentFile(), newName + "(" + i + ")" + (ext.length() == 0 ? "" : "." + ext));
        }
        this.renameField.setText(newFile.getName());

        this.overwriteRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                FileExistsDialog.this.result = 0;
                FileExistsDialog.this.renameField.setEnabled(false);
            }
        });
        this.skipRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                FileExistsDialog.this.result = 1;
                FileExistsDialog.this.renameField.setEnabled(false);
            }
        });
        this.moveRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                FileExistsDialog.this.result = 2;
                FileExistsDialog.this.renameField.setEnabled(false);
            }
        });
        this.renameRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                FileExistsDialog.this.result = 3;
                FileExistsDialog.this.renameField.setEnabled(true);
            }
        });
        // The stored choice defaults to 3 and preselects the option; setSelected does not fire
        // ActionListeners, so each case sets result and the field state by hand, and any other
        // stored value selects no button and leaves result at 3.
        switch ((Integer) JSonStorage.getStorage("DOWNLOAD").get("DO_ON_FILE_EXISTS", 3)) {
        case 0:
            this.overwriteRadio.setSelected(true);
            this.result = 0;
            break;
        case 1:
            this.skipRadio.setSelected(true);
            this.result = 1;
            break;
        case 2:
            this.moveRadio.setSelected(true);
            this.result = 2;
            break;
        case 3:
            this.renameField.setEnabled(true);
            this.renameRadio.setSelected(true);
            this.result = 3;
            break;
        default:
            break;
        }

        /* return the panel */
        return contentpane;

    }

    public Integer getChosenAction() {

        // Only a return mask with the bit of value 2 set counts as confirmed; otherwise the stored
        // preference is left as it was.
        if ((this.getReturnmask() & 2) == 0) {
            /* dialog was not confirmed, return -1 */
            return -1;
        } else {
            // Storing the result here makes it the preselected option the next time the dialog is
            // laid out.
            JSonStorage.getStorage("DOWNLOAD").put("DO_ON_FILE_EXISTS", Integer.valueOf(this.result));

            return this.result;
        }
    }

    public String getNewName() {
        return this.renameField.getText();
    }

    @Override
    protected Integer createReturnValue() {
        // The dialog's return value comes from getChosenAction, so producing it also stores the
        // choice when confirmed.
        return getChosenAction();
    }

}
