/*
 * Renders an Attachment in a list as its name plus a bracketed failure tag when the upload failed
 * or the local file is invalid. Failed cells are drawn in red. The icon comes from the local file:
 * a fixed icon for a directory, or the system icon for the file's extension.
 */
package com.talmevex.rsmanager.modules.mailer.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.appwork.controlling.State;
import org.appwork.utils.Files;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;

public class LinkCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -1654283301886012184L;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        StringBuilder sb = new StringBuilder();
        boolean failed = false;
        // The value is cast without a check, so the list must hold only Attachment objects.
        sb.append(((Attachment) value).getName());
       if (((Attachment) value).getUploadTask() != null) {

           // The transfer counts as failed when the upload task has passed the stopped state and
           // there is either no file info or a file id below 1000.
           if (((Attachment) value).getUploadTask().getStateMachine().hasPassed(new State[] { TransferTask.stoppedState }) && (((Attachment) value).getFileInfo() == null || ((Attachment) value).getFileInfo().getFileId() < 1000)) {
                setForeground(Color.RED);
                failed = true;
                sb.append("[");
                sb.append(TranslationKeys.LINKLISTRENDERE_TRANSFERFAIL.translate());
                sb.append("]");
            }
       }
       else if (((Attachment) value).getFileInfo() == null) {

           // With no upload task and no file info, the attachment is marked invalid when its local
           // file is null or missing.
           if (((Attachment) value).getLocalFile() == null || !((Attachment) value).getLocalFile().exists()) {
               setForeground(Color.RED);
               failed = true;
            sb.append("[");
            sb.append(TranslationKeys.LINKLISTRENDERE_INVALIDFILE.translate());
            sb.append("]");
           }
            
        } 
        // The builder is passed as the value, and DefaultListCellRenderer shows its toString text.
        super.getListCellRendererComponent(list, sb, index, isSelected, cellHasFocus);

        try {
            // An attachment with no local file gets no icon set here.
            if (((Attachment) value).getLocalFile() != null) {
                if (((Attachment) value).getLocalFile().isDirectory()) {
                    this.setIcon(ImageProvider.getImageIcon("account_premium", 16, 16, true));
    
                } else {
                    // The system icon is chosen by extension, so "report.pdf" is looked up as
                    // "pdf".
                    this.setIcon(CrossSystem.getMime().getFileIcon(Files.getExtension(((Attachment) value).getLocalFile().getName()), 16, 16));
                }}
            
        } catch (IOException e) {
            // If the icon lookup fails, the error is logged and the cell is still returned.
            Log.exception(e);
        }

        // This final color replaces the one set above: failed cells stay red even when selected,
        // and other cells are white when selected and black otherwise.
        setForeground(failed ? Color.RED : isSelected ? Color.WHITE : Color.BLACK);
        return this;
    }
}
