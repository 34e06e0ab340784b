/* Stand-in for the org.appwork library's LockPanel: the glass pane of a frame that fades in a grey veil with a waiting text and swallows all mouse and key input while locked. */
package org.appwork.utils.swing;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class LockPanel extends JPanel {

    private static final long                         serialVersionUID = 1L;
    private static final WeakHashMap<JFrame, LockPanel> PANELS           = new WeakHashMap<JFrame, LockPanel>();

    /** the lock panel of frame; the same one on every call */
    public static synchronized LockPanel create(final JFrame frame) throws AWTException {
        LockPanel ret = PANELS.get(frame);
        if (ret == null) {
            ret = new LockPanel(frame);
            PANELS.put(frame, ret);
        }
        return ret;
    }

    private final JFrame frame;
    private String       text;
    private float        alpha;
    private Timer        fader;

    private LockPanel(final JFrame frame) {
        this.frame = frame;
        this.setOpaque(false);
        this.addMouseListener(new MouseAdapter() {
        });
        this.addMouseMotionListener(new MouseAdapter() {
        });
        this.addKeyListener(new KeyAdapter() {
        });
    }

    public void lock(final int fadeMillis) {
        this.frame.setGlassPane(this);
        this.setVisible(true);
        this.requestFocusInWindow();
        this.fade(1f, fadeMillis);
    }

    public void unlock(final int fadeMillis) {
        this.fade(0f, fadeMillis);
    }

    public void setWaitingPanelText(final String text) {
        this.text = text;
        this.repaint();
    }

    private void fade(final float target, final int millis) {
        if (this.fader != null) {
            this.fader.stop();
        }
        final float start = this.alpha;
        final long begin = System.currentTimeMillis();
        this.fader = new Timer(20, null);
        this.fader.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final float f = millis <= 0 ? 1f : Math.min(1f, (System.currentTimeMillis() - begin) / (float) millis);
                LockPanel.this.alpha = start + (target - start) * f;
                if (f >= 1f) {
                    ((Timer) e.getSource()).stop();
                    if (target == 0f) {
                        LockPanel.this.setVisible(false);
                    }
                }
                LockPanel.this.repaint();
            }
        });
        this.fader.setInitialDelay(0);
        this.fader.start();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(new Color(128, 128, 128, (int) (this.alpha * 140)));
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.text != null && this.alpha > 0) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(this.getFont().deriveFont(Font.BOLD, 14f));
            final FontMetrics fm = g2.getFontMetrics();
            final int w = fm.stringWidth(this.text) + 40, h = fm.getHeight() + 24;
            final int x = (this.getWidth() - w) / 2, y = (this.getHeight() - h) / 2;
            g2.setColor(new Color(255, 255, 255, (int) (this.alpha * 230)));
            g2.fillRoundRect(x, y, w, h, 12, 12);
            g2.setColor(new Color(0, 0, 0, (int) (this.alpha * 255)));
            g2.drawString(this.text, x + 20, y + 12 + fm.getAscent());
        }
        g2.dispose();
    }
}
