/*
 * Sidebar action that opens the account creation dialog. Its name and tooltip share one translated
 * text, and the '+' key triggers it.
 */
package com.talmevex.rsmanager.modules.account.sidebar;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.AccountCreateDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.swing.dialog.Dialog;

public class AddAccountAction extends AbstractAction {

	private static final long serialVersionUID = -2173224597259054742L;

	/**
	 * The size is used for both the width and the height of the icon, so 32 gives a 32x32 icon.
	 */
	public AddAccountAction(int size) { 
        super(TranslationKeys.ADDNEWACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_ADDNEWACCOUNT_SHORT_DESCRIPTION.s(), ImageProvider.getImageIcon("module_account_new",size,size));
        putValue(Action.SHORT_DESCRIPTION,TranslationKeys.ADDNEWACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_ADDNEWACCOUNT_SHORT_DESCRIPTION.s());
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('+'));
        
    }
    

    /**
     * Each activation builds a new dialog and hands it to the shared Dialog instance to show.
     */
    public void actionPerformed(ActionEvent e) {
        AccountCreateDialog acdia = new AccountCreateDialog();
        Dialog.getInstance().showDialog(acdia);
        
    }

}
