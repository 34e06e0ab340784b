/* Stand-in for the org.appwork library's Graph: a small live area graph of a value polled once a second, scaled to its peak. */
package org.appwork.utils.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public abstract class Graph extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final int  CAPACITY         = 60;

    private final int[]       values           = new int[CAPACITY];
    private int               count;
    private Color             colorA           = Color.GRAY;
    private Color             colorB           = Color.LIGHT_GRAY;
    private Timer             timer;

    public Graph() {
        this.setOpaque(false);
    }

    public abstract int getValue();

    public void setColorA(final Color c) {
        this.colorA = c;
    }

    public void setColorB(final Color c) {
        this.colorB = c;
    }

    public void start() {
        if (this.timer != null) { return; }
        this.timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                System.arraycopy(Graph.this.values, 1, Graph.this.values, 0, CAPACITY - 1);
                Graph.this.values[CAPACITY - 1] = Graph.this.getValue();
                Graph.this.count = Math.min(CAPACITY, Graph.this.count + 1);
                Graph.this.repaint();
            }
        });
        this.timer.start();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final int w = this.getWidth(), h = this.getHeight();
        int max = 1;
        for (final int v : this.values) {
            max = Math.max(max, v);
        }
        final Polygon p = new Polygon();
        p.addPoint(w, h);
        for (int i = CAPACITY - 1; i >= CAPACITY - this.count; i--) {
            p.addPoint(w - (CAPACITY - 1 - i) * w / (CAPACITY - 1), h - (int) ((long) this.values[i] * (h - 1) / max));
        }
        p.addPoint(w - (this.count - 1) * w / (CAPACITY - 1), h);
        final Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(0, 0, this.colorA, 0, h, this.colorB));
        g2.fillPolygon(p);
    }
}
