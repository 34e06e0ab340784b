/*
 * Shows and edits the settings of one account. The constructor builds the labels, buttons and
 * toggles and registers the panel for account events. bindActions wires each button to a dialog
 * followed by an API call. refreshView copies the account's current values back into the
 * components on the event thread. The account field is shared state that stays null until
 * createLabel sets it, and refreshView does nothing while it is null. After almost every edit,
 * whether it succeeds or fails, refreshView runs so labels and toggles match what the account
 * reports.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.InputDialog;

import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.controlling.accounts.AccountEvent;
import com.talmevex.rsmanager.controlling.accounts.AccountListener;
import com.talmevex.rsmanager.localization.TranslationKeys;

/**
 * 
 * Displays details for the currently selected account.
 * 
 */
public abstract class AccountDetailsPanel extends FormPanel implements AccountListener{

	private static final long serialVersionUID = 8652668996604147151L;


	protected JLabel usernameLabel;

	protected JLabel fullNameLabel;

	protected JLabel aliasLabel;

	/**
	 * Account whose details are shown; set only through createLabel and compared by identity there
	 * and in onAccountEvent.
	 */
	private AccountController account;

	protected JLabel antiHackStatusLabel;

	protected JToggleButton antiHackToggle;

	protected JButton emailButton;

	protected JButton fullNameButton;

	protected JButton passwordButton;

	protected JButton aliasButton;
	/**
	 * True only while the refreshView block runs on the event thread, and reset in its finally
	 * block even if a getter throws.
	 */
	private boolean updating;

	protected final JToggleButton sslToggle;

	protected final JLabel sslStatusLabel;

	/**
	 * Registers with the shared account event source before any component exists; an event
	 * arriving this early does nothing because the account is still null. All buttons share the
	 * same edit caption, and both status labels keep a placeholder text until refreshView fills
	 * them.
	 */
	public AccountDetailsPanel() {
		super();
		AccountController2.getInstance().getEvents().addListener(this);
		aliasLabel = new JLabel("");

		passwordButton = new JButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
		emailButton = new JButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
		fullNameButton = new JButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
		antiHackToggle = new JToggleButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
		antiHackStatusLabel = new JLabel("~");
		sslToggle = new JToggleButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
		sslStatusLabel= new JLabel("~");
		aliasButton = new JButton(TranslationKeys.ACCOUNTDETAILS_EDIT.translate());
		fullNameLabel = new JLabel("");
		usernameLabel = new JLabel("");
		
	}
	
