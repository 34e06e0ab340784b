package com.talmevex.rsmanager.gui.bottom;

import com.talmevex.rsmanager.gui.toolbar.ToolBar;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.EDTRunner;

/**
 * Status bar at the bottom of the main window. It shows the text the modules set, and the tooltip
 * of a styled component while the mouse is over it (quick help).
 */
public class BottomPanel extends JPanel {

    private static final long         serialVersionUID = -3969185542437255498L;
    private static final BottomPanel  INSTANCE         = new BottomPanel();

    private static final MouseListener QUICKHELP       = new MouseAdapter() {
        @Override
        public void mouseEntered(final MouseEvent e) {
            for (Component c = e.getComponent(); c != null; c = c.getParent()) {
                if (c instanceof JComponent && ((JComponent) c).getToolTipText() != null) {
                    INSTANCE.display(((JComponent) c).getToolTipText());
                    return;
                }
            }
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            INSTANCE.display(INSTANCE.text);
        }
    };

    public static BottomPanel getInstance() {
        return INSTANCE;
    }

    public static MouseListener getMouseListener() {
        return QUICKHELP;
    }

    /**
     * Gives the component and everything in it the status bar's quick help, and lets panels show
     * the background they sit on.
     */
    public static void applyStyle(final Component c) {
        if (c instanceof JPanel && c != INSTANCE) {
            ((JPanel) c).setOpaque(false);
        }
        if (!Arrays.asList(c.getMouseListeners()).contains(QUICKHELP)) {
            c.addMouseListener(QUICKHELP);
        }
        if (c instanceof Container) {
            for (final Component child : ((Container) c).getComponents()) {
                applyStyle(child);
            }
        }
    }

    /**
     * A module's tool bar gets the same quick help as the status bar's own controls.
     */
    public static void setToolBar(final ToolBar toolBar) {
        applyStyle(toolBar);
    }

    private final JLabel label;
    private String       text;

    private BottomPanel() {
        super(new MigLayout("ins 2 5 2 5", "[grow,fill]", "[]"));
        setOpaque(false);
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker()));
        add(label = new JLabel(" "), "height 18!");
        setToolTipText(TranslationKeys.STATUSBAR_HELP_TOOLTIP.translate());
    }

    /**
     * null clears the text.
     */
    public void setText(final String text) {
        this.text = text;
        display(text);
    }

    private void display(final String t) {
        new EDTRunner() {
            @Override
            protected void runInEDT() {
                label.setText(t == null || t.length() == 0 ? " " : t);
            }
        };
    }
}
