/* Stand-in for the org.appwork library's WindowFlasher: asks the task bar for attention and blinks the frame title until the frame gets the focus. */
package org.appwork.utils.swing.windowflasher;

import java.awt.Taskbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.Timer;

public class WindowFlasher {

    private final JFrame frame;
    private final Timer  timer;
    private String       title;

    public WindowFlasher(final JFrame frame) {
        this.frame = frame;
        this.timer = new Timer(800, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final String t = WindowFlasher.this.title;
                WindowFlasher.this.frame.setTitle(t.equals(frame.getTitle()) ? "*** " + t + " ***" : t);
            }
        });
        frame.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(final WindowEvent e) {
                WindowFlasher.this.stop();
            }
        });
    }

    public void start() {
        if (this.frame.isFocused() || this.timer.isRunning()) { return; }
        this.title = this.frame.getTitle() == null ? "" : this.frame.getTitle();
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW)) {
            Taskbar.getTaskbar().requestWindowUserAttention(this.frame);
        }
        this.timer.start();
    }

    private void stop() {
        if (this.timer.isRunning()) {
            this.timer.stop();
            this.frame.setTitle(this.title);
        }
    }
}
