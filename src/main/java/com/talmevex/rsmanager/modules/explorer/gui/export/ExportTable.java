/*
 * Shows the files picked for export in a Swing table, one row each, with their share mode and
 * three per-file export settings: an expire date, a custom value and a destination. Those settings
 * live in the "ExportSettings" JSON storage under the file id plus "_expiredate", "_custom" or
 * "_destination". The static getters read that storage, the context menu actions write it through
 * input dialogs, and each write ends with fireTableDataChanged so the columns read it again. Copy
 * first checks that every row which needs a destination and an expire date has them, then puts the
 * rows on the clipboard. A listener on the explorer controller refreshes the table when a listed
 * file reports event id 2.
 */
package com.talmevex.rsmanager.modules.explorer.gui.export;

import com.talmevex.account.TrafficShareState;
import com.talmevex.filesystem.Event;
import com.talmevex.filesystem.RfsEventListener;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTransferable;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ContextMenuBuilder;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.DateParser;
import org.appwork.utils.Files;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.SelectionHighlighter;
import org.appwork.utils.swing.table.columns.ExtDateColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

@SuppressWarnings("serial")
public class ExportTable extends ExtTable<RfsFile> {

    private static final long serialVersionUID = 1L;
    /**
     * Built when the class loads, before the two fields below it, so the constructor must not use
     * dateParser or expireDateFormat. The constructor also adds a listener to
     * ExplorerController.getInstance(), so that controller must be available by the time the class
     * loads.
     */
    private static final ExportTable INSTANCE = new ExportTable();
    /**
     * Tried on the text typed in editExpireDate. editExpireDate treats a null result as a wrong
     * format and asks again.
     */
    private static final DateParser dateParser = new DateParser(new String[] { "dd.MM.yy HH:mm", "dd.MM.yy", "dd.MM.yyyy" });
    /**
     * Same pattern as the first parser pattern, so an expire date shown as the dialog's default
     * can be parsed back unchanged.
     */
    private static final SimpleDateFormat expireDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    public static ExportTable getInstance() {
        return ExportTable.INSTANCE;
    }

