/*
 * Collects a recipient, an amount and a message for giving rapids from an account. The constructor
 * fetches the balance and the account id through the API. layoutDialogContent builds the fields,
 * bounding the amount by that balance. Pressing OK copies the field contents into enteredId,
 * message and amount. Because createReturnValue returns null, callers read the results after the
 * dialog closes through getMessage, getAmount and createContactRequest.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.api.Recipient;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.dialog.AbstractDialog;

public class GiveRapidsDialog extends AbstractDialog<Object> implements ActionListener {
	private static final long	serialVersionUID	= 4425873806383799500L;
	private Color				labelColor;
	private JTextField			idField;
	private JTextArea			noteArea;

	private JTextField			messageField;

	private JSpinner			amountSpinner;

	private final int			maxAmount;

	private final String		accountId;

	private String				enteredId;

	private String				message;

	private int					amount;

	private JComboBox contactTypeCombo;

	public GiveRapidsDialog(final AccountController account) throws ApiWarningException, ApiRequestException, ApiFormatException {
		super(256, TranslationKeys.ACCOUNTGIVERAPIDS_TITLE.translate(), null, TranslationKeys.ACCOUNTGIVERAPIDS_SAVE.translate(), null);
		// The balance caps the spinner in layoutDialogContent.
		this.maxAmount = account.getApi().getRapids();
		// The account id is only shown inside the note text.
		this.accountId = String.valueOf(account.getApi().getAccountId());

	}

	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == this.okButton) {
			this.enteredId = this.idField.getText().trim();
			this.message = this.messageField.getText().trim();
			// The cast holds because the SpinnerNumberModel was built from int arguments, so it
			// yields Integer values.
			this.amount = (Integer) this.amountSpinner.getValue();

			this.setReturnmask(true);
			this.dispose();
		}
		else if (e.getSource() == this.cancelButton) {
			this.setReturnmask(false);
			this.dispose();
		}

	}

	private JLabel createLabel(final String name) {
		final JLabel lbl = new JLabel(name);
		lbl.setForeground(this.labelColor);
		return lbl;

	}

	@Override
	protected Object createReturnValue() {
		return null;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(500, 200);
	}

	public int getAmount() {
		return this.amount;
	}

	public Recipient createContactRequest() {

		// The combo entries are matched to RecipientType constants by position, so the four
		// strings must stay in the constant order. Call this only after OK has been pressed,
		// because enteredId is null before then.
		return Recipient.of(Recipient.RecipientType.values()[contactTypeCombo.getSelectedIndex()], this.enteredId);

	}

	public JComponent layoutDialogContent() {
		final JPanel contentpane = new JPanel();
		this.labelColor = this.getBackground().darker().darker();

		this.idField = new JTextField(10);
		this.messageField = new JTextField(10);
		int value = 10;
		int min = 10;
		final int max = 5000;
		// The upper bound is the balance, capped at 5000 and raised to at least 10. A balance of
		// 3000 gives 3000, 8000 gives 5000, and 4 gives 10.
		final int maxx = Math.max(10, Math.min(max, this.maxAmount));
		this.amountSpinner = new JSpinner(new SpinnerNumberModel(value, min, maxx, 1));

		contactTypeCombo = new JComboBox(new String[]{TranslationKeys.GIVERAPIDS_DIALOG_CONTACT_TYPE_FILE_ID.translate(),TranslationKeys.GIVERAPIDS_DIALOG_CONTACT_TYPE_ACCOUNTID.translate(),TranslationKeys.GIVERAPIDS_DIALOG_CONTACT_TYPE_PUBLIC_ID.translate(), TranslationKeys.GIVERAPIDS_DIALOG_CONTACT_TYPE_ADDTIME.translate()});
		final DefaultFormatterFactory factory = new DefaultFormatterFactory(new JFormattedTextField.AbstractFormatter() {
			private static final long	serialVersionUID	= 8187922010947976646L;

			@Override
			public Object stringToValue(final String text) throws ParseException {
				try {
					// Typed text is clamped into 10..maxx, so with maxx 5000, "2" becomes 10 and
					// "9999" becomes 5000.
					return Math.max(10, Math.min(Integer.parseInt(text), maxx));
				} catch (final NumberFormatException e) {
					// report invalid input the way the formatter contract expects, so the field reverts
					throw new ParseException(text, 0);
				}
			}

			@Override
			public String valueToString(final Object value) throws ParseException {
				return value + "";
			}
		});

		((JSpinner.DefaultEditor) this.amountSpinner.getEditor()).getTextField().setFormatterFactory(factory);

		this.noteArea = new JTextArea(TranslationKeys.GIVERAPIDSDIALOG_NOTE.translate(this.accountId));
		this.noteArea.setEditable(false);
		this.noteArea.setOpaque(false);
		// Keeps the note transparent under the Synthetica look and feel too, so it reads as plain
		// text on the dialog background.
		this.noteArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
		contentpane.setLayout(new MigLayout("ins 5, wrap 2", "[]10[grow,fill]", "[][]"));

		contentpane.add(this.createLabel(TranslationKeys.ACCOUNTGIVERAPIDS_RECEIVER.translate()));
		// "split 2" puts the type combo and the id field in one cell, and only the field grows.
		contentpane.add(this.contactTypeCombo, "shrinkx,split 2");
		contentpane.add(this.idField, "growx,pushx");
		contentpane.add(this.createLabel(TranslationKeys.ACCOUNTGIVERAPIDS_AMOUNT.translate()));
		contentpane.add(this.amountSpinner, "sizegroup g1");
		contentpane.add(this.createLabel(TranslationKeys.ACCOUNTGIVERAPIDS_MESSAGE.translate()));
		// "hidemode 3" makes the field take no space if it is hidden.
		contentpane.add(this.messageField, "hidemode 3");
		contentpane.add(this.noteArea, "newline,gaptop 15,spanx");

		return contentpane;

	}

	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			// Each showing starts with an empty recipient. idField is created in
			// layoutDialogContent, so showing the dialog before layout would fail here.
			this.idField.setText(null);
			this.idField.requestFocus();
		}
		super.setVisible(visible);
	}

}
