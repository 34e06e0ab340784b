/*
 * Dispatches every event as usual, then checks mouse events for a popup trigger. When the trigger
 * lands on an enabled text component that has no popup menu of its own, it builds a fresh menu
 * tied to that component. The menu holds the shared cut, copy and paste actions plus two inline
 * actions for delete and select all.
 */
package com.talmevex.rsmanager.gui.contextmenu;

import com.talmevex.rsmanager.gui.actions.AbstractCopyAction;
import com.talmevex.rsmanager.gui.actions.AbstractCutAction;
import com.talmevex.rsmanager.gui.actions.BasicAction;
import com.talmevex.rsmanager.gui.actions.PasteAction;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Event queue of the main window: a right click on a text component that has no popup menu of its
 * own offers cut, copy, paste, delete and select all.
 */
public class ContextMenuEventQueue extends EventQueue {

    @Override
    protected void dispatchEvent(final AWTEvent event) {
        // Dispatching first lets the component and its listeners handle the click normally,
        // including showing their own menus, before this check runs.
        super.dispatchEvent(event);
        if (!(event instanceof MouseEvent)) { return; }
        final MouseEvent me = (MouseEvent) event;
        // isPopupTrigger fires on press on some platforms and on release on others; checking every
        // mouse event covers both.
        if (!me.isPopupTrigger() || me.getComponent() == null) { return; }
        // popup menus already open belong to another component
        if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0) { return; }
        // The event source may be a container; getDeepestComponentAt finds the component under the
        // point given in the source's coordinates.
        final Component c = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
        if (!(c instanceof JTextComponent) || !c.isEnabled() || ((JTextComponent) c).getComponentPopupMenu() != null) { return; }
        final JTextComponent text = (JTextComponent) c;
        // Focus moves to the clicked field so the menu and any following keyboard input act on it.
        text.requestFocusInWindow();

        final JPopupMenu menu = new JPopupMenu();
        // Empty anonymous subclasses make the abstract cut and copy actions usable without
        // changing their behaviour.
        menu.add(new AbstractCutAction(text) {
            private static final long serialVersionUID = 1L;
        });
        menu.add(new AbstractCopyAction(text) {
            private static final long serialVersionUID = 1L;
        });
        menu.add(new PasteAction(text));
        menu.add(new BasicAction(TranslationKeys.DELETEACTION_GUI_COPYCUTPASTE_DELETEACTION.translate()) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isEnabled() {
                // Uses the same rule as cut; replacing the selection with an empty string deletes
                // it without touching the clipboard.
                return text.isEditable() && text.getSelectionStart() != text.getSelectionEnd();
            }

            public void actionPerformed(final ActionEvent e) {
                text.replaceSelection("");
            }
        });
        menu.addSeparator();
        // Select all has no enabling rule, so it stays enabled even on an empty field.
        menu.add(new BasicAction(TranslationKeys.SELECTACTION_GUI_COPYCUTPASTE_SELECTACTION.translate()) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(final ActionEvent e) {
                text.selectAll();
            }
        });
        // The point is converted from the event source's coordinates into the text component's, so
        // the menu opens at the cursor.
        final MouseEvent p = SwingUtilities.convertMouseEvent(me.getComponent(), me, text);
        menu.show(text, p.getX(), p.getY());
    }
}