    private ExportTable() {
        super(new ExtTableModel<RfsFile>("EXPORTTABLE_TABLE_MODEL") {

            private static final long serialVersionUID = 1L;

            @Override
            protected void initColumns() {
                // Name column: the cell text and tooltip are both the file name. The icon comes
                // from the name's extension at 16 by 16 pixels. An IOException from the icon
                // lookup is logged, and the cell then shows no icon.
                this.addColumn(new ExtTextColumn<RfsFile>(TranslationKeys.EXPORTTABLE_NAME.translate(), this) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getToolTip(RfsFile value) {
                        return this.getStringValue(value);
                    }

                    @Override
                    protected Icon getIcon(RfsFile value) {
                        try {
                            return CrossSystem.getMime().getFileIcon(Files.getExtension(value.getName()), 16, 16);
                        } catch (IOException e) {
                            Log.exception(e);
                        }
                        return null;
                    }

                    @Override
                    protected String getStringValue(RfsFile value) {
                        return value.getName();
                    }

                });
                // Status column: a row is enabled in every mode except DISABLED. An enabled row
                // shows the mode's label and a disabled row shows "-". The tooltip explains the
                // mode.
                this.addColumn(new ExtTextColumn<RfsFile>(TranslationKeys.EXPORTTABLE_STATUS.translate(), this) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public boolean isEnabled(RfsFile obj) {
                        if (obj.getApiFile().getMode() != TrafficShareState.DISABLED) return true;
                        return false;
                    }

                    @Override
                    public String getToolTip(RfsFile obj) {
                        return ExportTable.getStatusTooltip(obj);
                    }

                    @Override
                    protected String getStringValue(RfsFile obj) {
                        if (this.isEnabled(obj)) {
                            return obj.getApiFile().getMode().getLabel();
                        } else {
                            return "-";
                        }
                    }
                });
                // Valid-until column: only the four encryption modes use an expire date, so only
                // they are enabled here. Other rows give no date and an empty text.
                this.addColumn(new ExtDateColumn<RfsFile>(TranslationKeys.EXPORTTABLE_VALIDUNTIL.translate(), this) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getToolTip(RfsFile obj) {
                        return ExportTable.getStatusTooltip(obj);
                    }

                    @Override
                    public boolean isEnabled(RfsFile obj) {
                        switch (obj.getApiFile().getMode()) {
                        case ENABLED_ENCRYPTION:
                        case ENABLED_ENCRYPTION_LIMITED:
                        case ENABLED_LOGGING_ENCRYPTION:
                        case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected void init() {
                        // Enabled rows with no valid date show this translated text, which asks
                        // for a date to be entered.
                        this.badDateText = TranslationKeys.EXPORTTABLE_VALIDUNTIL_NEEDED.translate();
                    }

                    @Override
                    protected String setText(RfsFile value, String badDate) {
                        if (this.isEnabled(value)) {
                            // Enabled rows get the column's bad-date text and disabled rows get an
                            // empty cell, so only rows that need a date ask for one.
                            return badDate;
                        } else {
                            return "";
                        }
                    }

                    @Override
                    protected Date getDate(RfsFile file) {
                        if (this.isEnabled(file)) {
                            // getExpireDate returns null for a stored time that is not after now,
                            // so an expired date shows the same as a missing one.
                            return ExportTable.getExpireDate(file);
                        } else {
                            return null;
                        }
                    }
                });

                // Custom value column, enabled for the same four encryption modes. Unlike the
                // other columns, its tooltip is the plain mode label.
                this.addColumn(new ExtTextColumn<RfsFile>(TranslationKeys.EXPORTTABLE_COMMENT.translate(), this) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getToolTip(RfsFile obj) {
                        return obj.getApiFile().getMode().getLabel();
                    }

                    @Override
                    public boolean isEnabled(RfsFile obj) {
                        switch (obj.getApiFile().getMode()) {
                        case ENABLED_ENCRYPTION:
                        case ENABLED_ENCRYPTION_LIMITED:
                        case ENABLED_LOGGING_ENCRYPTION:
                        case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected String getStringValue(RfsFile value) {
                        if (this.isEnabled(value)) {
                            final String ret = ExportTable.getCustomValue(value);
                            // A row with nothing stored shows "-", the same as a disabled row.
                            return ret == null ? "-" : ret;
                        } else {
                            return "-";
                        }
                    }
                });
                // Destination column: only the two LIMITED encryption modes take a destination, so
                // only they are enabled.
                this.addColumn(new ExtTextColumn<RfsFile>(TranslationKeys.EXPORTTABLE_DESTINATIONACCOUNT.translate(), this) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getToolTip(RfsFile obj) {
                        return ExportTable.getStatusTooltip(obj);
                    }

                    @Override
                    public boolean isEnabled(RfsFile obj) {
                        switch (obj.getApiFile().getMode()) {
                        case ENABLED_ENCRYPTION_LIMITED:
                        case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected String getStringValue(RfsFile value) {
                        if (this.isEnabled(value)) {
                            final String ret = ExportTable.getDestination(value);
                            return ret == null ? "-" : ret;
                        } else {
                            return "-";
                        }
                    }
                });
            }
        }, "EXPORT_TABLE");
        ExplorerController.getInstance().getListeners().addListener(new RfsEventListener() {

            @Override
            public void onEvent(Event event) {
                // refresh the table when a listed file reports event id 2
                if (event.getCaller() instanceof RfsFile && event.getEventID() == 2) {
                    // The contains check makes events from files outside this table cause no
                    // refresh. A refresh makes every column read the mode and the stored settings
                    // again.
                    if (ExportTable.this.getExtTableModel().contains((RfsFile) event.getCaller())) {
                        ExportTable.this.getExtTableModel().fireTableDataChanged();
                    }
                }
            }

        });
        this.setShowVerticalLines(false);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setRowHeight(22);
        this.addRowHighlighter(new SelectionHighlighter(null, ColorKeys.getColor(ColorKeys.SELECTION, 50)));
        this.addRowHighlighter(new AlternateHighlighter(null, ColorKeys.getColor(ColorKeys.ALTERNATE_ROW, 15)));
        this.setSearchEnabled(true);

    }

    /**
     * Maps each of the seven listed share modes to its translated explanation. Any other value
     * returns null. The status, valid-until and destination columns share it as their tooltip.
     */
    protected static String getStatusTooltip(RfsFile obj) {
        switch (obj.getApiFile().getMode()) {
        case DISABLED:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_DISABLED.translate();
        case ENABLED:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_ENABLED.translate();
        case ENABLED_ENCRYPTION:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_ENCRYPTION.translate();
        case ENABLED_ENCRYPTION_LIMITED:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_ENCRYPTIONLIMITED2.translate();
        case ENABLED_LOGGING:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_LOGGING.translate();
        case ENABLED_LOGGING_ENCRYPTION:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_LOGGINGENCRYPTION.translate();
        case ENABLED_LOGGING_ENCRYPTION_LIMITED:
            return TranslationKeys.EXPORTTABLE_STATUS_TOOLTIP_LOGGINGENCRYPTIONLIMITED2.translate();
        }
        return null;
    }

    @Override
    protected JPopupMenu onContextMenu(final JPopupMenu popup, final RfsFile contextObject, final ArrayList<RfsFile> selection) {
        // With a null or empty selection no menu is built, and null is returned in place of the
        // popup.
        if (selection == null || selection.size() == 0) return null;
        // The label gets the selection size for its count. The action is enabled if at least one
        // selected file is in an encryption mode, but editExpireDate then writes the date for
        // every selected file.
        popup.add(new LocalizedAction(TranslationKeys.EXPORTTABLE_EXPIREDATE_SET.translate(selection.size())) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                for (final RfsFile file : selection) {
                    switch (file.getApiFile().getMode()) {
                    case ENABLED_ENCRYPTION:
                    case ENABLED_ENCRYPTION_LIMITED:
                    case ENABLED_LOGGING_ENCRYPTION:
                    case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                ExportTable.this.editExpireDate(selection);
            }
        });
        // Enabled under the same rule as the expire date action. editCustomValue likewise stores
        // the value for the whole selection.
        popup.add(new LocalizedAction(TranslationKeys.EXPORTTABLE_CUSTOMVALUE_SET.translate(selection.size())) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                for (final RfsFile file : selection) {
                    switch (file.getApiFile().getMode()) {
                    case ENABLED_ENCRYPTION:
                    case ENABLED_ENCRYPTION_LIMITED:
                    case ENABLED_LOGGING_ENCRYPTION:
                    case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                ExportTable.this.editCustomValue(selection);
            }
        });
        // Enabled only if a selected file is in one of the two LIMITED modes, the only modes that
        // show a destination.
        popup.add(new LocalizedAction(TranslationKeys.EXPORTTABLE_DESTINATIONVALUE_SET.translate(selection.size())) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                for (final RfsFile file : selection) {
                    switch (file.getApiFile().getMode()) {
                    case ENABLED_ENCRYPTION_LIMITED:
                    case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                ExportTable.this.editDestinationValue(selection);
            }
        });
        // The traffic share submenu is built from the same selection, so mode changes apply to
        // these rows.
        popup.add(ContextMenuBuilder.createTrafficShareMenu(selection));
        popup.addSeparator();
        popup.add(new LocalizedAction(TranslationKeys.COPYACTION_GUI_COPYACTION.translate()) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // onShortcutCopy does not read its KeyEvent, so passing null is enough here.
                ExportTable.this.onShortcutCopy(selection, null);
            }
        });

