/*
 * Fills the shared InfoPanel with details about whichever node is selected in the explorer table.
 * valueChanged looks up the node of the selected row and hands it to showSelection, which picks
 * one of three layouts by node type: transfer file, remote file, or folder. Each layout clears the
 * panel, sets description, header icon, title and fields, then repaints, all inside an EDTHelper
 * so the Swing components are changed on the event dispatch thread.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.gui.toolbar.InfoPanel;

import java.io.IOException;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.appwork.utils.Files;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.EDTHelper;

public class InfoPanelHandler implements ListSelectionListener {

    private final InfoPanel            infoPanel;
    /**
     * Last node passed to showSelection, kept even when it is null.
     */
    private Object selected                      = null;

    public InfoPanelHandler() {
        infoPanel = InfoPanel.getInstance();
    }

    public Object getSelected() {
        return selected;
    }

    public void showSelection(Object selected) {
        this.selected = selected;
        // A null selection is stored but the panel is left as it was, not cleared.
        if (selected == null) return;
        if (selected instanceof TransferFile) {
            final TransferFile transferFile = (TransferFile) selected;
            // The node is copied into a final local so the anonymous EDTHelper can capture it.
            new EDTHelper<Object>() {

                @Override
                public Object edtRun() {
                    // Clearing first keeps fields of the previously shown node from mixing with
                    // the new ones.
                    infoPanel.clear();
                    InfoPanel.getInstance().setDescription(TranslationKeys.TABLEINFOPANELHANDLER__VIRTUALFILE_DECS.s(transferFile.getTransfer().getLabel()));
                    try {
                        InfoPanel.getInstance().setHeaderIcon(ImageProvider.getImageIcon("virtual", 32, 32, true));
                    } catch (IOException e) {
                        Log.exception(e);
                    }
                    InfoPanel.getInstance().setTitle(transferFile.getName());
                    // Concatenating with an empty string turns a null path into the text "null"
                    // instead of throwing.
                    InfoPanel.getInstance().addField(TranslationKeys.TABLEINFOPANELHANDLER_PATH.s(), "" + transferFile.getPath(), 0, 1);
                    InfoPanel.getInstance().repaint();
                    return null;
                }
            }.start();
        } else if (selected instanceof RfsFile) {
            final RfsFile rfsFile = (RfsFile) selected;
            new EDTHelper<Object>() {

                @Override
                public Object edtRun() {
                    infoPanel.clear();
                    InfoPanel.getInstance().setDescription(TranslationKeys.TABLEINFOPANELHANDLER__RFSFILE_DECS.s());
                    try {
                        InfoPanel.getInstance().setHeaderIcon(CrossSystem.getMime().getFileIcon(Files.getExtension(rfsFile.getName()), 32, 32));
                    } catch (IOException e) {
                        Log.exception(e);
                    }
                    InfoPanel.getInstance().setTitle(rfsFile.getName());
                    InfoPanel.getInstance().addField(TranslationKeys.TABLEINFOPANELHANDLER_PATH.s(), "" + rfsFile.getPath(), 0, 1);
                    InfoPanel.getInstance().repaint();
                    return null;
                }
            }.start();
        } else {
            // Any node that is neither a transfer file nor a remote file is cast to RfsFolder, so
            // this branch assumes the table holds only these kinds.
            final RfsFolder directory;
            // a virtual folder is shown as its parent folder
            if (selected instanceof RfsVirtualFolder) {
                directory = ((RfsVirtualFolder) selected).getParent();
            } else {
                directory = (RfsFolder) selected;
            }
            new EDTHelper<Object>() {

                @Override
                public Object edtRun() {
                    infoPanel.clear();
                    // Premium accounts get the premium description and icon, others the collector
                    // ones; icon load errors are ignored here, unlike the other branches, which
                    // log them.
                    boolean pro = directory.getOwner().getAccount().isPremium();
                    if (pro) {
                        InfoPanel.getInstance().setDescription(TranslationKeys.TABLEINFOPANELHANDLER_ACCOUNTROOT_PREMIUM.s());
                        try {
                            InfoPanel.getInstance().setHeaderIcon(ImageProvider.getImageIcon("account_premium", 32, 32, true));
                        } catch (IOException e) {
                        }
                    } else {
                        InfoPanel.getInstance().setDescription(TranslationKeys.TABLEINFOPANELHANDLER_ACCOUNTROOT_COLLECTOR.s());
                        try {
                            InfoPanel.getInstance().setHeaderIcon(ImageProvider.getImageIcon("account_collector", 32, 32, true));
                        } catch (IOException e) {
                        }
                    }
                    InfoPanel.getInstance().setDescription(TranslationKeys.TABLEINFOPANELHANDLER_FOLDER.s());
                    InfoPanel.getInstance().setTitle(directory.getName());
                    // Counts are read when the selection changes, so they reflect the folder's
                    // children as loaded at that moment.
                    InfoPanel.getInstance().addField(TranslationKeys.TABLEINFOPANELHANDLER_ELEMENTS.s(), "" + directory.getChildren().size(), 0, 1);
                    InfoPanel.getInstance().addField(TranslationKeys.TABLEINFOPANELHANDLER_FOLDERS.s(), "" + directory.getSubFolders().size(), 1, 0);
                    InfoPanel.getInstance().addField(TranslationKeys.TABLEINFOPANELHANDLER_FILES.s(), "" + directory.getFiles().size(), 1, 1);
                    InfoPanel.getInstance().addField(TranslationKeys.TABLEINFOPANELHANDLER_PATH.s(), "" + directory.getPath(), 2, 0);
                    InfoPanel.getInstance().repaint();
                    return null;
                }
            }.start();

        }

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow gives the lowest selected index, so with several rows selected only the
        // first is shown.
        Object selected = ExplorerTable.getInstance().getModel().getObjectbyRow(ExplorerTable.getInstance().getSelectedRow());
        showSelection(selected);
    }

}
