package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.files.downloads.DownloadList;
import com.talmevex.files.downloads.DownloadSession;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches the download log of one attachment against the receivers of its mail. Each download
 * carries the receiver's address in its custom field (MailArchive sends it so); downloads by
 * addresses that were no receivers get rows of their own.
 */
public class AttachmentInfoLoader {

    private static final AttachmentInfoLoader INSTANCE = new AttachmentInfoLoader();

    public static AttachmentInfoLoader getInstance() {
        return INSTANCE;
    }

    private AttachmentInfoLoader() {
    }

    public void load(DownloadList log, MailArchive archive, Attachment attachment) {
        ArrayList<Contact> receivers = new ArrayList<Contact>();
        HashMap<Contact, ArrayList<DownloadSession>> downloads = new HashMap<Contact, ArrayList<DownloadSession>>();
        if (archive != null) {
            for (String receiver : archive.getReceivers()) {
                receivers.add(new Contact(receiver));
                downloads.put(new Contact(receiver), new ArrayList<DownloadSession>());
            }
        }
        for (DownloadSession session : log) {
            if (session.getCustom() == null || session.getCustom().trim().length() == 0) {
                continue;
            }
            Contact contact = new Contact(session.getCustom());
            if (!downloads.containsKey(contact)) {
                receivers.add(contact);
                downloads.put(contact, new ArrayList<DownloadSession>());
            }
            downloads.get(contact).add(session);
        }
        ReceiverTableModel.getInstance().setReceivers(receivers, downloads);
    }

}
