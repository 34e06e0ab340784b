/*
 * Defines a hidden-by-default explorer table column that shows each file's MD5 checksum from its
 * api record. The cell is left empty for transfers, for folders, and for checksums that are
 * missing or not exactly 32 characters long.
 */
package com.talmevex.rsmanager.modules.explorer.gui.columns;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;

import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class Md5Column extends ExtTextColumn<TreeNode> {
    private static final long serialVersionUID = 4030301646643222509L;

    public Md5Column(final String name, final ExtTableModel<TreeNode> table) {
        super(name, table);
    }

    @Override
    public boolean isEnabled(TreeNode obj) {
        return true;
    }
    /**
     * Hidden until the user turns the column on.
     */
    public boolean isDefaultVisible() {
        return false;
    }

    @Override
    public boolean isSortable(TreeNode obj) {
        return true;
    }

    @Override
    protected String getStringValue(TreeNode value) {
        // Transfers are checked first, so they get an empty cell without their api file being
        // read.
        if  (value instanceof TransferFile) {
            return "";
        }
        if  (value instanceof RfsFolder) {
            return "";
        }
        // Any node other than a transfer or folder is cast to RfsFile here.
        String MD5 = ((RfsFile)value).getApiFile().getMd5Checksum();
        // An MD5 digest is 128 bits, 32 hex characters; null or any other length shows an empty
        // cell.
        if (MD5 == null || MD5.length() != 32) {
            MD5 = "";
        }
        // A checksum of valid length is returned exactly as stored, with its letter case
        // unchanged.
        return  MD5;
    }

 

}
