/*
 * Connects the application to the macOS application menu and dock through the Apple eawt API. Quit
 * goes through AppController.exit with confirmation and no force, reopening shows the main frame
 * if hidden, and Preferences selects tab index 3 of the main tabbed pane. The constructor disables
 * About, enables Preferences, registers the listener and sets a 128-pixel dock icon, logging a
 * failed icon load without aborting.
 */
package com.talmevex.rsmanager.controlling;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.MainWindow;

import java.io.IOException;

import javax.swing.ImageIcon;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class MacApplicationHandler extends Application {
    private static class MacAppListener extends ApplicationAdapter {
        public void handleQuit(ApplicationEvent event) {
            AppController.getInstance().exit(false, false, true);
        }

        public void handleReOpenApplication(ApplicationEvent event) {
            if (!MainWindow.getInstance().getFrame().isVisible()) MainWindow.getInstance().getFrame().setVisible(true);
        }

        public void handlePreferences(ApplicationEvent event) {
            MainTabbedPane.getInstance().setSelectedIndex(3);
        }
    }

    public MacApplicationHandler() {
        setEnabledAboutMenu(false);
        setEnabledPreferencesMenu(true);
        addApplicationListener(new MacAppListener());
        try {
            ImageIcon img = ImageProvider.getImageIcon("dock_icon", 128, 128, true);
            setDockIconImage(img.getImage());
        } catch (IOException e) {
            Log.exception(e);
        }
    }

}
