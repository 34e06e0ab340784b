package com.talmevex.rsmanager.gui.toolbar;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.EDTHelper;

/**
 * Right-aligned row of icon buttons built from an action array, where a null entry becomes a
 * vertical separator.
 */
public class ButtonToolbar extends JPanel {

    private static final long serialVersionUID = -7365565882813647169L;

    private final AbstractAction[] actions;

    public ButtonToolbar(final AbstractAction[] actions) {
        this.actions = actions;

        // The layout is built through EDTHelper so components are created and added on the Swing
        // event thread.
        final EDTHelper<Object> edtHelper = new EDTHelper<Object>() {
            @Override
            public Object edtRun() {
                buildLayout();
                return null;
            }
        };
        edtHelper.start();
    }

    public JButton createButton(final AbstractAction action) {
        final JButton ret = new JButton(action);
        // The text is cleared so only the action's icon shows; the description moves to the
        // tooltip below.
        ret.setText("");
        com.talmevex.rsmanager.gui.bottom.BottomPanel.applyStyle((Component)ret);
        ret.setMaximumSize(new Dimension(20, 20));
        ret.setToolTipText(action.getValue(Action.SHORT_DESCRIPTION) + "");
        // a button does not bind its action's accelerator by itself
        if (action.getValue(Action.ACCELERATOR_KEY) != null) {
            ret.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put((javax.swing.KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
            ret.getActionMap().put(action, action);
        }
        return ret;
    }

    protected void buildLayout() {
        // The first column fills and grows, so the glue added next takes the spare width and
        // pushes the buttons to the right.
        this.setLayout(new MigLayout("ins 1", "[fill,grow][shrink][shrink]", "[]"));
        add(Box.createHorizontalGlue());
        for (final AbstractAction action : this.actions) {
            // a null entry is shown as a separator
            if (action == null) {
                add(new JSeparator(SwingConstants.VERTICAL), "alignx right, height 22!");
            }
            else {
                add(this.createButton(action), "alignx right, width 24!, height 24!");
            }

        }
    }
}
