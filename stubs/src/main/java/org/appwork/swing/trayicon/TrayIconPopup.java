/* Stand-in for the org.appwork library's TrayIconPopup: a small undecorated window with the menu the subclass puts into a MigLayout panel; it closes on focus loss or after a click. */
package org.appwork.swing.trayicon;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public abstract class TrayIconPopup extends JWindow {

    private static final long serialVersionUID = 1L;
    private final AWTrayIcon  trayIcon;

    public TrayIconPopup(final AWTrayIcon trayIcon) {
        this.trayIcon = trayIcon;
        this.setAlwaysOnTop(true);
        final JPanel content = new JPanel(new MigLayout("ins 5,wrap 1", "[fill,grow]", "[]0"));
        content.setBorder(BorderFactory.createEtchedBorder());
        this.setContentPane(this.init(content));
        this.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(final WindowEvent e) {
                TrayIconPopup.this.dispose();
            }
        });
        this.pack();
    }

    protected abstract JPanel init(JPanel content);

    public AWTrayIcon getTrayIcon() {
        return this.trayIcon;
    }

    protected JButton createButton(final AbstractAction action) {
        final JButton b = new JButton(action);
        b.setHorizontalAlignment(SwingConstants.LEFT);
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        b.setFocusable(false);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                TrayIconPopup.this.dispose();
            }
        });
        return b;
    }

    /** shows the popup beside the screen point (x,y), kept inside the screen */
    void showAt(final int x, final int y) {
        final Dimension d = this.getSize();
        final GraphicsConfiguration gc = this.getGraphicsConfiguration();
        final Rectangle s = gc.getBounds();
        final int px = Math.max(s.x, Math.min(x, s.x + s.width - d.width));
        final int py = y - d.height < s.y ? y : y - d.height;
        this.setLocation(px, py);
        this.setVisible(true);
        this.toFront();
        this.requestFocus();
    }
}
