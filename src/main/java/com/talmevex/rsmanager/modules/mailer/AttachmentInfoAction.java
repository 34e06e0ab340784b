/*
 * Swing action that opens the info dialog for one attachment. It is enabled only when an API could
 * be resolved through the attachment's remote file, and that file's traffic share mode is one of
 * the two logging modes.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.account.TrafficShareState;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class AttachmentInfoAction extends AbstractAction {

    private static final long serialVersionUID = -7315740398863428646L;

    private Attachment        attachment;

    private TalmeVexApi     api;

    public AttachmentInfoAction(final Attachment attachment) {
        this.attachment = attachment;
        try {
            // Any failure in this chain, such as an attachment without a remote file, leaves api
            // null.
            this.api = this.attachment.getRfsFile().getOwner().getAccount().getApi();
        } catch (final Exception e) {
            // api stays null, which keeps the action disabled
        }
        this.putValue(Action.NAME, TranslationKeys.ATTACHMENTINFOACTION_NAME.translate());
    }

    @Override
    public boolean isEnabled() {
        // A non-null api means a remote file existed at construction, which is what the file info
        // read here relies on.
        if ((this.api != null) && (this.attachment.getFileInfo().getMode() == TrafficShareState.ENABLED_LOGGING_ENCRYPTION || this.attachment.getFileInfo().getMode() == TrafficShareState.ENABLED_LOGGING)) {
            return true;
        } else {
            return false;
        }
    }

    public void actionPerformed(final ActionEvent event) {
        AttachmentInfoDialog.showInfo(this.attachment);
    }
}
