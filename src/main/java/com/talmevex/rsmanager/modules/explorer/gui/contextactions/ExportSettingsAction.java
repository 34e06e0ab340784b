/*
 * Hands every file collected from the selection to the shared ExportDialog, and is enabled for any
 * non-empty selection.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.export.ExportDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class ExportSettingsAction extends AbstractAction {

    private static final long          serialVersionUID = 5524066307516383555L;

    private ArrayList<TreeNode> selected;

    public ExportSettingsAction(ArrayList<TreeNode> selected) {
        super(TranslationKeys.EXPORTSETTINGSACTION_MODULES_TRANSFER_GUI_TABLE_CONTEXTMENU_EXPORTSETTINGSACTION.s());
        this.selected = selected;
    }

    @Override
    public boolean isEnabled() {
        if (selected == null || selected.size() <= 0) return false;
        else
            return true;
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        // collectFilesFrom receives the raw selection, so that helper decides how folders turn
        // into files; addFiles is then called with false.
        ArrayList<RfsFile> files = FileListUtils.collectFilesFrom(selected);
        ExportDialog.getInstance().addFiles(files, false);

    }

}
