package com.talmevex.rsmanager.modules.mailer.controlling;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.api.model.FileInfo;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.AttachmentBatch;
import com.talmevex.rsmanager.modules.mailer.AttachmentException;

import java.util.ArrayList;
import java.util.Arrays;

import org.appwork.controlling.State;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;
import org.appwork.utils.logging.Log;

/**
 * One mail: queued, being sent, or sent (then kept in the archive). send() checks and zips the
 * attachments on the caller's thread; prepare() starts the upload and the sending, one sendmail
 * call per receiver, on a thread of its own. Every mail ends in DONE, failed ones pass FAILED.
 */
public class MailArchive implements StateMachineInterface {

    public static final State  INIT_STATE   = new State("INIT");
    public static final State  UPLOAD_STATE = new State("UPLOAD");
    public static final State  SEND_STATE   = new State("SEND");
    public static final State  FAILED_STATE = new State("FAILED");
    public static final State  DONE_STATE   = new State("DONE");

    static {
        INIT_STATE.addChildren(new State[] { UPLOAD_STATE, FAILED_STATE });
        UPLOAD_STATE.addChildren(new State[] { SEND_STATE, FAILED_STATE });
        SEND_STATE.addChildren(new State[] { DONE_STATE, FAILED_STATE });
        FAILED_STATE.addChildren(new State[] { DONE_STATE });
    }

    private String                  subject;
    private final String            body;
    private final AttachmentBatch   attachments;
    private final DisplayItem       sender;
    private final ArrayList<String> receivers;
    private String                  errorMessage;
    private long                    date;
    private final StateMachine      stateMachine;

    public MailArchive(String subject, String body, AttachmentBatch attachments, DisplayItem sender, ArrayList<String> receivers) {
        this.subject = subject;
        this.body = body;
        this.attachments = attachments;
        this.sender = sender;
        this.receivers = receivers;
        this.stateMachine = new StateMachine(this, INIT_STATE, DONE_STATE);
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * Checks receivers and attachments and zips them as the batch's zip mode says.
     */
    public void send() throws AttachmentException {
        if (receivers == null || receivers.size() == 0) { throw new AttachmentException(TranslationKeys.EMAILENTRY_VALIDATE_NORECEIVER.translate()); }
        for (Attachment att : attachments) {
            if (att.getFileInfo() == null && att.getUploadTask() == null && (att.getLocalFile() == null || !att.getLocalFile().exists())) { throw new AttachmentException(TranslationKeys.EMAILENTRY_VALIDATE_INVALIDFILE.translate(att.getName())); }
        }
        if (subject == null || subject.trim().length() == 0) {
            subject = TranslationKeys.EMAILENTRY_DEFAULT_SUBJECT.translate();
        }
        attachments.zipAttachments();
    }

    /**
     * Starts uploading and sending. Called by EmailController while it queues the mail.
     */
    public void prepare() {
        new Thread("Mail " + subject) {
            @Override
            public void run() {
                // Waits until the controller has finished queueing (it holds its write lock until
                // it listens to this mail), so it sees every state change.
                EmailController.getInstance().getSendQueue();
                try {
                    stateMachine.setStatus(UPLOAD_STATE);
                    attachments.upload(sender);
                    attachments.checkTransferred(false);
                    stateMachine.setStatus(SEND_STATE);
                    AccountController acc = sender instanceof TalmeVexSenderAccount ? ((TalmeVexSenderAccount) sender).getAccount() : AccountController2.getInstance().getAccounts().get(0);
                    TalmeVexApi api = acc.getApi();
                    FileInfo[] files = attachments.getFileInfos();
                    String[] custom = new String[files.length];
                    for (String receiver : receivers) {
                        // The receiver goes into each file's custom field, so the download logs
                        // tell who downloaded.
                        Arrays.fill(custom, receiver);
                        api.sendMail(acc.getDisplayName(), subject.substring(0, Math.min(64, subject.length())), body, api.getEmail(), api.getLanguage(), new String[] { receiver }, null, files, custom);
                        Log.L.info(TranslationKeys.EMAILCONTROLLER_LOG_SENT_EMAIL.translate(receiver, subject));
                    }
                    date = System.currentTimeMillis();
                } catch (Exception e) {
                    Log.exception(e);
                    setErrorMessage(e.getLocalizedMessage());
                    stateMachine.setStatus(FAILED_STATE);
                }
                stateMachine.setStatus(DONE_STATE);
            }
        }.start();
    }

    public int getProgress() {
        if (stateMachine.isState(UPLOAD_STATE)) { return attachments.getProgress(); }
        return stateMachine.hasPassed(SEND_STATE) ? 100 : 0;
    }

    public String getProgressText() {
        if (stateMachine.isState(UPLOAD_STATE)) { return getProgress() + "% " + attachments.getRemainingTime(); }
        return getProgress() + "%";
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public DisplayItem getSender() {
        return sender;
    }

    public ArrayList<String> getReceivers() {
        return receivers;
    }

    public AttachmentBatch getAttachments() {
        return attachments;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * When the mail was sent (ms), 0 if it was not.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

}
