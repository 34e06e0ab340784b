/*
 * Shows a given folder by asking the shared SideBar to select it, and keeps the inherited enabled
 * state.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenFolderAction extends AbstractAction {

    private static final long serialVersionUID = 5573658987127744871L;
    private RfsFolder         directory;

    public OpenFolderAction(RfsFolder directory) {
        super(TranslationKeys.OPENFOLDERACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_OPENFOLDERACTION_OPENFOLDERACTION.s());
        this.directory = directory;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SideBar.getInstance().selectDir(directory);

    }

}
