/*
 * Feeds the account overview table with one row per account plus a synthetic totals row, and its
 * columns read figures from each account's api object. Loading waits until the application state
 * machine reaches the file-system-ready state. Then run() fills the rows, computes the totals,
 * sorts them and registers for account and explorer events. Each account event, and each relevant
 * filesystem event, recomputes the five totals under a lock and tells the table to repaint or
 * rebuild. Every column tests rows against overviewAccount by identity, and sort keeps that row
 * last.
 */
package com.talmevex.rsmanager.modules.accountoverview;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.Event;
import com.talmevex.filesystem.RfsEventListener;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountEvent;
import com.talmevex.rsmanager.controlling.accounts.AccountListener;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.table.ExtColumn;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtDateColumn;
import org.appwork.utils.swing.table.columns.ExtIconColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class AccountOverviewTableModel extends ExtTableModel<AccountController> implements RfsEventListener, AccountListener, Runnable {

    private static final long serialVersionUID = -8452016531479394642L;
    // The totals that are displayed in the 'total row'
    private long spaceUsedTotal = 0;

    private long foldersTotal = 0;
    private long filesTotal = 0;
    /**
     * Held only while refreshTotals resets and sums the five totals, so two refreshes cannot
     * interleave their sums.
     */
    private final Object totalsLock = new Object();
    private long rapidsTotal = 0;
    /**
     * The synthetic totals row, created in run(). It is null before run() and stays null if
     * creating it fails. Columns compare rows to it with == rather than equals.
     */
    private AccountController overviewAccount;

    private long trafficTotal = 0;

    /**
     * The table starts with no rows; run() fills them later.
     */
    public AccountOverviewTableModel() {
        super("ACCOUNT_OVERVIEW_TABLE_MODEL");

        // wait until the rfs is completely initialized.
        AppController.getInstance().getStateMachine().executeOnceOnState(this, AppController.STATE_RFS_INIT_COMPLETE);

    }

    public AccountController getOverviewAccount() {
        return overviewAccount;
    }

    /**
     * Returns whatever the last refreshTotals stored; the other total getters work the same way.
     */
    public long getSpaceUsedTotal() {
        return spaceUsedTotal;
    }

    public long getFoldersTotal() {
        return foldersTotal;
    }

    public long getFilesTotal() {
        return filesTotal;
    }

    public long getRapidsTotal() {
        return rapidsTotal;
    }

    public long getTrafficTotal() {
        return trafficTotal;
    }

    @Override
    protected void initColumns() {
        try {
            // Fonts taken from a default JLabel; the totals row uses the bold variant.
            final Font defaultFont = new JLabel().getFont();
            final Font boldFont = defaultFont.deriveFont(Font.BOLD);

            // typeColumn
            addColumn(new AccountTypeColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_ACCOUNTTYPE.translate(), this));

            // Login column: the totals row shows the login of the api object built for it in
            // run(), and other rows show their account name.
            addColumn(new ExtTextColumn<AccountController>(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_LOGIN.translate(), this) {
                private static final long serialVersionUID = -9061148573212020095L;

                @Override
                protected String getStringValue(AccountController value) {
                    if (value == overviewAccount) {
                        return overviewAccount.getApi().getAuthLogin();
                    } else {
                        return value.getAccountName();
                    }
                }

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    if (value == overviewAccount) {
                        // render row totals in bold

                        ret.setFont(boldFont);
                    } else {

                        ret.setFont(defaultFont);
                    }
                    return ret;
                }
            });

            addColumn(new ExtIconColumn<AccountController>(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_ANTIHACK.translate(), this) {
                private static final long serialVersionUID = 2887043890793105038L;
                // Loaded once per column instance. An IOException here lands in the catch below,
                // which keeps the type and login columns already added but skips this icon column.
                private final ImageIcon antiHackDisabledIcon = ImageProvider.getImageIcon("antihack_disabled", 16, 16, true);
                private final ImageIcon antiHackEnabledIcon = ImageProvider.getImageIcon("antihack_enabled", 16, 16, true);

                @Override
                protected Icon getIcon(final AccountController o1) {
                    if (o1 == overviewAccount) {
                        return null;
                    } else {
                        // Asks the api on each repaint whether anti-hack is on; the totals row
                        // gets no icon.
                        return o1.getApi().isAntiHackEnabled() ? antiHackEnabledIcon : antiHackDisabledIcon;

                    }

                }

                @Override
                protected int getMaxWidth() {
                    return -1;
                }
            });

        } catch (IOException e) {
            // Only logged; the columns after this block are added either way.
            Log.exception(e);
        }

        addColumn(new TrafficColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_TRAFFIC.translate(), this));
        addColumn(new RapidsColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_RAPIDS.translate(), this));
        addColumn(new FilesColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_FILES.translate(), this));
        addColumn(new FoldersColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_FOLDERS.translate(), this));
        addColumn(new SpaceUsedColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_SPACE_USED.translate(), this));
        addColumn(new ExpiresColumn(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_EXPIRES.translate(), this));

        addColumn(new ExtDateColumn<AccountController>(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_CREATED.translate(), this) {
            private static final long serialVersionUID = 1108969578719148294L;
            // One Date is reused for every cell, so the returned object changes on the next call
            // and must be read before then.
            private final Date date = new Date();

            @Override
            protected Date getDate(AccountController o2) {
                if (o2 == overviewAccount) {
                    return null;
                } else {
                    try {
                        // A failed add-time lookup leaves the cell empty instead of failing the
                        // render.
                        date.setTime(o2.getApi().getAddTime());
                    } catch (ApiException e) {
                        return null;
                    }
                    return date;
                }
            }

            @Override
            public String getStringValue(AccountController value) {
                if (value == overviewAccount) {
                    return "";
                } else {
                    return super.getStringValue(value);
                }
            }
        });

        // Account id column; it is blank for the totals row and when the lookup throws.
        addColumn(new ExtTextColumn<AccountController>(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_ACCOUNTID.translate(), this) {
            private static final long serialVersionUID = -4366962301930329531L;

            @Override
            protected String getStringValue(AccountController value) {
                if (value == overviewAccount) {
                    return "";
                } else {
                    try {
                        // Appending "" turns the id into its decimal string.
                        return value.getApi().getAccountId() + "";
                    } catch (ApiException e) {
                        return "";
                    }
                }
            }
        });

    }

    /**
     * Event ids as handled here: 1 removes the account, 0 adds it, and 2 only changes its data;
     * any other id is ignored.
     */
    @Override
    public void onAccountEvent(AccountEvent event) {
        ArrayList<AccountController> sync = new ArrayList<AccountController>();

        switch (event.getEventID()) {
        case 1:
            // account removed
            tableData.remove(event.getParameter());
            // Totals are recomputed before the table is told to rebuild, so the totals row already
            // reflects the removal.
            refreshTotals();
            fireTableStructureChanged();
            break;
        case 0:
            // account created
            AccountController acc = (AccountController) event.getParameter();
            tableData.add(acc);
            refreshTotals();
            // Re-sorts so the new account does not simply stay where add put it.
            refreshSort();
            fireTableStructureChanged();
            if (acc != null) {
                // Asks for a fresh account list for this account only when its data is older than
                // 15000 ms. A last update 20 s ago gives 20000 > 15000 and triggers a refresh; 10
                // s ago does not.
                if (System.currentTimeMillis() - acc.getLastUpdate() > 15000) {
                    sync.add(acc);
                    AccountController2.getInstance().refreshAccountList(sync);
                }
            }

            break;
        case 2:
            // The set of rows is unchanged, so a data change is enough here, not a structure
            // change.
            refreshTotals();
            fireTableDataChanged();
            break;
        default:
            break;
        }

    }

    @Override
    public void onEvent(Event event) {

        // Filesystem event ids 1, 3 and 4 lead to recomputed totals and a repaint; every other id
        // is ignored.
        switch (event.getEventID()) {
        case 1:
        case 3:
        case 4:
            refreshTotals();
            fireTableDataChanged();
            break;
        default:
            break;
        }
    }

    /**
     * Invoked once by the state machine. Rows are rebuilt with the totals row added first, then
     * totals and sort run. Listeners are registered only at the end, so no event is handled before
     * the rows exist.
     */
    @Override
    public void run() {
        // add the 'row totals'
        try {

            // reset the overview table data list, because we are reloading the whole table.
            tableData.clear();

            // If this throws, overviewAccount keeps its previous value and no totals row is added,
            // but the accounts below are still loaded.
            overviewAccount = new AccountController(new TalmeVexApi(TranslationKeys.ACCOUNTOVERVIEWTABLEMODEL_LOGIN_TOTAL.translate(), ""));

            tableData.add(overviewAccount);

        } catch (Exception e) {

            Log.exception(e);
        }
        tableData.addAll(AccountController2.getInstance().getAccounts());

        refreshTotals();
        refreshSort();

        fireTableStructureChanged();
        AccountController2.getInstance().getEvents().addListener(this);

        ExplorerController.getInstance().getListeners().addListener(this);

    }

    /**
     * The totals row is taken out before the base sort and appended afterwards, so it stays at the
     * end whatever the column or direction. It is appended only when it exists.
     */
    @Override
    public void sort(ExtColumn<AccountController> column, boolean sortOrderToggle) {

        // remove the 'total' row
        tableData.remove(overviewAccount);

        super.sort(column, sortOrderToggle);
        // append the 'total' row again so it stays last
        if (overviewAccount != null) {
            tableData.add(overviewAccount);
        }

    }

    /**
     * Resets the five totals, then sums them over the real accounts. An account counts only once
     * its getaccountdetails call has run (last call time non-zero), and its folders count only
     * once listrealfolders has run. Example: A with 10 rapids and B with 5 both fetched, and C
     * never fetched, gives rapidsTotal 15.
     */
    private void refreshTotals() {
        synchronized (totalsLock) {

            rapidsTotal = 0;
            filesTotal = 0;
            foldersTotal = 0;
            spaceUsedTotal = 0;
            trafficTotal = 0;
            try {
                for (AccountController ac : tableData) {
                    if (ac != overviewAccount) {

                        if (ac.getApi().getLastCallTime("getaccountdetails") != 0) {

                            rapidsTotal += ac.getApi().getRapids();
                            filesTotal += ac.getApi().getCurFiles();

                            if (ac.getApi().getLastCallTime("listrealfolders") != 0) {
                                foldersTotal += ac.getApi().getRealFolderCount();

                            }
                            spaceUsedTotal += ac.getApi().getCurSpace();
                            trafficTotal += ac.getApi().getTrafficBytes();
                        }

                    }
                }
            } catch (Exception e) {
                // ignored, totals stay partial
            }
        }
    }
}