	/**
	 * Uses the components the constructor created; every call adds another listener to each
	 * button, so calling it twice makes each click run its action twice.
	 */
	protected void bindActions() {
		
		emailButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean update = false;
				try {

				    String email = Dialog.getInstance().showInputDialog(0, TranslationKeys.ACCOUNTDETAILS_PLEASE_ENTER_NEW_EMAIL.translate(),TranslationKeys.ACCOUNTDETAILS_ENTER_NEW_EMAIL.translate() , getAccount().getApi().getEmail(), null, null, null);
				    // A null result means the dialog was cancelled; returning here leaves update
				    // false, so no refresh runs.
				    if (email == null) return;
					// Set before the API call so the finally block refreshes the view whether
					// setEmail succeeds or throws.
					update = true;

					getAccount().getApi().setEmail(email);
					
				} catch (ApiException e1) {
					showError(e1);

					return;
				} finally {

					if (update) {

						refreshView();
					}
				}
			}
		});
		
		fullNameButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				
				String newAlias = Dialog.getInstance().showInputDialog(0, TranslationKeys.ACCOUNTDETAILS_PLEASE_ENTER_NEW_FULLNAME.translate(),TranslationKeys.ACCOUNTDETAILS_ENTER_ACCOUNT_FULLNAME.translate(), getAccount().getDisplayName(), null, null, null);
				
				// Null means the dialog was cancelled, and nothing is changed or refreshed.
				if (newAlias == null) return;
			
				
				try {

					getAccount().setFullName(newAlias);
				} catch (Exception e1) {
					showError(e1);

					return;
				} finally {
					// Runs on success and after an error, so the label shows the value the account
					// holds afterwards.
					refreshView();
				}
			}
		});
		
		aliasButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean update = false;
				try {
					// Built explicitly instead of through showInputDialog so its return mask can
					// be read to tell OK from cancel; the field is prefilled with the API
					// username.
					InputDialog d = new InputDialog(0, TranslationKeys.ACCOUNTDETAILS_PLEASE_ENTER_NEW_ALIAS.translate(),TranslationKeys.ACCOUNTDETAILS_ENTER_NEW_ACCOUNT_ALIAS.translate() , getAccount().getApi().getUsername(), null, null, null);
					 
					 String newAlias = (String) Dialog.getInstance().showDialog(d);
					if (!Dialog.isOK(d.getReturnmask())) return;

					update = true;
					// A confirmed dialog with null text sends an empty string instead.
					if (newAlias == null) newAlias = "";
				
					getAccount().getApi().setUsername(newAlias);
					
				} catch (Exception e1) {
					showError(e1);

					return;
				} finally {

					if (update) {

						refreshView();
					}
				}
			}
		});
		
		sslToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only switching SSL-only on asks for confirmation; switching it off goes straight
				// to the API.
				if (sslToggle.isSelected()) {
					if (!Dialog.isOK(Dialog.getInstance().showConfirmDialog(0, TranslationKeys.ACCOUNTDETAILS_SSL_TRAFFICWARNER_TITLE.translate(), TranslationKeys.ACCOUNTDETAILS_SSL_TRAFFICWARNER_MESSAGE.translate()))) {
						// Declining resets the toggle, which the click has already flipped, to the
						// stored state before returning.
						refreshView();
						return;
					}
				}
				try {

					// The toggle's new selection is the requested value: selected means only SSL
					// downloads.
					getAccount().getApi().setOnlySslDownloads(sslToggle.isSelected());
					

				} catch (Exception e1) {
					showError(e1);
				
					return;
				} finally {
					refreshView();
				}
			}
		});
		
		 antiHackToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The API calls and dialogs run on a separate thread, off the event thread; the
				// enable confirmation is posted back to the event thread through EDTHelper.
				new Thread() {

					@Override
					public void run() {
						try {
							if (getAccount().getApi().isAntiHackEnabled()) {
								// if activated, try to disable it; if that fails, request
								// an unlock code and ask the user for it
								try {
									getAccount().getApi().disableRsAntiHack(null);
									Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ANTIHACK_DISABLED.translate());
								} catch (Throwable e) {
									// Reached on any Throwable from the code-less attempt; a null
									// answer ends without a second attempt, and an
									// ApiWarningException or ApiRequestException thrown here goes
									// to the outer catch blocks.
									getAccount().getApi().sendRsAntiHackMail();
									String ret = Dialog.getInstance().showInputDialog(0, TranslationKeys.ACCOUNTDETAILS_DIALOG_ANTIHACK_RELEASE_TITLE.translate(getAccount().getApi().getEmail()), "");
									if (ret != null) {
										getAccount().getApi().disableRsAntiHack(ret);
										Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ANTIHACK_DISABLED.translate());
									}
								}
							} else {
								//not activated, activate it.
								getAccount().getApi().enableRsAntiHack(false);
								new EDTHelper<Object>() {

									
									public Object edtRun() {
										try {
											Dialog.getInstance().showMessageDialog(0,TranslationKeys.ACCOUNTDETAILS_ANTIHACK_ENABLED.translate());
										} catch (Exception e) {
											Log.exception(e);
										}
										return null;
									}
								}.start();
								
							}
						} catch (final ApiWarningException e1) {
							// Warnings show the server message in an error dialog.
							Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), e1.getMessage());
						} catch (final ApiRequestException e1) {
							new EDTHelper<Object>() {

								
								public Object edtRun() {
									// Only this exact server message offers to request a new code.
									// A confirm result of 2 triggers the request, and errors from
									// it are shown.
									if (e1.getMessage().equals("Unlock code wrong.")) {
										try {
											int ret;
											ret = Dialog.getInstance().showConfirmDialog(0, TranslationKeys.ACCOUNTDETAILS_ENABLEANTIHACKERROR.translate(getAccount().getApi().getEmail()));
											if (ret == 2) {
												getAccount().getApi().sendRsAntiHackMail();
											}
										} catch (ApiException h1) {
											showError(h1);
										}

									} else {
										showError(e1);
									}
									return null;
								}
							}.start();

						} finally {
							// Runs after every branch so the toggle and status label reflect the
							// account's real anti-hack state rather than the click.
							refreshView();
						}
					}

				}.start();
			}
		});

		passwordButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog returns its three fields joined by semicolons: current password, new
				// password and repeated new password.
				String pw = Dialog.getInstance().showPasswordDialog(TranslationKeys.ACCOUNTDETAILS_CHANGE_YOUR_PASSWORD.translate());
				if (pw == null) return;
				// Example: "old;abc;abc" gives 3 parts and passes, while "old;abc;" gives 2
				// because String.split drops trailing empty strings, so an empty field is rejected
				// as incomplete.
				String[] data = pw.split(";");
				if (data.length != 3) {
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), TranslationKeys.ACCOUNTDETAILS_PLEASE_FILL_OUT_ALL_3_FIELDS.translate());
					return;
				}
				// The current password is checked locally against the stored auth password before
				// any request is made.
				if (!getAccount().getApi().getAuthPassword().equals(data[0])) {
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), TranslationKeys.ACCOUNTDETAILS_YOU_ENTERD_THE_WRONG_CURRENT_PASSWORD.translate());
					return;
				}

				if (!data[1].equals(data[2])) {
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), TranslationKeys.ACCOUNTDETAILS_YOUR_NEW_PASSWORD_DOESN_T_MATCH.translate());
					return;
				}
				
				try {
					// The change is sent only after all three local checks pass; each API
					// exception type shows its own message.
					getAccount().changePassword(data[1]);
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_YOUR_PASSWORD_WAS_CHANGED.translate());
				} catch (final ApiWarningException e1) {
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), e1.getMessage());
				} catch (final ApiFormatException e1) {
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), e1.getMessage());
				} catch (final ApiRequestException e1) {
					Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), e1.getMessage());
				}
			}
		});
	}
	
	/**
	 * Shows the message on a new thread so the caller, often the event thread, returns at once,
	 * then refreshes the view once the dialog call returns.
	 */
	protected void showError(final Exception e1) {
		new Thread(){
			@Override
			public void run() {
				Dialog.getInstance().showMessageDialog(0, TranslationKeys.ACCOUNTDETAILS_ERROR_OCCURED.translate(), e1.getMessage());
				refreshView();
			}
		}.start();
	
	}
	
	public AccountController getAccount() {
		return this.account;
	}

	public boolean isUpdating() {
		return this.updating;
	}

	@Override
	public void onAccountEvent(AccountEvent event) {
		// Only event ID 2 is handled, and only when its parameter is this exact account instance.
		if (event.getEventID() == 2) {
			if (getAccount() == event.getParameter()) {
				refreshView();
			}
		}
	}

	public void createLabel(final AccountController account) {
		// The same instance means the panel already shows it, so no reload is requested.
		if (account == this.account) {
			// Current Page is already displayed for current account
			return;
		}
		this.account = account;
		// Asks the controller to reload the account in the background; the components are updated
		// by later refreshView calls, such as the one onAccountEvent makes.
		AccountController2.getInstance().refreshAccountInThread(account, false);
		

	}

	public void disableRow(AccountController account) {
		// Same as createLabel: it only switches the account being shown.
		createLabel(account);
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;

	}

	public void refreshView() {
		// There is nothing to show before createLabel has set an account.
		if (getAccount() == null) return;
		new EDTHelper<Object>() {

			
			public Object edtRun() {
				setUpdating(true);
				try {

					aliasLabel.setText(getAccount().getAccountName());
					fullNameLabel.setText(getAccount().getDisplayName());
					usernameLabel.setText(getAccount().getApi().getEmail());

					if (getAccount().getApi().isAntiHackEnabled()) {
						antiHackToggle.setSelected(true);
						antiHackStatusLabel.setText(TranslationKeys.BASICS_ENABLED.translate());

					} else {
						antiHackToggle.setSelected(false);
						antiHackStatusLabel.setText(TranslationKeys.BASICS_DISABLED.translate());
					}
					
					if (getAccount().getApi().isOnlySslDownloads()) {
						sslToggle.setSelected(true);
						sslStatusLabel.setText(TranslationKeys.BASICS_ENABLED.translate());
					}else {
						sslToggle.setSelected(false);
						sslStatusLabel.setText(TranslationKeys.BASICS_DISABLED.translate());
					}
					
					// Editing alias, password and email is blocked while anti-hack is on and no
					// key is held; the full name button and both toggles stay usable.
					if (getAccount().getApi().isAntiHackEnabled() && getAccount().getApi().getAntiHackKey() == null) {
						aliasButton.setEnabled(false);
						aliasButton.setToolTipText(TranslationKeys.ACCOUNTDETAILS_UPDATEDETAILS_DISABLED_DUETO_RSANTIHACK.translate());
						passwordButton.setEnabled(false);
						passwordButton.setToolTipText(TranslationKeys.ACCOUNTDETAILS_UPDATEDETAILS_DISABLED_DUETO_RSANTIHACK.translate());
						emailButton.setEnabled(false);
					} else {
						aliasButton.setEnabled(true);
						aliasButton.setToolTipText(TranslationKeys.ACCOUNTDETAILS_UPDATEDETAILS_TOOLTIP_EDIT_ALIAS.translate());
						passwordButton.setEnabled(true);
						passwordButton.setToolTipText(TranslationKeys.ACCOUNTDETAILS_UPDATEDETAILS_TOOLTIP_EDIT_PASSWORD.translate());
						emailButton.setEnabled(true);
						emailButton.setToolTipText(TranslationKeys.ACCOUNTDETAILS_UPDATEDETAILS_TOOLTIP_EDIT_EMAIL.translate());
					}
					
				} finally {
					setUpdating(false);
				}
				return null;
			}
		}.start();
	}

}
