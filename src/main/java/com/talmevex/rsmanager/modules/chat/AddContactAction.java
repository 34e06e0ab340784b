/*
 * Sends a contact request message as a queued action and walks the user through any fee the server
 * asks for. run calls attemptSend, which loops over the subclass's sendMessage, passing the
 * current fee and confirmed value. A fee exception updates those fields from the exception and
 * asks the user whether to retry. run maps a few known server error texts to a not-found dialog or
 * to the onAlreadyInContacts callback, and shows any other exception in an error dialog.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.Message;
import com.talmevex.contacts.connection.exception.FeeDeniedException;
import com.talmevex.contacts.connection.exception.FeeRequiredException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.rsmanager.localization.TranslationKeys;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.swing.dialog.Dialog;

public abstract class AddContactAction extends QueueAction<Boolean, RuntimeException> {

    private int           feeAmount;
    private final Message message = new Message();
    private int           confirmedFee;

    public AddContactAction(final String msgText) {
        this.getMessage().setText(msgText);
        this.feeAmount = 0;
        // Passed as 1 until a FeeRequiredException supplies a value the user confirms; feeAmount
        // starts at 0 until a FeeDeniedException sets it.
        this.confirmedFee = 1;
    }

    protected boolean attemptSend() throws ApiException, ApiRequestException {
        // The loop repeats only after the user approves a fee or a dispute value; every other path
        // returns or throws.
        while (true) {
            try {
                // Cleared before each try so the flag from an earlier attempt is not left set.
                this.getMessage().setErrorSend(false);
                this.sendMessage(this.getMessage(), this.feeAmount, this.confirmedFee);
                return true;
            }
            catch (final FeeDeniedException e) {
                // a fee is required: check the balance, then ask before paying it
                this.feeAmount = e.getFee();
                // The balance is compared with the fee, e.g. a fee of 50 with 30 rapids shows the
                // insufficient-funds dialog and returns false without retrying.
                final int rapidsGot = ChatManager.getInstance().getActiveAccount().getAccount().getApi().getRapids();
                if (this.feeAmount > rapidsGot) {
                    Dialog.getInstance().showConfirmDialog(16, TranslationKeys.PRFILEPANELSMALL_CONTACTFEE.translate(this.feeAmount), TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_FEEISSUESEND.translate(this.feeAmount), ImageProvider.getImageIcon("money", 32, 32), null, null);
                    return false;
                }
                // A positive fee within the balance needs consent; OK retries with feeAmount now
                // set, and a fee not above 0 rethrows the exception.
                if (this.feeAmount > 0) {
                    final int ret = Dialog.getInstance().showConfirmDialog(0, TranslationKeys.PRFILEPANELSMALL_CONTACTFEE.translate(this.feeAmount), TranslationKeys.RCACCOUNTCONTROLLER_ADDACCOUN_FEEPAYSURE.translate(this.feeAmount), ImageProvider.getImageIcon("money", 32, 32), null, null);
                    if (Dialog.isOK(ret)) {
                        continue;
                    }
                }
                else {
                    throw e;
                }
                // Reached when the user declines a positive fee.
                return false;
            }
            catch (final FeeRequiredException e) {
                // the dispute value has to be confirmed before sending again
                final int ret = Dialog.getInstance().showConfirmDialog(0, TranslationKeys.AddContactQueueAction_doContact_diputedialog_title.translate(), TranslationKeys.AddContactQueueAction_doContact_disputedialog_msg.translate(e.getFee()), ImageProvider.getImageIcon("warning", 32, 32), null, null);

                if (Dialog.isOK(ret)) {
                    // Stored so the next attempt sends it; feeAmount keeps its earlier value.
                    this.confirmedFee = e.getFee();
                    continue;
                }
                // canceled
                return false;
            }

        }
    }

    protected Message getMessage() {
        return this.message;
    }

    public abstract void onAlreadyInContacts();

    @Override
    protected Boolean run() throws RuntimeException {
        try {
            if (!this.attemptSend()) {
                return false;
            }
        }
        catch (final Exception e) {
            // Matches exact server message texts, so any other wording falls through to the
            // generic error dialog.
            if (e instanceof ApiRequestException && ("We do not know anymore who had uploaded that file.".equals(e.getMessage()) || "TalmeVex user not found.".equals(e.getMessage()) || "Public ID invalid.".equals(e.getMessage()) || "TalmeVex username invalid.".equals(e.getMessage()))) {
                Dialog.getInstance().showMessageDialog(TranslationKeys.SEARCHDIALOG_ADD_CONTACT_NOTFOUND.translate());
                return false;
            }
            else if (e instanceof ApiRequestException && "This user is already in your contact list.".equals(e.getMessage())) {
                // already in contact list
                this.onAlreadyInContacts();
                // Already being a contact counts as success once the subclass callback has run.
                return true;
            }

            Dialog.getInstance().showErrorDialog(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Fee exceptions thrown here drive the retry dialogs in attemptSend.
     */
    public abstract void sendMessage(Message messages, int feeAmount, int confirmedFee) throws ApiException;

}
