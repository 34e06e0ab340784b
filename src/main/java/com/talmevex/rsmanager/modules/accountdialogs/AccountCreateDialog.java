/*
 * Login dialog that can switch in place to a registration form by showing the verify-password and
 * email rows, and every handler reads the email field's visibility as the current mode. The
 * setters store username, password, email and createMode, which layoutDialogContent reads once to
 * fill and arrange the form, so they must be called before the dialog is built. OK logs in through
 * AccountController2, or registers once the two passwords match. Cancel in registration mode
 * returns to the login form instead of closing. caretUpdate disables OK for an empty id, and for
 * an all-digit id while registering.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.Regex;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * Login dialog that can switch into registration mode, which is marked by the visible email field.
 * The return value is accountCreated, which is true once OK has started a login or a
 * registration without an exception; the login itself runs later and may still fail.
 */
public class AccountCreateDialog extends AbstractDialog<Boolean> implements ActionListener, CaretListener {

    private static final long serialVersionUID = 4425873806383799500L;

    private JTextField usernameField;

    private JTextField emailField;

    private JButton createAccountButton;

    private JPasswordField passwordField;

    /**
     * Set in layoutDialogContent from the background darkened twice, before any label is created.
     */
    private Color labelColor;

    private JLabel emailLabel;

    /**
     * username, password and email hold the setter values and are copied into the fields only when
     * the content is laid out; later edits in the fields are not written back here.
     */
    private String username;

    private String password;

    /**
     * Read only in layoutDialogContent; after layout the mode is carried by the email field's
     * visibility.
     */
    private boolean createMode = false;

    /**
     * Becomes the dialog's return value through createReturnValue: set true just before the
     * controller call and reset to false if that call throws.
     */
    private boolean accountCreated = false;

    private String email;

    private JPasswordField verifyPasswordField;

    private JLabel verifyPasswordLabel;

