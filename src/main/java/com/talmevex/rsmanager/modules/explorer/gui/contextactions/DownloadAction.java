/*
 * Queues downloads of the selected remote files for one account. The constructor keeps only the
 * files that are not transfer entries. It builds the label from the account name and the traffic
 * reported by the account's API, so creating the action can throw the API exceptions. When run, a
 * job on AppQueue turns each kept file into its FileInfo and passes the array, with the account,
 * to TransferController.addDownloads. collectDownloads gathers the FileInfo of every non-transfer
 * file under a folder, depth first.
 */
package com.talmevex.rsmanager.modules.explorer.gui.contextactions;

import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiUnknownException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.api.model.FileInfo;
import com.talmevex.filesystem.FileListUtils;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.TransferController;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.appwork.utils.event.queue.QueueAction;

public class DownloadAction extends AbstractAction {

    private static final long serialVersionUID = 3650756480146292895L;
    private ArrayList<RfsFile> files;
    private AccountController  account;

    public DownloadAction(ArrayList<TreeNode> objs, AccountController account) throws ApiWarningException, ApiRequestException, ApiUnknownException {
        super(TranslationKeys.DOWNLOADACTION_ACCOUNT_TOOLTIP.s(account.getAccountName(), SizeFormatter2.formatSize(account.getApi().getTrafficBytes())));

        // The backwards walk keeps each removal from shifting entries not yet visited.
        ArrayList<RfsFile> todo = FileListUtils.selectFiles(objs, true);
        for (int i = todo.size() - 1; i >= 0; i--) {
            if (todo.get(i) instanceof TransferFile) todo.remove(i);

        }
        this.files = todo;
        this.account = account;
    }

    public DownloadAction(ArrayList<TreeNode> selected, AccountController account, String name) throws ApiWarningException, ApiRequestException, ApiUnknownException {
        this(selected, account);

        // Replaces the label set by the other constructor, reading the traffic from the API a
        // second time.
        this.putValue(NAME, name + TranslationKeys.DOWNLOADACTION_FREE_TRAFFIC.s(SizeFormatter2.formatSize(account.getApi().getTrafficBytes())));

    }

    @Override
    public boolean isEnabled() {

        // The list is empty when, for example, the selection held only transfer entries, which the
        // constructor removed.
        if (files == null || files.size() == 0) return false;

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() {
                ArrayList<FileInfo> downloads = new ArrayList<FileInfo>();
                // Runs on the AppQueue thread and reads the list fixed at construction, so later
                // selection changes do not affect what is downloaded.
                for (Object obj : files) {
                    if (obj instanceof RfsFolder) downloads.addAll(collectDownloads((RfsFolder) obj));

                    if (obj instanceof RfsFile && !(obj instanceof TransferFile)) {
                        RfsFile file = (RfsFile) obj;
                        downloads.add(file.getApiFile());
                    }
                }

                TransferController.addDownloads(downloads.toArray(new FileInfo[] {}), account);
                return null;
            }

        });
    }

    private ArrayList<FileInfo> collectDownloads(RfsFolder remoteFolder) {
        ArrayList<FileInfo> downloads = new ArrayList<FileInfo>();
        // Subfolder files come before the folder's own files: for folder A holding file x and
        // subfolder B holding file y, the result is [y, x].
        for (RfsFolder folder : remoteFolder.getSubFolders()) {
            downloads.addAll(collectDownloads(folder));
        }
        for (RfsFile file : remoteFolder.getFiles()) {
            if (file instanceof TransferFile) continue;
            downloads.add(file.getApiFile());
        }

        return downloads;
    }
}
