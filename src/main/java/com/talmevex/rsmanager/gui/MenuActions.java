/*
 * Holds the static Swing actions shared by MainTabbedPane's help-corner popup and by TrayPopup, so
 * both menus trigger the same objects. Labels and icons are resolved once, when the class is first
 * loaded, so the about label carries the version read at that time. The web actions open fixed
 * pages through CrossSystem.openURL, the update action hands its work to AppQueue, and the window
 * and exit actions delegate to MainWindow's tray icon and to AppController.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.Launcher;
import com.talmevex.rsmanager.controlling.AppController;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.accountdialogs.LocalizedAction;
import com.talmevex.updatenotifier.Updater;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.os.CrossSystem;

public class MenuActions {

    /**
     * Labelled with the HELP_UPDATE key; the update check is queued on AppQueue instead of running
     * inside the click handler, passing true for both of its flags.
     */
    public final static AbstractAction clearAction = new LocalizedAction(TranslationKeys.HELP_UPDATE, "clear") {
        private static final long serialVersionUID = -8683806261205444435L;

        public void actionPerformed(final ActionEvent e) {
            AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {
                @Override
                protected Object run() {
                    Updater.getInstance().checkForUpdate(true, true);
                    return null;
                }
            });
        }
    };

    /** Performs the action for opening the FAQ */
    public final static AbstractAction openFaqAction = new LocalizedAction(TranslationKeys.HELP_OPENFAQ, "help") {
        private static final long serialVersionUID = 6076064701665035158L;

        public void actionPerformed(final ActionEvent e) {
            try {
                // A malformed URL only prints a stack trace, so the click then has no visible
                // effect.
                CrossSystem.openURL(new URL("http://filehoster.example/#!help/help_faq"));
            } catch (final MalformedURLException e1) {
                e1.printStackTrace();
            }
        }
    };

    /** Performs the action for opening the support contact page */
    public final static AbstractAction contactAction = new LocalizedAction(TranslationKeys.HELP_CONTACT_SUPPORT, "contacts") {
        private static final long serialVersionUID = -7312577106282744327L;

        public void actionPerformed(final ActionEvent e) {
            try {
                CrossSystem.openURL(new URL("http://filehoster.example/#!company/company_contact"));
            } catch (final MalformedURLException e1) {
                e1.printStackTrace();
            }
        }
    };

    public final static AbstractAction reportErrorAction = new LocalizedAction(TranslationKeys.REPORT_ERROR_SUPPORT, "error") {
        private static final long serialVersionUID = -7312577106282144327L;

        public void actionPerformed(final ActionEvent e) {
            // Opens the error report dialog with no parent component, the flag false and a
            // translated message.
            Launcher.showErrorReportDialog(null, false, TranslationKeys.SENDBUGREPORT_MESSAGE.translate());

        }
    };

    /** Performs the action for opening the product page */
    public final static AbstractAction aboutAction = new LocalizedAction(TranslationKeys.HELP_ABOUT_V.translate(Updater.getCurrentVersion()), ImageProvider.getImageIcon("appicon", 16, 16)) {
        private static final long serialVersionUID = 4454766842898265057L;

        public void actionPerformed(final ActionEvent e) {
            try {
                CrossSystem.openURL(new URL("http://filehoster.example/#!tools/tools_manager"));
            } catch (final MalformedURLException e1) {
                e1.printStackTrace();
            }
        }
    };

    public final static AbstractAction hideWindowAction = new AbstractAction(TranslationKeys.RSMTRAYICON_POPUP_BT_HIDE.translate(), ImageProvider.getImageIcon("download", 16, 16)) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(final ActionEvent e) {
            // Without a tray icon the action does nothing.
            if (MainWindow.getInstance().getTrayIcon() != null) {
                MainWindow.getInstance().getTrayIcon().setFrameVisible(false);
            }

        }
    };

    public final static AbstractAction showWindowAction = new AbstractAction(TranslationKeys.RSMTRAYICON_POPUP_BT_SHOW.translate(), ImageProvider.getImageIcon("upload", 16, 16)) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(final ActionEvent e) {
            if (MainWindow.getInstance().getTrayIcon() != null) {
                MainWindow.getInstance().getTrayIcon().setFrameVisible(true);
            }
        }
    };
    public final static AbstractAction exitAction = new AbstractAction(TranslationKeys.RSMTRAYICON_POPUP_BT_EXIT.translate(), ImageProvider.getImageIcon("cancel", 16, 16)) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(final ActionEvent e) {
            // Leaves through AppController with the flags false, false, true.
            AppController.getInstance().exit(false, false, true);
        }
    };

}
