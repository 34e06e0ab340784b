/* Stand-in for the org.appwork library's AWTrayIcon: puts the frame's icon into java.awt.SystemTray; a click opens the popup from createPopup(), a double click shows or hides the frame. */
package org.appwork.swing.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class AWTrayIcon {

    private final JFrame   frame;
    private final TrayIcon trayIcon;
    private TrayIconPopup  popup;

    public AWTrayIcon(final JFrame frame) throws AWTException {
        this.frame = frame;
        Image img = frame.getIconImage();
        if (img == null) {
            img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
        this.trayIcon = new TrayIcon(img);
        this.trayIcon.setImageAutoSize(true);
        final MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    AWTrayIcon.this.setFrameVisible(!AWTrayIcon.this.isFrameVisible());
                } else if (e.getClickCount() == 1) {
                    AWTrayIcon.this.showPopup(e.getXOnScreen(), e.getYOnScreen());
                }
            }

            @Override
            public void mouseMoved(final MouseEvent e) {
                AWTrayIcon.this.displayToolTip();
            }
        };
        this.trayIcon.addMouseListener(ma);
        this.trayIcon.addMouseMotionListener(ma);
        this.displayToolTip();
        SystemTray.getSystemTray().add(this.trayIcon);
    }

    private void showPopup(final int x, final int y) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (AWTrayIcon.this.popup != null) {
                    AWTrayIcon.this.popup.dispose();
                }
                AWTrayIcon.this.popup = AWTrayIcon.this.createPopup();
                if (AWTrayIcon.this.popup != null) {
                    AWTrayIcon.this.popup.showAt(x, y);
                }
            }
        });
    }

    public abstract TrayIconPopup createPopup();

    /** hook: called before the tooltip may show */
    public void displayToolTip() {
    }

    public void setToolTip(final String text) {
        this.trayIcon.setToolTip(text);
    }

    public boolean isFrameVisible() {
        return this.frame.isVisible() && (this.frame.getExtendedState() & JFrame.ICONIFIED) == 0;
    }

    public void setFrameVisible(final boolean visible) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (visible) {
                    AWTrayIcon.this.frame.setVisible(true);
                    AWTrayIcon.this.frame.setExtendedState(AWTrayIcon.this.frame.getExtendedState() & ~JFrame.ICONIFIED);
                    AWTrayIcon.this.frame.toFront();
                } else {
                    AWTrayIcon.this.frame.setVisible(false);
                }
            }
        });
    }

    public void dispose() {
        if (this.popup != null) {
            this.popup.dispose();
        }
        SystemTray.getSystemTray().remove(this.trayIcon);
    }
}
