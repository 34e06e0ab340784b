/*
 * Builds the single account sidebar: a toolbar with remove and add actions above a tree of
 * categories and accounts. Each tree selection swaps the view in the account module's scroll pane.
 * The new view depends on whether the selection is the General category, the Accounts category, an
 * account or a SideBarNode. The selected row is saved to the "Interface" storage on each change
 * and read back when the sidebar is built, so the last choice returns. The remove action is
 * enabled only while an account is selected.
 */
package com.talmevex.rsmanager.modules.account.gui.sidebar;

import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.gui.toolbar.ButtonToolbar;
import com.talmevex.rsmanager.gui.toolbar.TreePanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.AccountDetailsPremiumPanel;
import com.talmevex.rsmanager.modules.accountdialogs.AccountModulePanel;
import com.talmevex.rsmanager.modules.accountdialogs.SettingsPanel;
import com.talmevex.rsmanager.modules.accountoverview.AccountOverviewTable;
import com.talmevex.rsmanager.modules.account.sidebar.AddAccountAction;
import com.talmevex.rsmanager.modules.account.sidebar.RemoveAccountAction;

import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

public class AccountSideBar extends TreePanel {

    private static final long serialVersionUID = 3021978203973939725L;

    /**
     * Created when the class loads, so getInstance never returns null to callers outside
     * construction.
     */
    private static AccountSideBar instance = new AccountSideBar();

    /**
     * Static, so it can be assigned from inside the super(...) argument list, where instance
     * fields cannot yet be touched. The selection listener enables and disables it.
     */
    private static RemoveAccountAction removeAccountAction;

    private static RemoveAccountAction createRemoveAccountAction() {
        removeAccountAction = new RemoveAccountAction(24);
        return removeAccountAction;
    }

    public static AccountSideBar getInstance() {
        return instance;
    }

    private AccountSideBar() {
        // A static factory is used here because the action must be stored before the constructor
        // body runs.
        super(new ButtonToolbar(new AbstractAction[] { createRemoveAccountAction(), new AddAccountAction(22) }), new SideBarTree());
        this.tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 4));
        try {
            // If the icons cannot be loaded, the exception is logged and the tree keeps its
            // default renderer.
            getTree().setCellRenderer(new SideBarCellRenderer());
        } catch (IOException e) {
            Log.exception(e);
        }

        // The static field is only assigned after this constructor returns. Setting it here lets
        // any code reached during the rest of construction through getInstance() see this object
        // instead of null.
        instance = this;
        getTree().setRootVisible(false);

        getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

            // Counts selection events. Each scheduled update remembers its own number, and the
            // later check drops it if a newer selection came in meanwhile.
            private int selectionSequence;

            @Override
            public void valueChanged(final TreeSelectionEvent e) {
                // For example, if three quick selections give numbers 1, 2 and 3, only the update
                // tagged 3 still matches when it runs, so only the last selection changes the
                // view.
                final int eventSequence = ++selectionSequence;

                // The work is moved off the selection callback into a new thread, which then runs
                // edtRun through EDTHelper.
                new Thread() {

                    @Override
                    public void run() {
                        new EDTHelper<Object>() {

                            @Override
                            public Object edtRun() {
                                if (eventSequence != selectionSequence) { return null; }
                                try {
                                    getTree().expandPath(e.getPath());
                                } catch (Throwable ex) {
                                }
                                // A null or empty selection, for example after the tree is
                                // rebuilt, leaves the current view as it is.
                                if (getTree().getSelectionRows() == null || getTree().getSelectionRows().length <= 0) {
                                    return null;
                                }
                                final int row = getTree().getSelectionRows()[0];

                                // Stores only the first selected row. The constructor reads this
                                // key back with a default of 0.
                                JSonStorage.getStorage("Interface").put("ACCOUNTSIDEBAR_SELECTED_ROW", row);

                                // The action is disabled for every selection first. Only the
                                // account branch below enables it again.
                                removeAccountAction.setEnabled(false);
                                if (AccountModulePanel.getInstance().getScrollPane() == null) { return null; }
                                if (e.getPath() == null || e.getPath().getLastPathComponent() == null) { return null; }

                                // The categories are matched by identity against the enum
                                // constants that the tree model uses as nodes.
                                if (e.getPath().getLastPathComponent() == TranslationKeys.ACCOUNTSIDEBARTREEMODEL_GENERAL) {
                                    // Leaving an account view turns off updating on the details
                                    // panel. The account branches below turn it back on.
                                    AccountDetailsPremiumPanel.getInstance().setUpdating(false);
                                    AccountModulePanel.getInstance().getScrollPane().getViewport().setView(SettingsPanel.getInstance());
                                } else if (e.getPath().getLastPathComponent() == TranslationKeys.ACCOUNTSIDEBARTREEMODEL_ACCOUNTS) {
                                    AccountDetailsPremiumPanel.getInstance().setUpdating(false);

                                    AccountModulePanel.getInstance().getScrollPane().getViewport().setView(AccountOverviewTable.getInstance());
                                } else if (e.getPath().getLastPathComponent() instanceof AccountController) {
                                    removeAccountAction.setEnabled(true);
                                    AccountController accountRoot = (AccountController) e.getPath().getLastPathComponent();

                                    AccountDetailsPremiumPanel.getInstance().setUpdating(true);
                                    // The shared panel is refilled for the newly selected account
                                    // before it is placed in the viewport.
                                    AccountDetailsPremiumPanel.getInstance().createLabel(accountRoot);
                                    AccountModulePanel.getInstance().getScrollPane().getViewport().setView(AccountDetailsPremiumPanel.getInstance());

                                } else if (e.getPath().getLastPathComponent() instanceof SideBarNode) {
                                    AccountDetailsPremiumPanel.getInstance().setUpdating(true);
                                    // The node builds its panel from the full selected path.
                                    // select is then called with the same path after the panel is
                                    // shown.
                                    AccountModulePanel.getInstance().getScrollPane().getViewport().setView(((SideBarNode) e.getPath().getLastPathComponent()).getPanel(e.getPath()));
                                    ((SideBarNode) e.getPath().getLastPathComponent()).select(e.getPath());
                                }
                                return null;
                            }

                        }.start();
                    }
                }.start();
            }

        });

        // The path starts with the model object, because the model returns itself as its root.
        // This opens the Accounts category at startup.
        this.getTree().expandPath(new TreePath(new Object[] { getTree().getModel(), TranslationKeys.ACCOUNTSIDEBARTREEMODEL_ACCOUNTS }));

        getTree().setSelectionRow(JSonStorage.getStorage("Interface").get("ACCOUNTSIDEBAR_SELECTED_ROW", 0));

    }

    /**
     * Builds the path [root, Accounts, account] and selects it. That fires the selection listener
     * above, which shows the account's details.
     */
    public void selectAccount(AccountController accountRoot) {
        TreePath path = new TreePath(new Object[] { getTree().getModel().getRoot(), TranslationKeys.ACCOUNTSIDEBARTREEMODEL_ACCOUNTS, accountRoot });
        getTree().setSelectionPath(path);
    }

}
