/*
 * Renders transfer progress for files in the explorer table. While a transfer task exists and has
 * not failed, the cell is a panel holding a type icon and a progress bar; otherwise it is a text
 * label. The task comes from the TransferFile itself or, for plain remote files, from
 * TransferController.findDownload, and getValue, the renderer and describeStatus each repeat this
 * lookup. describeStatus also supplies the text shown for files with no task and the key used for
 * sorting. The labels and the panel are shared by every cell, so each render path sets the text or
 * values it needs before returning a component.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.renderer.RenderLabel;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtProgressColumn;

public class ProgressColumn extends ExtProgressColumn<TreeNode> {

    private static final long serialVersionUID = 8865977590349844747L;

    /**
     * Shared label used for failure messages, for status text of files without a task, and as the
     * blank cell for non-file rows.
     */
    private RenderLabel textLabel = new RenderLabel();

    private JPanel panel;

    private RenderLabel iconLabel;

    public ProgressColumn(final String name, final ExtTableModel<TreeNode> model) {
        super(name, model);
        textLabel.setText(null);
        panel = new JPanel(new MigLayout("ins 0,debug"));

        iconLabel = new RenderLabel();
        iconLabel.setText(null);

        panel.add(iconLabel, "gaptop 2");
        // bar comes from ExtProgressColumn; it is fixed at 16 px high, stretches across the
        // remaining width and keeps a 3 px gap on the right.
        panel.add(bar, "growx,pushx,height 16!,gaptop 2,gapright 3");
        panel.setOpaque(false);

        setRowSorter(new ExtDefaultRowSorter<TreeNode>() {

            @Override
            public int compare(final TreeNode o1, final TreeNode o2) {

                // Rows are sorted on the describeStatus text, compared character by character, so
                // "100% / ..." sorts before "20% / ..." because '1' is less than '2'.
                if (isSortOrderToggle()) { return describeStatus(o1).compareTo(describeStatus(o2)); }

                return describeStatus(o2).compareTo(describeStatus(o1));

            }

        });

    }

    @Override
    protected String getString(final TreeNode value) {
        // Returns null because the renderer below sets the bar text itself.
        return null;
    }

    @Override
    protected int getValue(final TreeNode value) {
        // Non-file nodes, and files for which no task is found, report 0 progress.
        if (value instanceof RfsFile) {
            TransferTask ret = null;
            if (value instanceof TransferFile) {
                ret = ((TransferFile) value).getTransfer();
                if (ret == null) { throw new RuntimeException("FIXME"); }
            } else {
                ret = TransferController.getInstance().findDownload((RfsFile) value);
            }

            if (ret != null) { return ret.getProgress(); }
        }
        return 0;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        if (value instanceof RfsFile) {

            TransferTask ret = null;
            if (value instanceof TransferFile) {
                ret = ((TransferFile) value).getTransfer();
                if (ret == null) { throw new RuntimeException("FIXME"); }
            } else {
                ret = TransferController.getInstance().findDownload((RfsFile) value);
            }
            if (ret != null) {
                // A task that has finished by passing through the failed state shows its status
                // message as plain text instead of the bar.
                if (ret.isFinal() && ret.getStateMachine().hasPassed(TransferTask.failedState)) {
                    /* failed message */
                    textLabel.setIcon(null);
                    textLabel.setText(ret.getStatusMessage());
                    return textLabel;

                } else {
                    bar.setValue(ret.getProgress());
                    // The width is looked up through the column's name. Columns narrower than 100
                    // px show the bar without text, so a 90 px column shows only the fill, while a
                    // 120 px column shows text such as "40% / " followed by the ETA.
                    if (getModel().getTable().getColumn(getModel().getTable().getColumnName(column)).getWidth() < 100) {
                        bar.setString("");
                    } else {
                        bar.setString(ret.getProgress() + "% / " + ret.getEtaText());
                    }

                    // The bar background follows the table's selected or normal column colour, and
                    // the bar is made non-opaque.
                    if (isSelected) {
                        bar.setBackground(((ExtTable) table).getColumnBackgroundSelected());
                    } else {
                        bar.setBackground(((ExtTable) table).getColumnBackground());
                    }
                    bar.setOpaque(false);
                    try {
                        // The icon is loaded by transfer type at 16x16. An IOException is only
                        // logged, and the panel is still returned.
                        iconLabel.setIcon(ImageProvider.getImageIcon(ret.getType(), 16, 16, true));
                    } catch (final IOException e) {
                        Log.exception(e);
                    }
                    return panel;
                }

            }
            // Reached for files that have no transfer task.
            textLabel.setIcon(null);
            textLabel.setText(describeStatus((TreeNode) value));

        } else {
            textLabel.setText(null);
        }

        return textLabel;
    }

    private String describeStatus(final TreeNode value) {

        if (value instanceof RfsFile) {

            TransferTask ret = null;
            if (value instanceof TransferFile) {
                ret = ((TransferFile) value).getTransfer();
                if (ret == null) { throw new RuntimeException("FIXME"); }
            } else {
                ret = TransferController.getInstance().findDownload((RfsFile) value);
            }
            // An active task yields the same "progress% / eta" text that the bar shows.
            if (ret != null) { return ret.getProgress() + "% / " + ret.getEtaText(); }
            if (((RfsFile) value).getApiFile() == null) { return ""; }
            // API file type 250 yields the incomplete-upload text and 255 yields the invalid-image
            // text. Any other type falls through to the online-status check.
            switch (((RfsFile) value).getApiFile().getType()) {
                case 250:
                    return TranslationKeys.STATUSCOLUMN_INCOMPLETE_UPLOAD.translate();
                case 255:
                    return TranslationKeys.STATUSCOLUMN_INVALID_IMAGE.translate();
            }

            // Only MARKED_ILLEGAL produces text; every other status ends with an empty string.
            switch (((RfsFile) value).getApiFile().getOnlineStatus()) {

                case MARKED_ILLEGAL:
                    return TranslationKeys.STATUSCOLUMN_ABUSED.translate();

            }
        }

        return "";

    }

}
