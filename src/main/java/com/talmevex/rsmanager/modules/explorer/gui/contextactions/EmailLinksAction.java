/*
 * Opens the mailer module with the selected remote files as attachments and switches the main tabs
 * to it. The mail service is reset only when the mailer is not already visible, so using the
 * action again while it is open adds to the same mail.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.MailerModule;
import com.talmevex.rsmanager.modules.mailer.gui.MailService;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class EmailLinksAction extends AbstractAction {

    private static final long          serialVersionUID = 247852311788736946L;
    protected ArrayList<TreeNode> selected;

    public EmailLinksAction(ArrayList<TreeNode> selected) {
        super(TranslationKeys.EMAILLINKSACTION_MODULES_EXPLORER_GUI_TABLE_CONTEXTMENU_EMAILLINKSACTION_EMAILLINKS.s());
        this.selected = selected;
    }

    @Override
    public boolean isEnabled() {
        if (selected == null || selected.size() == 0) return false;
        // Returns true at the first file that is not a transfer entry, or at any folder; a
        // selection of only transfer entries leaves the action disabled.
        for (Object obj : selected) {
            if (obj instanceof RfsFile && !(obj instanceof TransferFile)) return true;
            if (obj instanceof RfsFolder) return true;
        }

        return false;

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (selected == null) { return; }
        // The API comes from the account that FileListUtils finds for the selection; when it is
        // null, the action stops before touching the mailer.
        TalmeVexApi sendAPI = FileListUtils.getAccount(selected).getApi();

        if (selected.size() == 0 || sendAPI == null) { return; }
        if (!MailerModule.getInstance().isVisible()) {
            MailService.getInstance().reset();

        }

        // One Attachment is added per file returned by selectFiles(selected, true).
        for (RfsFile file : FileListUtils.selectFiles(selected, true)) {
            MailService.getInstance().addAttachment(new Attachment(file));
        }

        MailerModule.getInstance().setVisible(true);
        MainTabbedPane.getInstance().selectModuleByClass(MailerModule.class, false);

    }

}
