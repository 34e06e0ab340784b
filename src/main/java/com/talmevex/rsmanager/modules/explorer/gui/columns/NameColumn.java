/*
 * Renders each tree node as an icon plus name, lets the user rename files and folders in place,
 * and sorts folders apart from files by name. One shared label is reconfigured on every cell
 * render, with the icon chosen by node type and, for folders, by the owner account's premium and
 * anti-hack state. Editing loads the name into a text field, setValue passes the committed text to
 * rename, and cells can only be edited after setEditable(true).
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsTrashFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Component;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.appwork.utils.Files;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.JTextFieldLimited;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.renderer.RenderLabel;
import org.appwork.utils.swing.table.ExtColumn;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTableModel;

public class NameColumn extends ExtColumn<TreeNode> {

    private static final long serialVersionUID = 4875478350893246529L;

    /**
     * Single label reused for every cell, so each render call sets both icon and text to avoid
     * carrying over values from the previous row.
     */
    private JLabel            renderer;
    private ImageIcon         collectorIcon;
    private ImageIcon         premiumIcon;
    private JTextFieldLimited editor;

    private ImageIcon         virtualIcon;

    private String            trashLabel;

    private ImageIcon         trashEmptyIcon;

    private ImageIcon         trashFullIcon;

    /**
     * The _ah icons are used when isAntiHackEnabled() is true and getAntiHackKey() is still null for the
     * folder owner's account.
     */
    private ImageIcon collectorAhIcon;

    private ImageIcon premiumAhIcon;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public NameColumn(String name, ExtTableModel<TreeNode> model) {
        super(name, model);
        renderer = new RenderLabel();
        renderer.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
        setClickcount(-1);
        editor = new JTextFieldLimited(100, Pattern.compile("[a-zA-Z0-9\\.\\-\\_]+"));
        trashLabel = TranslationKeys.NAMECOLUMN_MODULES_EXPLORER_GUI_TABLE_COLUMN_NAMECOLUMN_TRASH.s();

        // Icon loading failures are only logged; the field stays null and the affected cells
        // render without an icon.
        try {
            trashEmptyIcon = ImageProvider.getImageIcon("trash_empty", 16, 16, true);
            trashFullIcon = ImageProvider.getImageIcon("trash_full", 16, 16, true);
        } catch (IOException e) {
            Log.exception(e);
        }

        try {

            collectorIcon = ImageProvider.getImageIcon("account_collector", 20, 20, true);
            premiumIcon = ImageProvider.getImageIcon("account_premium", 20, 20, true);
            collectorAhIcon = ImageProvider.getImageIcon("account_collector_ah", 20, 20, true);
            premiumAhIcon = ImageProvider.getImageIcon("account_premium_ah", 20, 20, true);
            virtualIcon = ImageProvider.getImageIcon("virtual", 20, 20, true);
        } catch (IOException e) {
            Log.exception(e);
        }

        this.setRowSorter(new ExtDefaultRowSorter<TreeNode>() {

            @Override
            public int compare(TreeNode o1, TreeNode o2) {
                // Toggle on puts folders before files and orders names case-insensitively, so
                // "abc" precedes "ABD"; toggle off puts files first and reverses the name order.
                // Two folders, two files, or any other pairing fall through to the name
                // comparison.
                if (isSortOrderToggle()) {
                    if (o1 instanceof RfsFolder && o2 instanceof RfsFile) {
                        return -1;
                    } else if (o2 instanceof RfsFolder && o1 instanceof RfsFile) {

                        return 1;
                    } else {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }

                } else {
                    if (o1 instanceof RfsFolder && o2 instanceof RfsFile) {
                        return 1;
                    } else if (o2 instanceof RfsFolder && o1 instanceof RfsFile) {

                        return -1;
                    } else {
                        return o2.getName().compareToIgnoreCase(o1.getName());
                    }

                }
            }
        });
    }

    @Override
    public boolean isEnabled(TreeNode obj) {
        return true;
    }

    @Override
    public boolean isSortable(TreeNode obj) {
        return true;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editor.setText(((TreeNode) value).getName());
        return editor;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Trash is checked before the general folder branch so it gets its fill-state icon and its
        // localized label instead of an account icon.
        if (value instanceof RfsTrashFolder) {
            renderer.setIcon(((RfsTrashFolder) value).isEmpty() ? trashEmptyIcon : trashFullIcon);
        } else if (value instanceof RfsFolder) {

            // Both flags default to false, so a folder whose owner, account or API lookup throws
            // gets the plain collector icon.
            boolean rp = false;
            try {
                rp = ((RfsFolder) value).getOwner().getAccount().isPremium();
            } catch (Exception e) {
                Log.exception(e);
            }
            boolean ah = false;
            try {
                ah = ((TreeNode) value).getOwner().getAccount().getApi().isAntiHackEnabled() && ((TreeNode) value).getOwner().getAccount().getApi().getAntiHackKey() == null;
            } catch (Exception e) {
                Log.exception(e);
            }

            if (rp) {
                try {
                    renderer.setIcon(ah ? premiumAhIcon : premiumIcon);
                } catch (Throwable e) {
               
                    renderer.setIcon(premiumIcon);
                }
            } else {
                try {
                    renderer.setIcon(ah ? collectorAhIcon : collectorIcon);
                } catch (Throwable e) {
                    
                    renderer.setIcon(collectorIcon);
                }
            }
        } else if (value instanceof TransferFile) {
            renderer.setIcon(virtualIcon);
        } else {

            try {
                // Other nodes get the system icon registered for the name's extension.
                renderer.setIcon(CrossSystem.getMime().getFileIcon(Files.getExtension(((TreeNode) value).getName()), 16, 16));
            } catch (IOException e) {
                Log.exception(e);
            }
        }

        // A transparent label lets the table's own row and selection background show through.
        renderer.setOpaque(false);

        if (value instanceof RfsTrashFolder) {
            renderer.setText(trashLabel);
        } else {
            renderer.setText(((TreeNode) value).getName());
        }
        return renderer;
    }

    /**
     * Returns the editor text as it stands; no trimming or check is done here.
     */
    public Object getCellEditorValue() {
        return editor.getText();
    }

    /**
     * Off by default, and one flag covers every row, so setEditable switches renaming on or off
     * for the whole column.
     */
    private boolean editable = false;

    @Override
    public boolean isEditable(TreeNode obj) {

        return editable;
    }

    @Override
    public void setValue(Object value, TreeNode node) {

        // Only folders and files are renamed; other node types are ignored. An ApiException from
        // the rename is shown in an error dialog instead of being thrown.
        try {
            String newName = value.toString();
            if (node instanceof RfsFolder) {
                ((RfsFolder) node).rename(newName);
            } else if (node instanceof RfsFile) {
                ((RfsFile) node).rename(newName);
            }
        } catch (ApiException e) {
            Dialog.getInstance().showErrorDialog(e.getLocalizedMessage());
        }
    }

}
