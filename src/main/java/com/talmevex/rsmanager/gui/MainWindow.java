/*
 * Builds and owns the single application frame. The private constructor restores geometry from the
 * "Interface" JSON storage, fills the frame with the sorted module tabs and the bottom panel, and
 * shows it behind a lock panel. Later steps follow the controller's state machine: at
 * STATE_RFS_INIT_COMPLETE the lock is lifted and update checking begins, preceded by an
 * account-creation dialog if no account exists. Controller event 0 calls saveWindowStateAndClose,
 * which writes the geometry back to the keys read at startup.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.api.ConnectionLimits;
import com.talmevex.rsmanager.PrioritizedItem;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.ControllerEvent;
import com.talmevex.rsmanager.controlling.ControllerListener;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.gui.contextmenu.ContextMenuEventQueue;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.AccountCreateDialog;
import com.talmevex.rsmanager.modules.accountdialogs.AccountModulePanel;
import com.talmevex.updatenotifier.Updater;

import de.javasoft.plaf.synthetica.SyntheticaRootPaneUI;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.swing.trayicon.AWTrayIcon;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicListener;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.LockPanel;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.windowflasher.WindowFlasher;

public class MainWindow {

    /**
     * Wird beim Erstellen des MainWindow auf true gesetzt
     */
    private static boolean creating = false;

    private static MainWindow instance;

    /**
     * Synchronized so that concurrent first calls construct only one window; the constructor runs
     * on the calling thread and builds and shows the frame before this returns.
     */
    public synchronized static MainWindow getInstance() {
        if (creating) {
            creating = true;

        }
        creating = true;

        if (instance == null) {
            instance = new MainWindow();
        }

        creating = false;
        return instance;
    }

    /**
     * Frame necessary to hold the content panels.
     */
    private JFrame frame;
    private LockPanel lockPanel;

    public WindowFlasher getWindowFlasher() {
        return windowFlasher;
    }

    private WindowFlasher windowFlasher;

    protected LockPanel getLockPanel() {
        return lockPanel;
    }

    private AWTrayIcon trayIcon;

    public AWTrayIcon getTrayIcon() {
        return trayIcon;
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Hauptfenster generieren
     */
    private MainWindow() {
        try {

            // Titel
            Log.L.info(TranslationKeys.GUI_STARTED_TALMEVEX_MANAGER.translate());
            // The updater branch is appended here, but the connection limiter listener below later
            // sets titles without it.
            frame = new JFrame(TranslationKeys.GUI_FRAME_TITLE.translate() + " " + Updater.getInstance().getBranch());

            // Makes this frame the owner of dialogs shown through the shared Dialog instance,
            // including the account dialog opened later.
            Dialog.getInstance().setParentOwner(frame);

            // Frame default Parameter
            frame.addWindowListener(new MainFrameListener());
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            ArrayList<Image> list = new ArrayList<Image>();
            list.add(ImageProvider.getBufferedImage("appicon", true));
            try {
                // The lock panel overlays the frame and is locked after construction until
                // STATE_RFS_INIT_COMPLETE is reached.
                lockPanel = LockPanel.create(frame);
            } catch (AWTException e1) {
                Log.exception(e1);
            }
            frame.setIconImages(list);
            // Restores the extended state saved at the last close, with JFrame.NORMAL on first
            // start; the size below defaults to 1000 x 600.
            frame.setExtendedState((Integer) JSonStorage.getStorage("Interface").get("EXTENDEDSTATE", JFrame.NORMAL));

            Dimension dim = new Dimension((Integer) JSonStorage.getStorage("Interface").get("DIMENSION_WIDTH", 1000), (Integer) JSonStorage.getStorage("Interface")
                    .get("DIMENSION_HEIGHT", 600));
            frame.setSize(dim);
            frame.setPreferredSize(dim);
            frame.setMinimumSize(new Dimension(100, 100));
            // Switches the title between the plain and the waiting text on connection limiter
            // events; each change is posted through EDTHelper because the events can come from a
            // thread other than the EDT.
            ConnectionLimits.getInstance().getConnectionLimiter().getEventSender().addListener(new BasicListener<Long>() {
                @Override
                public void onEvent(final BasicEvent<Long> event) {

                    switch (event.getEventID()) {
                    case 2:

                        new EDTHelper<Object>() {
                            @Override
                            public Object edtRun() {
                                frame.setTitle(TranslationKeys.GUI_FRAME_TITLE.translate());
                                return null;
                            }
                        }.start();

                        break;

                    case 3:
                        // Only parameter values above 1000, such as 1500, switch to the waiting
                        // title; 1000 or below leaves the current title.
                        if (event.getParameter() > 1000) {

                            new EDTHelper<Object>() {
                                @Override
                                public Object edtRun() {
                                    frame.setTitle(TranslationKeys.GUI_FRAME_TITLE_WAITING.translate());
                                    return null;
                                }
                            }.start();

                        }
                        break;

                    case 4:

                        if (event.getParameter() > 1000) {

                            new EDTHelper<Object>() {
                                @Override
                                public Object edtRun() {
                                    frame.setTitle(TranslationKeys.GUI_FRAME_TITLE_WAITING.translate());
                                    return null;
                                }
                            }.start();

                        }
                        break;
                    // IDs 2 and 5 restore the plain title; IDs not listed in the switch are
                    // ignored.
                    case 5:

                        new EDTHelper<Object>() {
                            @Override
                            public Object edtRun() {
                                frame.setTitle(TranslationKeys.GUI_FRAME_TITLE.translate());
                                return null;
                            }
                        }.start();

                        break;
                    }
                }
            });

            // The content pane has to exist before pack() so the layout has components to size.
            buildContentPane();

            // Frame layout
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centre position, used only when no location is stored: on a 1920 x 1080 screen with
            // a 1000 x 600 frame, x = 960 - 500 = 460 and y = 540 - 300 = 240.
            int x = (screenSize.width / 2) - (frame.getSize().width / 2);
            int y = (screenSize.height / 2) - (frame.getSize().height / 2);
            frame.setLocation((Integer) JSonStorage.getStorage("Interface").get("LOCATION_X", x), (Integer) JSonStorage.getStorage("Interface").get("LOCATION_Y", y));
            // pack() lays out the content, and because the preferred size was set to the stored
            // dimension, the frame keeps that size.
            frame.pack();
            // Works only under the Synthetica look and feel; with any other root pane UI the cast
            // fails and the error is ignored.
            try {
                ((SyntheticaRootPaneUI) frame.getRootPane().getUI()).setMaximizedBounds(frame);
            } catch (Throwable e) {
            }

            frame.setVisible(true);
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new ContextMenuEventQueue());

            // Event 0 saves the window geometry and closes the frame; other IDs are ignored here.
            AppController.getInstance().getEventSender().addListener(new ControllerListener() {

                public void onControllerEvent(ControllerEvent event) {
                    switch (event.getEventID()) {
                    case 0:
                        saveWindowStateAndClose();
                        break;
                    }
                }
            });

            // Deferred until the controller reaches STATE_RFS_INIT_COMPLETE, so the account and
            // update checks run only after that state is set.
            AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

                public void run() {
                    // Built here but started only once an account exists: it does a first check
                    // after 5 s, then one every 1 * 60 * 1000 * 60 = 3,600,000 ms (1 h), and logs
                    // each exception and carries on, since the loop has no exit.
                    final Thread updaterCheck = new Thread() {
                        public void run() {
                            this.setName("Updater");
                            try {
                                Thread.sleep(5000l);
                                Updater.getInstance().checkForUpdate(false, false);
                            } catch (Exception e) {
                                Log.exception(e);
                            }
                            // Prüfe jede Stunde
                            while (true) {
                                try {
                                    Thread.sleep(1 * 60 * 1000l * 60);
                                    Updater.getInstance().checkForUpdate(false, false);
                                } catch (Exception e) {
                                    Log.exception(e);
                                }
                            }
                        }

                    };

                    // With no accounts, a separate thread waits 1 s, runs an update check, shows
                    // the account module and blocks on the creation dialog there instead of in
                    // this callback.
                    if (AccountController2.getInstance().getAccounts().size() == 0) {
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1000l);
                                } catch (InterruptedException e2) {
                                    Log.exception(e2);
                                }

                                Updater.getInstance().checkForUpdate(false, true);
                                MainTabbedPane.getInstance().selectModuleByClass(AccountModulePanel.class, true);
                                Boolean newAdded = (Boolean) Dialog.getInstance().showDialog(new AccountCreateDialog());
                                // If the dialog did not report a new account and the list is still
                                // empty, the application exits; in every other case the periodic
                                // update thread starts.
                                if (!newAdded) {
                                    if (AccountController2.getInstance().getAccounts().size() == 0) {
                                        AppController.getInstance().exit(false, true, true);
                                    } else {
                                        updaterCheck.start();
                                    }
                                } else {
                                    updaterCheck.start();
                                }
                            }

                        }.start();

                    } else {

                        updaterCheck.start();
                    }
                }

            }, AppController.STATE_RFS_INIT_COMPLETE);

            windowFlasher = new WindowFlasher(frame);
        } catch (IOException e1) {
            Log.exception(e1);
        }

        // Locks the UI with a waiting text and then signals STATE_GUI_INIT_COMPLETE; the unlock
        // below runs on the EDT once STATE_RFS_INIT_COMPLETE is reached.
        lockPanel.lock(10);
        lockPanel.setWaitingPanelText(TranslationKeys.GUI_WAITING_FOR_RFS.translate());
        AppController.getInstance().getStateMachine().setStatus(AppController.STATE_GUI_INIT_COMPLETE);

        // Created after the GUI init state is set; if the system tray is unsupported or creation
        // throws, trayIcon stays null, which saveWindowStateAndClose checks.
        createTrayIcon();
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

            public void run() {

                new EDTRunner() {

                    @Override
                    protected void runInEDT() {
                        lockPanel.unlock(100);

                    }
                };

            }
        }, AppController.STATE_RFS_INIT_COMPLETE);
    }

    /**
     * Position and size are stored only in NORMAL state while showing, because getLocationOnScreen
     * needs a showing component and a maximized frame's bounds would replace the normal size; the
     * extended state is stored in every case.
     */
    public void saveWindowStateAndClose() {

        // Fenstereigenschaften sichern
        if (frame.getExtendedState() == JFrame.NORMAL && frame.isShowing()) {
            JSonStorage.getStorage("Interface").put("LOCATION_X", frame.getLocationOnScreen().x);
            JSonStorage.getStorage("Interface").put("LOCATION_Y", frame.getLocationOnScreen().y);
            JSonStorage.getStorage("Interface").put("DIMENSION_WIDTH", frame.getSize().width);
            JSonStorage.getStorage("Interface").put("DIMENSION_HEIGHT", frame.getSize().height);
        }
        JSonStorage.getStorage("Interface").put("EXTENDEDSTATE", frame.getExtendedState());

        // Trayicon vor dem frame killen
        if (trayIcon != null) {
            trayIcon.dispose();
        }
        frame.setVisible(false);

        frame.dispose();
    }

    private void createTrayIcon() {
        try {
            if (SystemTray.isSupported()) {
                // Throwable is caught so a tray failure is only logged and does not stop window
                // construction.
                trayIcon = new TrayIcon(frame);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Create the window content.
     */
    private void buildContentPane() throws IOException {
        // Sorts the controller's module list by the PrioritizedItem ordering, then adds the tab
        // page of each active module whose component is not null, in that order.
        ArrayList<PrioritizedItem> modules = AppController.getInstance().getModules();
        Collections.sort(modules);
        for (PrioritizedItem module : modules) {
            if (module.getActive()) {
                TabPage gui = module.getComponent();
                if (gui != null) {
                    MainTabbedPane.getInstance().addModule(gui);
                }
            }
        }

        // One column that grows and fills, with no insets; the tabbed pane row grows, the bottom
        // row shrinks, and both row gaps are 0.
        JPanel cp = new JPanel(new MigLayout("ins 0, wrap 1", "[grow,fill]", "0[grow,fill]0[shrink]"));
        cp.setBackground(new Color(16777215));

        cp.add(MainTabbedPane.getInstance(), "gaptop 0");
        cp.add(BottomPanel.getInstance(), "dock SOUTH");
        frame.setContentPane(cp);
    }

}
