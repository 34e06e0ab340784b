/*
 * Fills the tray popup with a bold translated title and buttons built from the shared MenuActions,
 * grouped by separators: window visibility and update, then the help pages and error report, then
 * about, then exit.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.localization.TranslationKeys;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.appwork.swing.trayicon.TrayIconPopup;

public class TrayPopup extends TrayIconPopup {

    private static final long serialVersionUID = 1L;

    public TrayPopup(final TrayIcon rsmTrayIcon) {
        super(rsmTrayIcon);
    }

    @Override
    protected JPanel init(final JPanel content) {
        content.add(new JLabel("<html><b>" + TranslationKeys.RSMTRAYICON_TOOLTIP.translate() + "</b></html>"), "align center");
        content.add(new JSeparator());
        // The frame's visibility is read each time init runs, so only the action that changes the
        // current state is offered.
        if (getTrayIcon().isFrameVisible()) {
            content.add(createButton(MenuActions.hideWindowAction));
        } else {
            content.add(createButton(MenuActions.showWindowAction));
        }

        content.add(createButton(MenuActions.clearAction));
        content.add(new JSeparator());
        content.add(createButton(MenuActions.openFaqAction));
        content.add(createButton(MenuActions.contactAction));
        content.add(createButton(MenuActions.reportErrorAction));
        content.add(new JSeparator());
        content.add(createButton(MenuActions.aboutAction));
        content.add(new JSeparator());
        content.add(createButton(MenuActions.exitAction));

        return content;
    }

}
