package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class CreateLinkAction extends EmailLinksAction {

    private static final long serialVersionUID = 1L;

    public CreateLinkAction(ArrayList<TreeNode> selected) {
        super(selected);
        // selected is the field inherited from EmailLinksAction; it is assigned again here after
        // super(selected).
        this.selected = selected;
        putValue(NAME, TranslationKeys.TORSMLINKACTION_TITLE.translate());
    }

    public void actionPerformed(ActionEvent e) {
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                ArrayList<RfsFile> files = FileListUtils.collectFilesFrom(selected);
                // An empty selection produces no link, no dialog and no clipboard change.
                if (files.size() == 0) return;
                StringBuilder build = new StringBuilder("");

                build.append("rsm://");
                try {

                    String comment = Dialog.getInstance().showInputDialog(0, TranslationKeys.TORSMLINKACTION_DIALOG_ASK_COMMENT.translate(), TranslationKeys.TORSMLINKACTION_DIALOG_ASK_COMMENT_DEFAULT.translate());
                    build.append(URLEncoder.encode(comment, "UTF-8"));
                    for (RfsFile file : files) {
                        build.append("&");
                        build.append(file.getId());
                        build.append("&");
                        build.append(file.getName());
                    }
                    Log.L.info(TranslationKeys.TORSMLINKACTION_LOG_CREATED_RSMLINK.translate(build.toString()));
                    // The clipboard is filled before the result dialog opens, so the link is
                    // available however the dialog is closed.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(build.toString()), null);
                    Dialog.getInstance().showInputDialog(0,TranslationKeys.TORSMLINKACTION_LOG_CREATED_RSMLINK.translate(""), build.toString());

                }
                catch (UnsupportedEncodingException e1) {
                    // UTF-8 is a charset every Java platform must support, so this branch only
                    // logs.
                    Log.exception(e1);

                }

            }

        }.actionPerformed(e);

    }

}
