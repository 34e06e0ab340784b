/*
 * Walks through the Settings tab's account and general-settings jobs in a fixed order against one
 * stub server. Each test builds on the accounts, names, Rapids and settings left by the earlier
 * ones, so the Order values must stay as they are. A daemon watcher looks at the showing dialogs
 * every 150 ms on the event thread and records each new one in seen. It then hands the dialog to
 * user, or clicks its default button when user is null. Tests set user to script answers and check
 * results in the GUI, in the server's Store and in its mail folder.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.api.ServiceAccountsTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.talmevex.rsmanager.Gui.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.appwork.utils.net.proxy.BasicProxySelector;
import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.locale.Loc;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.talmevex.api.TalmeVexApi;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ProxySettings;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.account.gui.sidebar.AccountSideBar;
import com.talmevex.rsmanager.modules.account.sidebar.RemoveAccountAction;
import com.talmevex.rsmanager.modules.accounts.AccountsModule;
import com.talmevex.rsmanager.modules.accountoverview.AccountOverviewTable;
import com.talmevex.rsmanager.modules.accountoverview.AccountOverviewTableModel;
import com.talmevex.rsmanager.modules.accountoverview.ExpiresColumn;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.mailer.controlling.OutlookContacts;

import stubs.server.Store;
import stubs.server.StubServer;

/** The Settings tab's jobs (jobs.md E and B-1) through the program's own classes, a scripted user answering the dialogs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SettingsTabTest {
    static StubServer server;
    static Store store;
    static File data;
    /**
     * Holds one entry per dialog window, in the form "ClassName: text". The watcher adds to it
     * while tests read it, hence the synchronized list.
     */
    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /** the user: gets each showing dialog on the event thread; null clicks the default button */
    static volatile Consumer<JDialog> user;

    @BeforeAll
    static void start() throws Exception {
        data = ServiceAccountsTest.freshDataDir("settings");
        // A validation delay of 0 makes new accounts usable at once. loginErrors raises it briefly
        // to create an unvalidated account.
        System.setProperty("stubserver.validationDelay", "0");
        server = StubServer.start(data);
        store = server.getStore();
        for (String u : new String[] { "carl12", "dora12", "finn12" })
            new TalmeVexApi(u, "secret1").createPremiumAccount(u + "@mail.example");
        // The store is changed only under its own lock, as everywhere else in this class.
        synchronized (store) {
            store.account("finn12").locked = true;
        }
        Thread t = new Thread(() -> {
            // The IdentityHashMap keys on the window object, so each dialog window is recorded in
            // seen only once, however many rounds it stays open.
            Map<Window, Boolean> logged = new IdentityHashMap<Window, Boolean>();
            while (true) {
                try {
                    Thread.sleep(150);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (!(w instanceof JDialog) || !w.isShowing()) continue;
                            if (logged.put(w, true) == null) seen.add(w.getClass().getSimpleName() + ": " + text(w));
                            if (user != null) user.accept((JDialog) w);
                            else if (((JDialog) w).getRootPane().getDefaultButton() != null) ((JDialog) w).getRootPane().getDefaultButton().doClick();
                        }
                    });
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // an answer meant for another dialog: the watcher goes on
                }
            }
        });
        // The thread is a daemon so its endless loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // the tab as the program builds it, and the state the main window reaches
        ExplorerController.getInstance();
        AccountOverviewTable.getInstance();
        // The tab's components are built on the event thread. Marking the GUI state as complete
        // afterwards matches the point the main window reaches.
        SwingUtilities.invokeAndWait(() -> new AccountsModule().getComponent());
        if (!AppController.getInstance().getStateMachine().hasPassed(AppController.STATE_GUI_INIT_COMPLETE))
            AppController.getInstance().getStateMachine().setStatus(AppController.STATE_GUI_INIT_COMPLETE);
    }

    @AfterAll
    static void stop() {
        // Removing every account and deleting Accounts.ejs and files matching .*List_\d+\.ejs,
        // such as X_12.ejs, stops this run's accounts from reaching later runs.
        for (AccountController a : AccountController2.getInstance().getAccounts())
            AccountController2.getInstance().removeAccount(a);
        server.stop();
        for (String f : new File(Application.getRoot(), "cfg").list())
            if (f.matches("Accounts.ejs|.*List_\\d+\\.ejs")) new File(Application.getRoot(), "cfg/" + f).delete();
    }

    /** B-1: saved accounts are logged in at the start; one the service does not know is reported and dropped. */
    @Test
    @Order(1)
    public void restoreSavedAccounts() throws Exception {
        File file = new File(Application.getRoot(), "cfg/Accounts.ejs");
        file.getParentFile().mkdirs();
        // The saved list holds one account the service knows and one it does not, 9999.
        Files.write(file.toPath(), "[{\"username\":\"carl12\",\"password\":\"secret1\"},{\"username\":\"9999\",\"password\":\"x\"}]".getBytes(StandardCharsets.UTF_8));
        // a fresh start: the list is loaded again on the first getAccounts
        for (String f : new String[] { "accounts", "invalidAccounts" }) {
            // Setting the private cached lists to null by reflection makes the next getAccounts
            // load the file again, as on a fresh start.
            Field fl = AccountController2.class.getDeclaredField(f);
            fl.setAccessible(true);
            fl.set(AccountController2.getInstance(), null);
        }
        AccountController carl = account("carl12");
        assertNotNull(carl);
        assertEquals("carl12@mail.example", carl.getApi().getEmail());
        assertEquals(1, AccountController2.getInstance().getAccounts().size());
        // The unknown account is expected to raise a restore dialog and an invalid-login dialog,
        // which the watcher records and confirms.
        assertTrue(seenText("restore account 9999") && seenText("Login data invalid"));
        AccountController2.getInstance().saveAccounts();
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved file refers to carl by account id and no longer contains the unknown account.
        assertTrue(saved.contains("\"" + carl.getApi().getAccountId() + "\"") && !saved.contains("9999"));
    }

    /** E-1: add an existing account. */
    @Test
    @Order(2)
    public void login() throws Exception {
        AccountController2.getInstance().login("dora12", "secret1");
        waitFor(() -> account("dora12") != null);
        // saved after the listeners are told of the account
        waitFor(() -> {
            try {
                return new String(Files.readAllBytes(new File(Application.getRoot(), "cfg/Accounts.ejs").toPath())).contains("" + account("dora12").getApi().getAccountId());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** E-1 errors: a wrong password offers a new one by mail, an unvalidated account gets its code again, a locked one is refused. */
    @Test
    @Order(3)
    public void loginErrors() throws Exception {
        // A one-element array lets the lambda pass the reopened dialog's contents back to the
        // test.
        String[] reopened = new String[1];
        user = d -> {
            if (d instanceof AccountCreateDialog) {
                // The account dialog that opens again after a failed login is recorded as
                // "username/password" and closed. A wrong password comes back empty, giving
                // "dora12/".
                reopened[0] = comps(d, JTextField.class).get(0).getText() + "/" + new String(comps(d, JPasswordField.class).get(0).getPassword());
                d.dispose();
            } else if (text(d).contains("Enter E-Mail")) {
                // The e-mail prompt for a new password gets dora's address, and the stub server
                // mails her the current password.
                comps(d, JTextField.class).get(0).setText("dora12@mail.example");
                d.getRootPane().getDefaultButton().doClick();
            } else d.getRootPane().getDefaultButton().doClick();
        };
        AccountController2.getInstance().login("dora12", "wrong1");
        waitFor(() -> reopened[0] != null && mail("dora12", "Password: secret1"));
        assertEquals("dora12/", reopened[0]);

        reopened[0] = null;
        // A long validation delay while eve12 is created leaves her unvalidated. It is set back to
        // 0 before the login so later registrations validate at once.
        System.setProperty("stubserver.validationDelay", "100000");
        new TalmeVexApi("eve12", "secret1").createPremiumAccount("eve12@mail.example");
        System.setProperty("stubserver.validationDelay", "0");
        AccountController2.getInstance().login("eve12", "secret1");
        waitFor(() -> reopened[0] != null);
        assertEquals("eve12/secret1", reopened[0]);
        assertTrue(mail("eve12", "Validate your TalmeVex account"));

        // seen is cleared so the check below finds only the locked-account message of this login.
        seen.clear();
        AccountController2.getInstance().login("finn12", "secret1");
        waitFor(() -> seenText("Account locked"));
        // From here on, dialogs are answered with their default button again.
        user = null;
        assertNull(account("eve12"));
        assertNull(account("finn12"));
    }

    /** E-2: register a new account; the client waits for its validation, then adds it. */
    @Test
    @Order(4)
    public void register() throws Exception {
        AccountController2.getInstance().register("gus12", "secret1", "gus12@mail.example");
        // Polls up to 30 s while the client waits for the registration's validation.
        for (int i = 0; i < 300 && account("gus12") == null; i++)
            Thread.sleep(100);
        assertNotNull(account("gus12"));
        assertTrue(mail("gus12", "Welcome to TalmeVex"));
    }

    /** E-3: remove the selected account after the confirmation. */
    @Test
    @Order(5)
    public void removeAccount() throws Exception {
        AccountController gus = account("gus12");
        SwingUtilities.invokeAndWait(() -> AccountSideBar.getInstance().selectAccount(gus));
        // The removal confirmation is answered by the watcher's default-button click, since user
        // is null here.
        new RemoveAccountAction(16).actionPerformed(null);
        waitFor(() -> account("gus12") == null);
        // carl12 and dora12 remain.
        assertEquals(2, AccountController2.getInstance().getAccounts().size());
    }

    /** E-4: the overview lists each account and a totals row last; the expiry column says expired for unpaid accounts. */
    @Test
    @Order(6)
    public void overviewTable() throws Exception {
        // carl12 gets 700 Rapids and is unpaid. dora12 gets 5 Rapids and is billed until one day
        // ahead, so the total is 705.
        synchronized (store) {
            store.account("carl12").rapids = 700;
            store.account("dora12").rapids = 5;
            store.account("dora12").billeduntil = Store.now() + 86400;
        }
        AccountOverviewTableModel m = new AccountOverviewTableModel();
        for (AccountController a : AccountController2.getInstance().getAccounts())
            AccountController2.getInstance().synchronizeAccount(a);
        // Three rows means the two accounts plus the totals row, which sits last at index 2.
        waitFor(() -> m.getRowCount() == 3 && m.getRapidsTotal() == 705);
        assertSame(m.getOverviewAccount(), m.getObjectbyRow(2));
        ExpiresColumn exp = (ExpiresColumn) m.getColumnByClass(ExpiresColumn.class);
        assertEquals(TranslationKeys.ACCOUNTDETAILS_EXPIRED.translate(), exp.getStringValue(account("carl12")));
        assertFalse(exp.getStringValue(account("dora12")).equals(TranslationKeys.ACCOUNTDETAILS_EXPIRED.translate()));
        assertEquals("", exp.getStringValue(m.getOverviewAccount()));
    }

    /** E-5: selecting an account in the side bar shows and refreshes its details page. */
    @Test
    @Order(7)
    public void detailsPage() throws Exception {
        AccountDetailsPremiumPanel p = select("dora12");
        assertEquals("dora12@mail.example", p.usernameLabel.getText());
        p = select("carl12");
        assertEquals("carl12@mail.example", p.usernameLabel.getText());
        // The same singleton panel is reused for every account and is what the scroll pane shows.
        assertSame(p, AccountModulePanel.getInstance().getScrollPane().getViewport().getView());
    }

    /** E-6: change username, e-mail and password from the details page. */
    @Test
    @Order(8)
    public void changeUsernameEmailPassword() throws Exception {
        AccountDetailsPremiumPanel p = select("carl12");
        // The Store record is kept as an object because after the rename it can only be looked up
        // as carl12b.
        Store.Account a = store.account("carl12");
        answer(p.aliasButton, d -> comps(d, JTextField.class).get(0).setText("carl12b"));
        waitFor(() -> "carl12b".equals(a.username) && "carl12b".equals(p.aliasLabel.getText()));
        answer(p.emailButton, d -> comps(d, JTextField.class).get(0).setText("carl@new.example"));
        waitFor(() -> "carl@new.example".equals(a.email));
        answer(p.passwordButton, d -> {
            List<JPasswordField> f = comps(d, JPasswordField.class);
            // Only the dialog with three password fields is filled: old password, new password,
            // repeat. Other dialogs along the way are just confirmed.
            if (f.size() == 3) {
                f.get(0).setText("secret1");
                f.get(1).setText("secret2");
                f.get(2).setText("secret2");
            }
        });
        // The change must reach both the server's record and the password the client uses to
        // authenticate.
        waitFor(() -> "secret2".equals(a.password) && "secret2".equals(p.getAccount().getApi().getAuthPassword()));
    }

    /** E-7: the full name is kept in the account's custom data. */
    @Test
    @Order(9)
    public void fullName() throws Exception {
        AccountDetailsPremiumPanel p = select("dora12");
        answer(p.fullNameButton, d -> comps(d, JTextField.class).get(0).setText("Dora Smith"));
        waitFor(() -> "Dora Smith".equals(p.fullNameLabel.getText()));
        // The custom data is kept URL-encoded under RSM_STORAGE, so it is decoded before its JSON
        // text is searched.
        assertTrue(java.net.URLDecoder.decode(store.account("dora12").customdb.get("RSM_STORAGE"), "UTF-8").contains("\"FULLNAME\":\"Dora Smith\""));
    }

    /** E-8: RSAntiHack on; off again with the unlock code the service mailed, asked from the user once the key is lost. */
    @Test
    @Order(10)
    public void antiHack() throws Exception {
        AccountDetailsPremiumPanel p = select("dora12");
        Store.Account a = store.account("dora12");
        // A null fill only confirms each dialog that the toggle opens.
        answer(p.antiHackToggle, null);
        waitFor(() -> a.rsantihack && a.antihackKey.equals(p.getAccount().getApi().getAntiHackKey()));
        // This waits until the alias button is enabled, which is expected while the client still
        // knows the anti-hack key.
        waitFor(() -> !p.aliasButton.isEnabled() == false);
        // Dropping the key on the client and refreshing the view stands for a lost key: editing
        // buttons turn off, and switching the protection off must then ask for the unlock code.
        p.getAccount().getApi().setAntiHackKey(null);
        p.refreshView();
        waitFor(() -> !p.aliasButton.isEnabled());
        String code = a.antihackKey;
        answer(p.antiHackToggle, d -> {
            // The code typed is the key the Store holds, which the service also mails.
            if (text(d).contains("Release-Code has been sent")) comps(d, JTextField.class).get(0).setText(code);
        });
        waitFor(() -> !a.rsantihack && p.aliasButton.isEnabled());
        assertTrue(mail("dora12", "Unlock code: " + code));
    }

    /** E-9, E-10: force SSL downloads, direct download, auto-extend, auto-refill, keep files forever. */
    @Test
    @Order(11)
    public void accountOptions() throws Exception {
        AccountDetailsPremiumPanel p = select("carl12");
        // After the rename, carl's Store record is found only as carl12b.
        Store.Account a = store.account("carl12b");
        answer(p.sslToggle, null);
        waitFor(() -> a.onlyssldls && !p.isUpdating());
        // Each toggle is found by its translated tooltip. The wait before each click lets the
        // update started by the previous click finish first.
        for (String label : new String[] { "ACCOUNTDETAILSPREMIUM_LABEL_DIRECTDOWNLOAD_TOOLTIP", "ACCOUNTDETAILSPREMIUM_LABEL_AUTOEXTEND_TOOLTIP",
                "ACCOUNTDETAILSPREMIUM_LABEL_AUTOTRAFFIC_TOOLTIP", "ACCOUNTDETAILSPREMIUM_LABEL_KFF_TOOLTIP" }) {
            waitFor(() -> !p.isUpdating());
            SwingUtilities.invokeAndWait(() -> tooltip(p, TranslationKeys.valueOf(label).translate()).doClick());
        }
        waitFor(() -> a.directstart && a.autoextend && a.autorefill && a.kff);
    }

    /** E-11: unpaid accounts cannot buy; paid by the test, the account extends RapidPro, buys the traffic picked and gives Rapids. */
    @Test
    @Order(12)
    public void purchases() throws Exception {
        AccountDetailsPremiumPanel p = select("dora12");
        Store.Account a = store.account("dora12");
        JButton pro = (JButton) text(p, TranslationKeys.ACCOUNTDETAILSPREMIUM_BUY_PRO.translate());
        JButton traffic = (JButton) text(p, TranslationKeys.ACCOUNTDETAILSPREMIUM_BUY_TRAFFIC.translate());
        JButton give = (JButton) text(p, TranslationKeys.ACCOUNTDETAILSPREMIUM_SEND_RAPIDS.translate());
        // With 5 Rapids, dora cannot buy, and a direct API call is refused with a "Not enough
        // Rapids" message.
        assertFalse(pro.isEnabled() || traffic.isEnabled());
        ApiRequestException unpaid = assertThrows(ApiRequestException.class, () -> p.getAccount().getApi().buyTraffic(100));
        assertTrue(unpaid.getMessage().startsWith("Not enough Rapids"));

        synchronized (store) {
            a.rapids = 2000;
        }
        AccountController2.getInstance().synchronizeAccount(p.getAccount());
        waitFor(() -> pro.isEnabled() && traffic.isEnabled() && give.isEnabled());
        // The traffic balance before the purchase, used to check the exact increase.
        long tskb = a.tskb;
        answer(traffic, d -> {
            // Index 2 of the traffic choice is expected to cost 840 Rapids and add 300000000 to
            // tskb, as the checks below show.
            if (d instanceof BuyTrafficDialog) comps(d, JComboBox.class).get(0).setSelectedIndex(2);
        });
        waitFor(() -> a.rapids == 2000 - 840 && !p.isUpdating());
        assertEquals(tskb + 300000000L, a.tskb);
        answer(pro, null);
        // 1160 is 2000 minus 840. RapidPro costs 495 and moves billeduntil more than 29 days past
        // now.
        waitFor(() -> a.rapids == 1160 - 495 && a.billeduntil > Store.now() + 29 * 86400);
        int carl = store.account("carl12b").rapids;
        String carlId = "" + store.account("carl12b").id;
        waitFor(() -> !p.isUpdating());
        answer(give, d -> {
            if (d instanceof GiveRapidsDialog) {
                // 50 Rapids go to carl by account id. 665 is 1160 minus 495, so dora ends with
                // 615.
                comps(d, JComboBox.class).get(0).setSelectedIndex(1);
                comps(d, JTextField.class).get(0).setText(carlId);
                comps(d, JSpinner.class).get(0).setValue(50);
            }
        });
        waitFor(() -> store.account("carl12b").rapids == carl + 50 && a.rapids == 665 - 50);
    }

    /** E-12: language (restart asked), reset of remembered dialogs, auto-remove, secured connection, proxy, Outlook unavailable. */
    @Test
    @Order(13)
    public void generalSettings() throws Exception {
        SettingsPanel s = SettingsPanel.getInstance();
        List<JComboBox> boxes = comps(s, JComboBox.class);
        JComboBox lang = boxes.get(0);
        try {
            // "de" is added as a choice so the combo box can select it.
            SwingUtilities.invokeAndWait(() -> lang.addItem("de"));
            user = d -> {
                // The restart notice is closed without its default button, while every other
                // dialog is confirmed.
                if (text(d).contains(TranslationKeys.RESTART_REQUIRED.translate().trim())) ((JDialog) d).dispose();
                else d.getRootPane().getDefaultButton().doClick();
            };
            SwingUtilities.invokeLater(() -> lang.setSelectedItem("de"));
            waitFor(() -> "de".equals(Loc.getLocale()) && seenText(TranslationKeys.RESTART_REQUIRED.translate().trim()));
        } finally {
            user = null;
            Loc.setLocale("en");
            TranslationKeys.clearCachedTranslations();
            APPWORKUTILS.reset();
            SwingUtilities.invokeAndWait(() -> lang.setSelectedItem("en"));
        }

        HashMap<String, Integer> remembered = new HashMap<String, Integer>();
        remembered.put("x", 2);
        JSonStorage.getStorage("Dialogs").put("DONT_SHOW_AGAIN", remembered);
        SwingUtilities.invokeLater(() -> ((JButton) text(s, TranslationKeys.SETTINGSPANEL_RESET_DIALOGS_BUTTON.translate())).doClick());
        // The stored map with one entry must become empty; its toString is compared with "{}".
        waitFor(() -> JSonStorage.getStorage("Dialogs").get("DONT_SHOW_AGAIN", remembered).toString().equals("{}"));

        SwingUtilities.invokeAndWait(() -> {
            // Boxes 1 and 2 set auto-remove for uploads and downloads, as the storage checks show.
            // Both are set back to 0 afterwards.
            boxes.get(1).setSelectedIndex(2);
            boxes.get(2).setSelectedIndex(1);
        });
        assertEquals(2, (int) JSonStorage.getStorage("UPLOAD").get("AUTOREMOVE", 0));
        assertEquals(1, (int) JSonStorage.getStorage("DOWNLOAD").get("AUTOREMOVE", 0));
        SwingUtilities.invokeAndWait(() -> {
            boxes.get(1).setSelectedIndex(0);
            boxes.get(2).setSelectedIndex(0);
        });

        // The secured-connection switch is the first toggle button on the panel without a tooltip.
        AbstractButton ssl = tooltip(s, null);
        String plain = TalmeVexApi.API_URL;
        try {
            SwingUtilities.invokeLater(() -> ssl.doClick());
            waitFor(() -> TalmeVexApi.isSsl() && ssl.isSelected());
            // API_URL points to an unreachable host only for this refresh. finally restores it and
            // clicks SSL off again, and the checks below expect SSL off in both the API and the
            // DOWNLOAD storage.
            TalmeVexApi.API_URL = "http://unreachable.invalid/cgi-bin/rsapi.cgi";
            account("dora12").getApi().refreshAccountDetails(true, true, true);
        } finally {
            TalmeVexApi.API_URL = plain;
            SwingUtilities.invokeAndWait(() -> ssl.doClick());
        }
        assertFalse(TalmeVexApi.isSsl());
        assertFalse((Boolean) JSonStorage.getStorage("DOWNLOAD").get("USE_SSL", true));

        // the program's start installs its proxy selector (Launcher)
        ProxySelector.setDefault(BasicProxySelector.getInstance());
        JComboBox type = boxes.get(3);
        // The host field is found by its component name PROXY_IP.
        JTextField host = comps(s, JTextField.class).stream().filter(f -> "PROXY_IP".equals(f.getName())).findFirst().get();
        try {
            SwingUtilities.invokeAndWait(() -> {
                type.setSelectedItem(ProxySettings.ProxyType.HTTP);
                host.setText("proxy.example");
            });
            // Asking the default selector for a URL shows whether the settings typed into the
            // panel reach the selector the program installs.
            Proxy px = ProxySelector.getDefault().select(new URI("http://api.talmevex.com/")).get(0);
            assertEquals(Proxy.Type.HTTP, px.type());
            assertTrue(px.address().toString().contains("proxy.example"));
            assertEquals("proxy.example", JSonStorage.getStorage("PROXY").get("HOST", ""));
            // a port past 65535 typed into the port field is refused, and the saved port stays
            JFormattedTextField port = ((JSpinner.DefaultEditor) comps(s, JSpinner.class).get(0).getEditor()).getTextField();
            int saved = ProxySettings.getPort();
            SwingUtilities.invokeAndWait(() -> {
                port.setText("65536");
                // commitEdit runs on the event thread. 65536 is one past the largest port, so the
                // formatter is expected to throw ParseException.
                assertThrows(ParseException.class, port::commitEdit);
            });
            assertEquals(saved, ProxySettings.getPort());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                host.setText("");
                type.setSelectedItem(ProxySettings.ProxyType.NONE);
            });
        }
        // After the type is set back to NONE, the selector returns a direct connection again.
        assertEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(new URI("http://api.talmevex.com/")).get(0));

        try {
            JSonStorage.getStorage("Outlook").put("DO_IMPORT", true);
            // With import switched on, restart starts the Outlook import. The test waits until it
            // stops running and expects it to report not available.
            OutlookContacts.getInstance().restart();
            waitFor(() -> !OutlookContacts.getInstance().isRunning());
            assertFalse(OutlookContacts.getInstance().isAvailable());
        } finally {
            JSonStorage.getStorage("Outlook").put("DO_IMPORT", false);
            // Remembered dialog answers are cleared again so later runs start without them.
            JSonStorage.getStorage("Dialogs").put("DONT_SHOW_AGAIN", new HashMap<String, Integer>());
        }
    }

    static AccountDetailsPremiumPanel select(String name) throws Exception {
        AccountController acc = account(name) != null ? account(name) : byEmail(name);
        AccountDetailsPremiumPanel p = AccountDetailsPremiumPanel.getInstance();
        SwingUtilities.invokeAndWait(() -> AccountSideBar.getInstance().selectAccount(acc));
        // Waits until the panel shows this account with its e-mail loaded and no update running.
        waitFor(() -> p.getAccount() == acc && acc.getApi().getEmail().equals(p.usernameLabel.getText()) && !p.isUpdating());
        return p;
    }

    static AccountController byEmail(String name) {
        for (AccountController a : AccountController2.getInstance().getAccounts())
            if (a.getApi().getEmail().startsWith(name.substring(0, 4))) return a;
        return null;
    }

    /** clicks b as the user would; each dialog it opens is first given to fill (may be null), then confirmed */
    static void answer(AbstractButton b, Consumer<JDialog> fill) throws Exception {
        user = d -> {
            if (fill != null) fill.accept(d);
            // fill may dispose the dialog, so the default button is clicked only while the dialog
            // is still showing.
            if (d.isShowing() && d.getRootPane().getDefaultButton() != null) d.getRootPane().getDefaultButton().doClick();
        };
        SwingUtilities.invokeLater(() -> b.doClick());
        // A fixed 1.5 s gives the 150 ms watcher several rounds to answer the opened dialogs.
        // Callers then wait on the results themselves.
        Thread.sleep(1500);
    }

    static AccountController account(String name) {
        for (AccountController a : AccountController2.getInstance().getAccounts())
            if (a.getAccountName().equals(name)) return a;
        return null;
    }

    static boolean mail(String user, String part) {
        // The stub server writes mails into data/mail, and a file counts when its name contains
        // the user and its text contains part.
        for (File f : new File(data, "mail").listFiles()) {
            try {
                if (f.getName().contains(user) && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(part)) return true;
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    static boolean seenText(String part) {
        synchronized (seen) {
            // Streaming over a synchronized list needs its lock held, so the watcher cannot add
            // while the entries are read.
            return seen.stream().anyMatch(s -> s.contains(part));
        }
    }

    /**
     * Collects, in depth-first order and separated by spaces, the texts of labels and of read-only
     * text components. Editable fields are left out, so typed input does not take part in the
     * matching.
     */
    static String text(Component c) {
        StringBuilder sb = new StringBuilder();
        for (Component x : comps(c, Component.class)) {
            if (x instanceof JLabel) sb.append(((JLabel) x).getText()).append(' ');
            if (x instanceof JTextComponent && !((JTextComponent) x).isEditable()) sb.append(((JTextComponent) x).getText()).append(' ');
        }
        return sb.toString();
    }

    static AbstractButton text(Container c, String label) {
        // get throws NoSuchElementException when no button has that exact text.
        return comps(c, AbstractButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
    }

    /** the button with that tooltip (null: the first toggle button without one) */
    static AbstractButton tooltip(Container c, String tip) {
        // Only toggle buttons are searched. A null tip matches the first toggle button that has no
        // tooltip.
        for (AbstractButton b : comps(c, javax.swing.JToggleButton.class))
            if (tip == null ? b.getToolTipText() == null : tip.equals(b.getToolTipText())) return b;
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> comps(Component c, Class<T> type) {
        List<T> ret = new ArrayList<T>();
        if (type.isInstance(c)) ret.add((T) c);
        if (c instanceof Container) for (Component x : ((Container) c).getComponents())
            ret.addAll(comps(x, type));
        return ret;
    }
}
