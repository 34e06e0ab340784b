/*
 * Fills the shared InfoPanel with details of the folder just selected in the sidebar tree. When
 * the selection changes, the listener takes the last component of the selected path as the folder
 * and ignores it if it has no owner. It then clears and refills the panel on the Swing event
 * thread. The header icon and description depend on whether the owner's account is premium. Root
 * folders get three count fields, and other folders get those counts plus their path.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.gui.toolbar.InfoPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.io.IOException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

public class SidebarSelectionListener implements TreeSelectionListener {

    /**
     * Every node in the tree must be an RfsFolder, because any other node type makes the cast
     * below throw ClassCastException.
     */
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getPath();

        final RfsFolder aDirectory = (RfsFolder) (path.getLastPathComponent());

        // Folders without an owner root are skipped, since the premium check and the info below
        // both reach through getOwner().getAccount().
        if ((aDirectory == null) || (aDirectory.getOwner() == null)) return;

        // EDTHelper runs edtRun on the Swing event thread once start() is called, so the panel is
        // only changed from that thread.
        new EDTHelper<Object>() {

            @Override
            public Object edtRun() {

                // The panel is cleared first so the fields added below replace those of the
                // previous selection rather than adding to them.
                InfoPanel.getInstance().clear();
                final RfsFolder directory = aDirectory;

                boolean rp = directory.getOwner().getAccount().isPremium();
                if (rp) {
                    InfoPanel.getInstance().setDescription(TranslationKeys.SIDEBARINFOHANDLER_ACCOUNTROOT_PREMIUM.s());
                    try {
                        // If loading the icon fails, the exception is only logged and the panel
                        // keeps no header icon, while the description set just before it stays.
                        InfoPanel.getInstance().setHeaderIcon(ImageProvider.getImageIcon("account_premium", 32, 32, true));
                    } catch (IOException e) {
                        Log.exception(e);
                    }
                } else {
                    InfoPanel.getInstance().setDescription(TranslationKeys.SIDEBARINFOHANDLER_ACCOUNTROOT_COLLECTOR.s());
                    try {
                        InfoPanel.getInstance().setHeaderIcon(ImageProvider.getImageIcon("account_collector", 32, 32, true));
                    } catch (IOException e) {
                        Log.exception(e);
                    }
                }

                // Root folders keep the account-type description chosen above and show element,
                // subfolder and file counts under the folder name.
                if (directory instanceof RootFolder) {

                    InfoPanel.getInstance().setTitle(directory.getName());
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_ELEMENTS.s(), "" + directory.getChildren().size(), 0, 0);
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_FOLDERS.s(), "" + directory.getSubFolders().size(), 1, 0);
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_FILES.s(), "" + directory.getFiles().size(), 1, 1);
                }

                else {
                    if (rp)
                        InfoPanel.getInstance().setDescription(TranslationKeys.SIDEBARINFOHANDLER_ACCOUNTROOT_PREMIUM.s());
                    else
                        InfoPanel.getInstance().setDescription(TranslationKeys.SIDEBARINFOHANDLER_ACCOUNTROOT_COLLECTOR.s());
                    // This call runs last of the description setters, so non-root folders end up
                    // showing the generic folder description.
                    InfoPanel.getInstance().setDescription(TranslationKeys.SIDEBARINFOHANDLER_FOLDER.s());
                    InfoPanel.getInstance().setTitle(directory.getName());
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_ELEMENTS.s(), directory.getChildren().size() + "", 0, 0);
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_FOLDERS.s(), "" + directory.getSubFolders().size(), 1, 0);
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_FILES.s(), "" + directory.getFiles().size(), 1, 1);
                    InfoPanel.getInstance().addField(TranslationKeys.SIDEBARINFOHANDLER_PATH.s(), directory.getPath() + "", 2, 0);
                }
                // The panel is repainted once, after all fields are in place.
                InfoPanel.getInstance().repaint();

                return null;
            }
        }.start();
    }

}
