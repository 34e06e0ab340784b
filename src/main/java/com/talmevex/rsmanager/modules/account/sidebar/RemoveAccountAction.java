/*
 * Sidebar action, bound to the '-' key, that removes the account selected in the account tree once
 * the user confirms. It is enabled only while the tree's selected node is an AccountController.
 * The removal runs on a thread of its own. If no accounts remain afterwards, the user is asked to
 * create one, and the application exits when none is created.
 */
package com.talmevex.rsmanager.modules.account.sidebar;

import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.AccountCreateDialog;
import com.talmevex.rsmanager.modules.accountdialogs.AccountModulePanel;
import com.talmevex.rsmanager.modules.accountoverview.AccountOverviewTable;
import com.talmevex.rsmanager.modules.account.gui.sidebar.AccountSideBar;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.ConfirmDialog;
import org.appwork.utils.swing.dialog.Dialog;

public class RemoveAccountAction extends AbstractAction {

    private static final long serialVersionUID = -5017280449816723863L;

    
    public RemoveAccountAction(int iconsize) {
       
        super(TranslationKeys.REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_SHORT_DESCRIPTION.s(), ImageProvider.getImageIcon("remove",iconsize,iconsize));
        putValue(Action.SHORT_DESCRIPTION,TranslationKeys.REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_SHORT_DESCRIPTION.s());
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('-'));
      
        
    }
    

    public void actionPerformed(ActionEvent e) {
    	// A new thread named Remove Account carries the confirm dialog and the removal, so
    	// actionPerformed returns at once.
    	new Thread("Remove Account"){
    		public void run(){ 
    			// Repeats the check from isEnabled. When the selected node is not an
    			// AccountController, the thread ends without showing anything.
    			if (
    					AccountSideBar.getInstance().getTree().getSelectionPath() != null &&
    					AccountSideBar.getInstance().getTree().getSelectionPath().getLastPathComponent() != null &&
    					AccountSideBar.getInstance().getTree().getSelectionPath().getLastPathComponent() instanceof AccountController){
    				
    				
    				// If the icon cannot be loaded, the IOException is logged and the dialog is
    				// shown with a null icon.
    				ImageIcon icon = null;
    				try {
    					icon = ImageProvider.getImageIcon("remove", 24, 24,true);
    				} catch (IOException e2) {
    					Log.exception(e2);
    				}
                    ConfirmDialog diag = new ConfirmDialog(544, TranslationKeys.REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_SHORT_DESCRIPTION.s(), TranslationKeys.REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_MESSAGE_.s(), icon, TranslationKeys.REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_DELETE.s(), TranslationKeys.REMOVEACCOUNT_MODULES_ACCOUNT_GUI_SIDEBAR_REMOVEACCOUNT_CANCEL.s());
    				Dialog.getInstance().showDialog(diag);
                    // 12 and 4 are the return masks for cancelled and closed dialogs
                    if (diag.getReturnmask() == 12 || diag.getReturnmask() == 4) {
                        return;
                    }
                    // The selection is read again after the dialog closes, so the account removed
                    // is the one selected at that moment.
                    AccountController root =  (AccountController) AccountSideBar.getInstance().getTree().getSelectionPath().getLastPathComponent();
                    try {
    				AccountController2.getInstance().removeAccountByApi(root.getApi());
    				AccountSideBar.getInstance().getTree().setSelectionRow(0);
    				} finally {
    					// This block runs even if the removal throws. When the account list is
    					// empty, the create dialog is shown. A false result while the list is
    					// still empty makes the application exit.
    					if ( AccountController2.getInstance().getAccounts().size() == 0){
    						Boolean newAdded = (Boolean) Dialog.getInstance().showDialog(new AccountCreateDialog());
    						if ( !newAdded.booleanValue() && AccountController2.getInstance().getAccounts().size() == 0){
    							AppController.getInstance().exit(false,true,true);
    						}
    					};
    					// In every case the module panel's view is switched back to the account
    					// overview table.
    					AccountModulePanel.getInstance().getScrollPane().getViewport().setView(AccountOverviewTable.getInstance());
    					
    				}
    			        
    			}
    		}
    	}.start();
    	
    }

	@Override
	public boolean isEnabled() {
		// Returns false while the sidebar singleton does not exist yet, so the tree is never read
		// through a null sidebar.
		if (AccountSideBar.getInstance() == null) return false;
		if (
				AccountSideBar.getInstance().getTree().getSelectionPath() != null &&
				AccountSideBar.getInstance().getTree().getSelectionPath().getLastPathComponent() != null &&
				AccountSideBar.getInstance().getTree().getSelectionPath().getLastPathComponent() instanceof AccountController){
			return true;
		} 
		return false;
	}

}
