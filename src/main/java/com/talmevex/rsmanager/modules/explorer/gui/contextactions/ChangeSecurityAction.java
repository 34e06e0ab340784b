/*
 * Switches the selected remote files to one traffic share state through the account API. isEnabled
 * requires an account and, for the logging states, a verified API. actionPerformed keeps the files
 * whose state differs, may ask for confirmation, then queues setTrafficShareType and afterwards
 * notifies the selected tree files of the change.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.FileInfo;
import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.account.TrafficShareState;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.swing.dialog.Dialog;

public class ChangeSecurityAction extends AbstractAction {

    private static final long               serialVersionUID = 942254499559117327L;

    /**
     * Target state applied to each file that differs from it; it also decides which warning is
     * shown and, in isEnabled, whether verification is required.
     */
    private final TrafficShareState         mode;

    private final ArrayList<? extends TreeNode> selected       ;

    /**
     * Keeps only RfsFile nodes that are not TransferFile instances, in selection order; a
     * selection with no such node gives an empty list. Used after the API call to pick the nodes
     * to refresh.
     */
    public static ArrayList<RfsFile> filterFiles(ArrayList< ? extends TreeNode> objs) {
        ArrayList<RfsFile> files = new ArrayList<RfsFile>();
        for (TreeNode obj : objs) {
            if (obj instanceof RfsFile && !(obj instanceof TransferFile)) files.add((RfsFile) obj);
        }
        return files;
    }

    public ChangeSecurityAction(ArrayList< ? extends TreeNode> selected, TrafficShareState disabled) {
        super(null);
        this.selected = selected;
        this.mode = disabled;
        putValue(NAME, mode.getLabel());
    }

    public void actionPerformed(ActionEvent e) {
        // With no account for the selection nothing can be sent, so the action does nothing.
        final AccountController account = FileListUtils.getAccount(selected);
        if (account == null) return;
        final FileInfo[] files = FileListUtils.toApiFiles(FileListUtils.collectFilesFrom(selected));
        ArrayList<FileInfo> change = new ArrayList<FileInfo>();
        int secured = 0;
        int limited = 0;
        for (FileInfo file : files) {
            if (mode != file.getMode()) change.add(file);
            // Both counters depend on mode alone, so they count either every file or none. With
            // three files and ENABLED_LOGGING_ENCRYPTION_LIMITED both blocks run, giving secured 6
            // and limited 3 and the secured-and-limited warning; ENABLED_ENCRYPTION gives secured
            // 3, limited 0 and the plain secured warning.
            if (mode == TrafficShareState.ENABLED_ENCRYPTION || mode == TrafficShareState.ENABLED_LOGGING_ENCRYPTION || mode == TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED) {
                secured++;
            }
            if (mode == TrafficShareState.ENABLED_ENCRYPTION_LIMITED || mode == TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED) {
                limited++;
                secured++;
            }
        }
        // When every file already has the mode, this return skips both the warning and the API
        // call.
        if (change.size() == 0) return;
        if (secured > 0 && limited > 0) {
            if (!Dialog.isOK(Dialog.getInstance().showConfirmDialog(32, TranslationKeys.DIALOG_WARNING.translate(), TranslationKeys.TRAFFICSHAREACTION_SECURED_LIMITED_WARNING.translate(), null, TranslationKeys.BASICS_CONTINUE.translate(), null))) return;

        }
        else if (secured > 0) {
            if (!Dialog.isOK(Dialog.getInstance().showConfirmDialog(32, TranslationKeys.DIALOG_WARNING.translate(), TranslationKeys.TRAFFICSHAREACTION_SECURED_WARNING2.translate(), null, TranslationKeys.BASICS_CONTINUE.translate(), null))) return;
        }

        // The API call runs on the ApiQueue rather than the event thread; notifyChange runs only
        // after setTrafficShareType returns, so a thrown ApiException leaves the nodes
        // unrefreshed.
        ApiQueue.getInstance().addAsynch(new ApiQueueAction<Object, com.talmevex.exceptions.ApiException>(account) {

            public Object run() throws com.talmevex.exceptions.ApiException {
                account.getApi().setTrafficShareType(mode, change.toArray(new FileInfo[0]));
                ArrayList<RfsFile> ret = filterFiles(selected);
                for (RfsFile file : ret)
                    file.notifyChange();
                return null;
            }

        });

    }

    public boolean isEnabled() {
        if (selected == null) return false;

        AccountController acc = FileListUtils.getAccount(selected);

        if (acc == null) return false;
        TalmeVexApi api = acc.getApi();

        // Logging states are offered only when the account's API reports it is verified; other
        // states need just an account.
        if (mode == TrafficShareState.ENABLED_LOGGING || mode == TrafficShareState.ENABLED_LOGGING_ENCRYPTION || mode == TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED) {
            if (!api.isVerified()) return false;
        }
        return true;
    }

}
