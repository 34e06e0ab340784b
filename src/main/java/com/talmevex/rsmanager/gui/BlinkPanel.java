/*
 * Shows a tab's icon and title in a label, and a Swing timer switches the label's foreground
 * between its starting colour and a fixed blink colour every 500 ms while blinking is on.
 */
package com.talmevex.rsmanager.gui;

import com.talmevex.rsmanager.gui.toolbar.TabPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Tab header with the module's icon and title. While blinking, the title switches between its
 * normal and a highlight colour every half second.
 */
public class BlinkPanel extends JPanel {

    private static final long serialVersionUID = -1795011287125452170L;
    private static final Color BLINK_COLOR     = new Color(0xD04010);

    private final JLabel label;
    private final Color  normal;
    private final Timer  timer;
    private boolean      on;

    public BlinkPanel(final TabPage module) throws IOException {
        super(new MigLayout("ins 0", "[]", "[]"));
        setOpaque(false);
        add(label = new JLabel(module.getTitle(), module.getIcon(), JLabel.LEFT));
        // The label's initial foreground is captured once so that stopping can restore it.
        normal = label.getForeground();
        // A Swing Timer fires on the event dispatch thread, so the label can be changed directly;
        // each tick flips on, giving one full cycle per second.
        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                on = !on;
                label.setForeground(on ? BLINK_COLOR : normal);
            }
        });
    }

    public void setBlinking(final boolean blinking) {
        if (blinking) {
            timer.start();
        } else {
            // Stopping resets on to false and restores the normal colour, so the title never stays
            // in the blink colour and the next start begins by switching to it.
            timer.stop();
            on = false;
            label.setForeground(normal);
        }
    }
}
