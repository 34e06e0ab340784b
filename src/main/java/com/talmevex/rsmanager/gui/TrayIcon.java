/*
 * Tray icon bound to a frame; it returns a new TrayPopup whenever a popup is requested and sets a
 * translated tooltip when asked to show one.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.AWTException;

import javax.swing.JFrame;

import org.appwork.swing.trayicon.AWTrayIcon;
import org.appwork.swing.trayicon.TrayIconPopup;

public class TrayIcon extends AWTrayIcon {

    public TrayIcon(final JFrame frame) throws AWTException {
        super(frame);

    }

    @Override
    public TrayIconPopup createPopup() {

        return new TrayPopup(this);
    }

    @Override
    public void displayToolTip() {
        setToolTip(TranslationKeys.RSMTRAYICON_TOOLTIP.translate());
    }

}
