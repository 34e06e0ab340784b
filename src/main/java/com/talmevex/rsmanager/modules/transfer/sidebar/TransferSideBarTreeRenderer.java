/*
 * Draws every sidebar node with one shared label and picks its icon and text by node identity. The
 * root shows the "all" text. Each class node shows its localized name followed by the current
 * count from TransferController in brackets, and any other value shows the unknown text. Counts
 * are read at paint time, so they change on screen only when a row is repainted, for example after
 * TransferSideBarTreeModel reloads.
 */
package com.talmevex.rsmanager.modules.transfer.sidebar;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.awt.Component;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.swing.renderer.RenderLabel;

public class TransferSideBarTreeRenderer extends DefaultTreeCellRenderer {
	
	private static final long serialVersionUID = -5287503961236377252L;
	/**
	 * The same label is returned for every cell. The sel, expanded, leaf, row and hasFocus
	 * arguments are never read, so a row's look depends only on its node.
	 */
	private JLabel label;
	private ImageIcon transferIcon;
	private ImageIcon uploadIcon;
	private ImageIcon downloadIcon;
	private ImageIcon defaultIcon;
	private ImageIcon remoteIcon;
	

	/**
	 * Loads all five icons at 20x20. An IOException propagates to the caller, which then keeps the
	 * default renderer.
	 */
	public TransferSideBarTreeRenderer() throws IOException {
		this.label = new RenderLabel();
		this.label.setOpaque(true);
		
		this.transferIcon = ImageProvider.getImageIcon("transfer", 20, 20, true);
		this.uploadIcon = ImageProvider.getImageIcon("upload", 20, 20, true);
		this.downloadIcon = ImageProvider.getImageIcon("download", 20, 20, true);
		this.remoteIcon = ImageProvider.getImageIcon("remote", 20, 20, true);
		this.defaultIcon = ImageProvider.getImageIcon("defaultTransfer", 20, 20, true);
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Reference comparison works because each class has one Class object, the same one the
		// model returns as a child. Example: if getDownloadCount() returns 3, the DownloadItem row
		// reads as the translated download text followed by " [3]".
		if(value == tree.getModel().getRoot()) {
            this.label.setIcon(this.transferIcon);
            this.label.setText(TranslationKeys.TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_ALL.translate());			
        }  else if (value == DownloadItem.class) {	
				this.label.setIcon(this.downloadIcon);
				this.label.setText(TranslationKeys.TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_DOWNLOAD.translate() + " [" + TransferController.getInstance().getDownloadCount() + "]");
			} else if (value == UploadJob.class){
				this.label.setIcon(this.uploadIcon);
				this.label.setText(TranslationKeys.TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_UPLOAD.translate() + " [" + TransferController.getInstance().getUploadCount() + "]");
			} else if (value == RemoteUploadTask.class){
				this.label.setIcon(this.remoteIcon);
				this.label.setText(TranslationKeys.TRANSFERSIDEBARTREERENDERER_MODULES_TRANSFER_GUI_SIDEBAR_TRANSFERSIDEBARTREERENDERER_REMOTE.translate() + " [" + TransferController.getInstance().getRemoteCount() + "]");
			} else{
				this.label.setIcon(this.defaultIcon);
				this.label.setText(TranslationKeys.BASICS_UNKNOWN.translate());
			}

		return this.label;
	}
}
