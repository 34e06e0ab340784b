package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.AttachmentBatch;

import java.io.File;
import java.util.ArrayList;

/**
 * Stored form of a sent mail in cfg/SendFolder.ejs. Attachments are kept as file id (0 if not on
 * the server), name and local path (null if none). accountId is 0 for a sender that is not a
 * TalmeVex account; that one is found again by its label.
 */
public class EmailData {

    private String            subject;
    private String            body;
    private String            error;
    private long              date;
    private int               accountId;
    private String            sender;
    private ArrayList<String> receivers;
    private int[]             fileIds;
    private String[]          names;
    private String[]          paths;

    public static EmailData of(MailArchive mail) {
        EmailData ret = new EmailData();
        ret.subject = mail.getSubject();
        ret.body = mail.getBody();
        ret.error = mail.getErrorMessage();
        ret.date = mail.getDate();
        ret.sender = mail.getSender().getLabel();
        ret.accountId = accountId(mail.getSender());
        ret.receivers = mail.getReceivers();
        AttachmentBatch batch = mail.getAttachments();
        ret.fileIds = new int[batch.size()];
        ret.names = new String[batch.size()];
        ret.paths = new String[batch.size()];
        for (int i = 0; i < batch.size(); i++) {
            Attachment att = batch.get(i);
            ret.fileIds[i] = att.getFileInfo() == null ? 0 : att.getFileInfo().getFileId();
            ret.names[i] = att.getName();
            ret.paths[i] = att.getLocalFile() == null ? null : att.getLocalFile().getAbsolutePath();
        }
        return ret;
    }

    /**
     * The TalmeVex account id of a sender, 0 for other senders or an account not synced.
     */
    private static int accountId(DisplayItem item) {
        try {
            return item instanceof TalmeVexSenderAccount ? ((TalmeVexSenderAccount) item).getAccount().getApi().getAccountId() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null when the sender is no longer known. Files are looked up in the synced
     * accounts; one not found keeps its name or local file.
     */
    public MailArchive toMailArchive() {
        DisplayItem from = null;
        for (DisplayItem item : EmailController.getInstance().getSenderAccounts()) {
            if (accountId != 0 ? accountId(item) == accountId : item.getLabel().equals(sender)) {
                from = item;
                break;
            }
        }
        if (from == null) { return null; }
        Attachment[] atts = new Attachment[fileIds.length];
        for (int i = 0; i < atts.length; i++) {
            RfsFile file = null;
            for (RfsFolder root : ExplorerController.getInstance().getSubFolders()) {
                if (file == null && fileIds[i] > 0) {
                    file = ((RootFolder) root).getFileById(fileIds[i]);
                }
            }
            if (file != null) {
                atts[i] = new Attachment(file);
            } else {
                atts[i] = paths[i] != null ? new Attachment(new File(paths[i])) : new Attachment();
                atts[i].setName(names[i]);
            }
        }
        MailArchive ret = new MailArchive(subject, body, new AttachmentBatch(atts, AttachmentBatch.MODE_FLATTEN), from, receivers);
        ret.setErrorMessage(error);
        ret.setDate(date);
        ret.getStateMachine().forceState(MailArchive.DONE_STATE);
        return ret;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getError() {
        return error;
    }

    public long getDate() {
        return date;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getSender() {
        return sender;
    }

    public ArrayList<String> getReceivers() {
        return receivers;
    }

    public int[] getFileIds() {
        return fileIds;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getPaths() {
        return paths;
    }

}
