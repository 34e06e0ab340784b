/*
 * Builds simple forms in a four-column MigLayout: labelled rows with a value and an optional edit
 * component, plus titled separators. Every row or separator is stored in rowComponents under its
 * translation key. Subclasses later pass the same key to enableRow or disableRow to switch the
 * whole row at once.
 */
package com.talmevex.rsmanager.modules.accountdialogs;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.Color;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.swing.TitledSeparator;

/**
 * Eine Panel-Layoutklasse, die den Aufbau von einfachen (genormten?) Formularen
 * automatisiert. Kann Reihen, Bereiche und utility objekte verwalten und ein
 * und abschalten.
 * 
 */
public class FormPanel extends JPanel {
    /**
     * Constraint strings for items that span every column and start a new line; the section
     * variant adds 20 px of space above.
     */
    protected static final String SECTION_LAYOUT = "spanx, growx,gapbottom 8,newline,gaptop 20";
    protected static final String ROW_LAYOUT = "spanx, growx,gapbottom 8,newline";
    private static final long serialVersionUID = -3802810839114796575L;

    /**
     * Registering a key a second time replaces the earlier entry, so only the last row with a
     * given key can be toggled. Rows without a label are stored under the null key, which HashMap
     * accepts.
     */
    protected HashMap<TranslationKeys, JComponent[]> rowComponents;

    protected Color labelColor;
    public FormPanel() {
        super();
        // Only this constructor installs the MigLayout that the constraint strings in addRow
        // expect; the other constructors keep the given or default manager.
        this.setLayout(new MigLayout("ins 10, wrap 4", "[]10[]30[]10[]"));
        this.rowComponents = new HashMap<TranslationKeys, JComponent[]>();
        this.labelColor = this.getBackground().darker().darker();
    }

    protected TitledSeparator addSeparator(TranslationKeys key, Color color) {
        TitledSeparator ret = new TitledSeparator(key.translate(), color);
        // The separator is wrapped in a one-element array so that enableRow and disableRow can
        // handle it like a row.
        this.rowComponents.put(key, new JComponent[] { ret });
        return ret;

    }

    public FormPanel(LayoutManager manager) {
        super(manager);
        this.rowComponents = new HashMap<TranslationKeys, JComponent[]>();
        this.labelColor = this.getBackground().darker().darker();

    }

    public FormPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        this.rowComponents = new HashMap<TranslationKeys, JComponent[]>();
        this.labelColor = this.getBackground().darker().darker();

    }

    public FormPanel(LayoutManager manager, boolean isDoubleBuffered) {
        super(manager, isDoubleBuffered);
        this.rowComponents = new HashMap<TranslationKeys, JComponent[]>();
        this.labelColor = this.getBackground().darker().darker();

    }

    public JLabel createLabel(TranslationKeys key) {
        JLabel x = new JLabel(key.translate());
        x.setForeground(this.labelColor);

        return x;
    }

    public void addRow(TranslationKeys label, JComponent value, JComponent edit, final boolean newline) {
        JComponent lbl = null;
        JComponent box1 = null;
        JComponent box2 = null;
        // A missing label is replaced by glue so that the value still lands in the next cell. With
        // newline set, the row starts a new line, aligned to the top and indented by 10.
        this.add(lbl = (JComponent) ((label == null) ? Box.createHorizontalGlue() : this.createLabel(label)), newline ? "aligny top,newline,gapleft 10" : "");
        // Without an edit component the value fills the cell alone. Otherwise the cell is split
        // into three parts: the value, stretching glue, and the edit component pushed right at a
        // fixed height of 14.
        if (edit == null) {
            this.add(value == null ? Box.createHorizontalGlue() : value, "split 1,growx,pushx,aligny top");

        } else {
            this.add(value == null ? Box.createHorizontalGlue() : value, "split 3,growx,pushx,aligny top");

            this.add(box1 = (JComponent) Box.createHorizontalGlue(), "growx,pushx");
            this.add(edit == null ? Box.createHorizontalGlue() : edit, "gapleft 20,alignx right,height 14!,sg edit,aligny top");

        }
        // The caller's value is stored, which may be null, not the glue used in its place. box2 is
        // always null here; toggling skips null entries.
        this.rowComponents.put(label, new JComponent[] { lbl, value, edit, box1, box2 });

    }

    protected void disableRow(final TranslationKeys key) {
        if (this.rowComponents != null) {
            // The key must already be registered; an unknown key makes get return null, and the
            // loop then throws a NullPointerException.
            for (JComponent c : this.rowComponents.get(key)) {
                if (c != null) {
                    c.setEnabled(false);
                }
            }
        }

    }

    protected void enableRow(final TranslationKeys key) {
        for (JComponent c : this.rowComponents.get(key)) {
            if (c != null) {
                c.setEnabled(true);
            }
        }

    }

}