    /**
     * Title and OK text are the login-mode versions; registration mode swaps the OK text later.
     */
    public AccountCreateDialog() {
        super(256, TranslationKeys.ACCOUNTNEW_TITLE.translate(), null, TranslationKeys.ACCOUNTNEW_SAVE.translate(), null);

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The mode is read from the email field's visibility, not from createMode, because the
        // create button and Cancel can switch modes after layout.
        if (e.getSource() == okButton) {
            /**
             * try to login or to register a new account
             */
            try {
                if (emailField.isVisible()) {
                    /**
                     * check passwords first
                     */
                    if (!new String(passwordField.getPassword()).equals(new String(verifyPasswordField.getPassword()))) {
                        verifyPasswordField.setText(null);
                        Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_ERROR_PASS_DONOTEQUAL.translate());
                        return;
                    }
                    // Set before the call so that a normal return leaves it true; the catch below
                    // resets it.
                    accountCreated = true;
                    AccountController2.getInstance().register(usernameField.getText(), new String(passwordField.getPassword()), emailField.getText());
                    setReturnmask(true);
                    dispose();
                    return;
                } else {
                    accountCreated = true;
                    AccountController2.getInstance().login(usernameField.getText(), new String(passwordField.getPassword()));
                    setReturnmask(true);
                    dispose();
                }
            } catch (final Throwable e1) {
                accountCreated = false;
                Log.exception(e1);
                Dialog.getInstance().showErrorDialog(TranslationKeys.ACCOUNTNEW_USERNAME_NOT_VALIDATED_LONG.translate());
            }
            setReturnmask(true);
            dispose();
        } else if (e.getSource() == cancelButton) {

            // Cancel while registering undoes what the create button changed and keeps the dialog
            // open; Cancel in login mode closes it with returnmask false.
            if (emailField.isVisible()) {
                setTitle(TranslationKeys.ACCOUNTNEW_TITLE.translate());
                verifyPasswordField.setVisible(false);
                emailField.setVisible(false);
                okButton.setEnabled(true);
                okButton.setText(TranslationKeys.ACCOUNTNEW_SAVE.translate());
                verifyPasswordLabel.setVisible(false);
                emailLabel.setVisible(false);
                createAccountButton.setVisible(true);
                // pack resizes the window to the rows still visible; the minimum size is set
                // before and again after, so the window cannot be dragged smaller than the new
                // layout.
                setMinimumSize(getPreferredSize());
                pack();

                setMinimumSize(getPreferredSize());
            } else {
                setReturnmask(false);
                dispose();
            }
        }
    }

    /**
     * Every label takes labelColor, so this must run after layoutDialogContent has set it.
     */
    private JLabel createLabel(String name) {
        JLabel lbl = new JLabel(name);
        lbl.setForeground(labelColor);
        return lbl;
    }

    @Override
    protected Boolean createReturnValue() {
        return accountCreated;
    }

    @Override
    protected JPanel getDefaultButtonPanel() {
        // The extra button is created here, and layoutDialogContent and both mode switches change
        // its visibility, so this method has to run before the content is laid out.
        createAccountButton = new JButton(TranslationKeys.CREATEACCOUNT.translate());
        createAccountButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                /* show the email field for account creation */
                emailField.setVisible(true);
                // Re-runs the id check now that the email field is visible; for example id 12345,
                // allowed for login, disables OK at once for registration.
                caretUpdate(null);
                okButton.setText(TranslationKeys.ACCOUNTNEW_CREATE.translate());
                verifyPasswordLabel.setVisible(true);
                emailLabel.setVisible(true);
                verifyPasswordField.setVisible(true);
                createAccountButton.setVisible(false);
                setMinimumSize(getPreferredSize());
                pack();

                setMinimumSize(getPreferredSize());
            }

        });
        JPanel ret = super.getDefaultButtonPanel();
        // Zero insets and three columns with 3 px after the last; the create button joins the size
        // group named confirms.
        ret.setLayout(new MigLayout("ins 0", "[][][]3", "0[]0"));
        ret.add(createAccountButton, "alignx right,tag help,sizegroup confirms");

        return ret;
    }

    public JComponent layoutDialogContent() {
        JPanel contentpane = new JPanel();
        // Computed before the first createLabel call, which reads it.
        labelColor = getBackground().darker().darker();

        usernameField = new JTextField(10);
        usernameField.addCaretListener(this);
        passwordField = new JPasswordField(10);

        verifyPasswordField = new JPasswordField(10);
        emailField = new JTextField(10);
        verifyPasswordLabel = createLabel(TranslationKeys.ACCOUNTNEW_ACCOUNT_PASSWORD_VERIFY.translate());
        emailLabel = createLabel(TranslationKeys.ACCOUNTNEW_ACCOUNT_EMAIL.translate());
        // These rows use hidemode 3 below, so MigLayout gives them no space while hidden.
        emailField.setVisible(false);
        emailLabel.setVisible(false);
        contentpane.setLayout(new MigLayout("ins 5, wrap 2", "[]10[grow,fill]", "[][]"));

        contentpane.add(createLabel(TranslationKeys.ACCOUNTNEW_ACCOUNT_ID.translate()));
        // sizegroup g1 gives every input field the same width as this one: minimum 200 px,
        // preferred 350 px, no maximum.
        contentpane.add(usernameField, "sizegroup g1,width 200:350:n");
        contentpane.add(createLabel(TranslationKeys.ACCOUNTNEW_ACCOUNT_PASSWORD.translate()));
        contentpane.add(passwordField, "sizegroup g1");
        contentpane.add(verifyPasswordLabel, "hidemode 3");
        contentpane.add(verifyPasswordField, "sizegroup g1,hidemode 3");
        contentpane.add(emailLabel, "hidemode 3");
        contentpane.add(emailField, "sizegroup g1,growx,pushx,hidemode 3");

        // setText with null leaves a field empty, so a username, password or email that was never
        // set comes up blank.
        usernameField.setText(username);

        /*
         * Sets the password if it exists.
         */
        passwordField.setText(password);

        /*
         * Sets the email if it exists.
         */
        emailField.setText(email);

        /*
         * Shows the registration fields when in create mode.
         */
        if (createMode) {
            // Create mode builds the registration form at once, and caretUpdate runs last so OK
            // matches the preset id, for example disabled when no username was given.
            emailField.setVisible(true);
            okButton.setText(TranslationKeys.ACCOUNTNEW_CREATE.translate());
            verifyPasswordLabel.setVisible(true);
            emailLabel.setVisible(true);
            verifyPasswordField.setVisible(true);
            createAccountButton.setVisible(false);
            caretUpdate(null);
        } else {
            // Login mode also hides the verify row, which was not hidden when the fields were
            // created.
            setTitle(TranslationKeys.ACCOUNTNEW_TITLE.translate());
            verifyPasswordField.setVisible(false);
            emailField.setVisible(false);
            okButton.setText(TranslationKeys.ACCOUNTNEW_SAVE.translate());
            verifyPasswordLabel.setVisible(false);
            emailLabel.setVisible(false);
            createAccountButton.setVisible(true);
        }

        return contentpane;
    }

    protected void packed() {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        /**
         * an empty id, or a purely numeric id while creating an account,
         * disables the ok button
         */
        if (usernameField.getText().length() == 0 || new Regex(usernameField.getText(), "^\\d+$").matches() && emailField.isVisible()) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }
}