        popup.add(new LocalizedAction(TranslationKeys.DELETEACTION_DELETE.translate()) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // onShortcutDelete ignores evt and direct and only removes rows from this table's
                // model.
                ExportTable.this.onShortcutDelete(selection, null, false);
            }
        });
        return popup;
    }

    /**
     * Asks for one custom value and stores it for all selected files. The dialog starts with the
     * value the encryption-mode files share. For example, stored "a" and "a" give "a" as the
     * default, while "a" and "b", or "a" and nothing stored, clear the default to null.
     */
    protected void editCustomValue(ArrayList<RfsFile> selection) {
        String prev = null;
        // preselect the stored value if the files share one
        for (final RfsFile file : selection) {
            switch (file.getApiFile().getMode()) {
            case ENABLED_ENCRYPTION:
            case ENABLED_ENCRYPTION_LIMITED:
            case ENABLED_LOGGING_ENCRYPTION:
            case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                if (prev != null && !prev.equals(JSonStorage.getStorage("ExportSettings").get(file.getId() + "_custom", null))) {
                    prev = null;
                } else {
                    prev = JSonStorage.getStorage("ExportSettings").get(file.getId() + "_custom", null);
                }
            }
        }
        // A null return means the dialog was cancelled, and nothing is stored.
        prev = Dialog.getInstance().showInputDialog(0, TranslationKeys.EXPORTTABLE_EDIT_CUSTOMVALUE.translate(), prev);
        if (prev == null) { return; }
        try {
            // The limit counts the URL-encoded UTF-8 form, not the typed characters. A space
            // becomes "+" (one character), but "ä" becomes "%C3%A4" (six), so 17 such letters give
            // 102 characters and are refused.
            if (URLEncoder.encode(prev, "UTF-8").length() > 100) {
                Dialog.getInstance().showMessageDialog(TranslationKeys.DIALOG_TITLE_ERROR.translate(), TranslationKeys.EXPORTTABLE_CUSTOMVALUE_BAD.translate());
                // An over-long entry is refused, and the stored values stay.
                return;
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected. If it ran, the
            // value would be stored without the length check.
            Log.exception(e);
        }
        // The value is written for every selected file, whatever its mode. Non-encryption rows
        // just don't show it.
        for (final RfsFile file : selection) {
            JSonStorage.getStorage("ExportSettings").put(file.getId() + "_custom", prev);
        }
        this.getExtTableModel().fireTableDataChanged();

    }

    /**
     * Same flow as editCustomValue but for the destination. The default comes only from files in
     * the two LIMITED modes, and the value has no length limit.
     */
    protected void editDestinationValue(ArrayList<RfsFile> selection) {
        String prev = null;
        for (final RfsFile file : selection) {
            switch (file.getApiFile().getMode()) {
            case ENABLED_ENCRYPTION_LIMITED:
            case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                if (prev != null && !prev.equals(JSonStorage.getStorage("ExportSettings").get(file.getId() + "_destination", null))) {
                    prev = null;
                } else {
                    prev = JSonStorage.getStorage("ExportSettings").get(file.getId() + "_destination", null);
                }
            }
        }
        prev = Dialog.getInstance().showInputDialog(0, TranslationKeys.EXPORTTABLE_EDIT_DESTINATIONVALUE.translate(), prev);
        if (prev == null) { return; }
        for (final RfsFile file : selection) {
            JSonStorage.getStorage("ExportSettings").put(file.getId() + "_destination", prev);
        }
        this.getExtTableModel().fireTableDataChanged();

    }

    /**
     * currenttime is taken once, and both the default and the check on the entered date compare
     * against it. Stored times not after it count as absent and do not affect the default.
     */
    protected void editExpireDate(ArrayList<RfsFile> selection) {
        String prev = null;
        final long currenttime = new Date().getTime();
        for (final RfsFile file : selection) {
            switch (file.getApiFile().getMode()) {
            case ENABLED_ENCRYPTION:
            case ENABLED_ENCRYPTION_LIMITED:
            case ENABLED_LOGGING_ENCRYPTION:
            case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                // A missing entry reads as -1, which is never after now. Reading through Number
                // takes the long value whatever numeric box the storage hands back.
                final Number value = (Number) JSonStorage.getStorage("ExportSettings").get(file.getId() + "_expiredate", -1l);
                if (value.longValue() > currenttime) {
                    // Only future dates are formatted here. The default stays non-null only if all
                    // of them format to the same minute.
                    final String form = ExportTable.expireDateFormat.format(new Date(value.longValue()));
                    if (prev != null && !prev.equals(form)) {
                        prev = null;
                    } else {
                        prev = form;
                    }
                }
            }
        }
        Date time = null;
        // ask again until a valid date in the future is entered or the dialog is cancelled
        while (time == null) {
            prev = Dialog.getInstance().showInputDialog(0, TranslationKeys.EXPORTTABLE_EDIT_DATEVALUE.translate(), prev);
            if (prev == null) { return; }
            // Double quotes are removed before parsing, so a pasted "01.02.03" is read like
            // 01.02.03.
            time = ExportTable.dateParser.parseDate(prev.replaceAll("\"", ""));
            if (time == null) {
                Dialog.getInstance().showMessageDialog(TranslationKeys.DIALOG_TITLE_ERROR.translate(), TranslationKeys.EXPORTTABLE_DATE_WRONG_FORMAT.translate());
            } else if (time.getTime() <= currenttime) {
                Dialog.getInstance().showMessageDialog(TranslationKeys.DIALOG_TITLE_ERROR.translate(), TranslationKeys.EXPORTTABLE_DATE_BAD.translate());
                time = null;
            }
        }
        for (final RfsFile file : selection) {
            // Stored as epoch milliseconds for every selected file. getExpireDate reads that key
            // back.
            JSonStorage.getStorage("ExportSettings").put(file.getId() + "_expiredate", time.getTime());
        }
        this.getExtTableModel().fireTableDataChanged();
    }

    /**
     * Checks destinations first, then expire dates, and stops at the first warning without
     * touching the clipboard. It returns true on every path.
     */
    @Override
    protected boolean onShortcutCopy(ArrayList<RfsFile> selectedObjects, KeyEvent evt) {
        if (!this.hasDestinations(selectedObjects)) {
            Dialog.getInstance().showMessageDialog(32, TranslationKeys.EXPORTDIALOG_TITLE.translate(), TranslationKeys.EXPORTDIALOG_TITLE_WARNING_DESTINATION_MISSING.translate());
            return true;
        }
        if (!this.hasExpireDates(selectedObjects)) {
            Dialog.getInstance().showMessageDialog(32, TranslationKeys.EXPORTDIALOG_TITLE.translate(), TranslationKeys.EXPORTDIALOG_TITLE_WARNING_EXPIREDATE_MISSING.translate());
            return true;
        }
        // Marked string-only and then placed on the system clipboard with no owner to notify.
        final ExplorerTransferable ret = new ExplorerTransferable(selectedObjects);
        ret.setStringOnly(true);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ret, null);
        return true;
    }

    /**
     * Returns false at the first LIMITED-mode file with no stored destination. TransferFile
     * entries are skipped, and an empty list gives true.
     */
    private boolean hasDestinations(ArrayList<RfsFile> files) {
        for (final RfsFile file : files) {
            if (file instanceof TransferFile) {
                continue;
            }
            switch (file.getApiFile().getMode()) {
            case ENABLED_ENCRYPTION_LIMITED:
            case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                if (ExportTable.getDestination(file) == null) { return false; }
            }
        }
        return true;
    }

    @Override
    protected boolean onShortcutDelete(final ArrayList<RfsFile> selectedObjects, final KeyEvent evt, final boolean direct) {
        // The last row removed also hides the export dialog, so it never stays open with an empty
        // table.
        this.getExtTableModel().removeAll(selectedObjects);
        if (this.getExtTableModel().size() == 0) {
            ExportDialog.getInstance().setVisible(false);
        }
        return true;
    }

    /**
     * Returns false at the first encryption-mode file with no future expire date. An expired date
     * counts as missing, TransferFile entries are skipped, and an empty list gives true.
     */
    public boolean hasExpireDates(ArrayList<RfsFile> files) {
        for (final RfsFile file : files) {
            if (file instanceof TransferFile) {
                continue;
            }
            switch (file.getApiFile().getMode()) {
            case ENABLED_ENCRYPTION:
            case ENABLED_ENCRYPTION_LIMITED:
            case ENABLED_LOGGING_ENCRYPTION:
            case ENABLED_LOGGING_ENCRYPTION_LIMITED:
                if (ExportTable.getExpireDate(file) == null) { return false; }
            }
        }
        return true;
    }

    /**
     * Compares against the clock on each call, so a stored date turns into null as soon as it
     * passes. The default of -1 also gives null.
     */
    public static Date getExpireDate(RfsFile file) {
        final Number value = (Number) JSonStorage.getStorage("ExportSettings").get(file.getId() + "_expiredate", -1l);
        if (value.longValue() > new Date().getTime()) {
            return new Date(value.longValue());
        } else {
            return null;
        }
    }

    /**
     * Returns null when no custom value was ever stored for the file id.
     */
    public static String getCustomValue(RfsFile file) {
        return JSonStorage.getStorage("ExportSettings").get(file.getId() + "_custom", null);
    }

    /**
     * Returns null when no destination was stored. hasDestinations uses that null to block
     * copying.
     */
    private static String getDestination(RfsFile file) {
        return JSonStorage.getStorage("ExportSettings").get(file.getId() + "_destination", null);
    }
}
