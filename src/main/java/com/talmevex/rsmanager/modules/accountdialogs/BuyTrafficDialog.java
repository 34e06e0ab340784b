/*
 * Shows a dialog offering traffic packages that the account's current rapids balance can pay for,
 * and hands back the chosen amount in GB. The constructor reads the balance through the account
 * API, which may throw the API exceptions. layoutDialogContent turns that balance into combo
 * options. Pressing OK in actionPerformed converts the selected index into an amount, and
 * createReturnValue passes that amount on.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.dialog.AbstractDialog;

public class BuyTrafficDialog extends AbstractDialog<Integer> implements ActionListener {

    private static final long serialVersionUID = 4425873806383799500L;

    private Color labelColor;

    private int availableTraffic;

    private JComboBox amountCombo;

    private int selectedAmount;

    public int getSelectedAmount() {
        return selectedAmount;
    }

    public BuyTrafficDialog(final AccountController account) throws ApiWarningException, ApiRequestException {
        super(256, TranslationKeys.ACCOUNTBUYTRAFFIC_TITLE.translate(), null, TranslationKeys.ACCOUNTBUYTRAFFIC_SAVE.translate(), null);
        // layoutDialogContent reads this balance to decide which packages to list.
        availableTraffic = account.getApi().getRapids();

    }

    private JLabel createLabel(final String name) {
        final JLabel lbl = new JLabel(name);
        lbl.setForeground(labelColor);
        return lbl;

    }

    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == okButton) {
            // The options form an unbroken run from i = 1, so index + 1 equals i and the result is
            // the offered i * 100 GB; the third entry gives 300. With an empty list the index is -1
            // and the amount becomes 0.
            selectedAmount = (amountCombo.getSelectedIndex() + 1) * 100;
            setReturnmask(true);
            dispose();
        } else if (e.getSource() == cancelButton) {
            setReturnmask(false);
            dispose();
        }

    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 120);
    }

    public JComponent layoutDialogContent() {
        final JPanel contentpane = new JPanel();
        // labelColor must be set before createLabel is called here, because createLabel copies it
        // onto each label.
        this.labelColor = this.getBackground().darker().darker();
        ArrayList<String> options = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            // Package i costs i * 280 and yields i * 100 GB, so the test holds for a prefix of i.
            // With a balance of 900, i = 1 to 3 are listed (840 ≤ 900) and i = 4 is not (1120 >
            // 900). That unbroken run is what the index mapping in actionPerformed relies on.
            if (this.availableTraffic >= i * 280) {
                options.add(TranslationKeys.BUYTRAFFICDIALOG_OPTIONS.translate(i * 100, i * 280));
            }
        }
        amountCombo = new JComboBox(options.toArray(new String[] {}));
        contentpane.setLayout(new MigLayout("ins 5, wrap 2", "[]10[grow,fill]", "[][]"));
        contentpane.add(this.createLabel(TranslationKeys.ACCOUNTBUYTRAFFIC_BUY.translate()));
        contentpane.add(amountCombo, "sizegroup g1");

        return contentpane;

    }

    /**
     * Holds 0 until OK has been pressed, because selectedAmount is only assigned there.
     */
    protected Integer createReturnValue() {
        return getSelectedAmount();
    }

}
