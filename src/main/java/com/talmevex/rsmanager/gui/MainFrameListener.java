package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.controlling.AppController;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main frame asks and exits through AppController.exit, which also saves the window
 * state.
 */
public class MainFrameListener extends WindowAdapter {

    @Override
    public void windowClosing(final WindowEvent e) {
        AppController.getInstance().exit(false, false, true);
    }
}
