/* Stand-in for the org.appwork library's AbstractDialog: a modal JDialog whose content (layoutDialogContent) and MigLayout button row are built when it is shown, reading flagMask then; it records what was clicked as a return mask and remembers "don't show again" answers. */
package org.appwork.utils.swing.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.storage.Storage;
import org.appwork.utils.locale.APPWORKUTILS;

public abstract class AbstractDialog<T> extends JDialog implements ActionListener {

    private static final long   serialVersionUID = 1L;
    private static final String REMEMBERED       = "DONT_SHOW_AGAIN";

    /** forgets every remembered "don't show again" answer */
    public static void resetDialogInformations() {
        storage().put(REMEMBERED, new HashMap<String, Integer>());
    }

    private static Storage storage() {
        return JSonStorage.getStorage("Dialogs");
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Integer> remembered() {
        return new HashMap<String, Integer>(storage().get(REMEMBERED, new HashMap<String, Integer>()));
    }

    protected JButton       okButton;
    protected JButton       cancelButton;
    protected JPanel        panel;
    protected int           flagMask;
    private final ImageIcon icon;
    private int             returnMask;
    private JCheckBox       dontShowAgain;

    public AbstractDialog(final int flag, final String title, final ImageIcon icon, final String okOption, final String cancelOption) {
        super(Dialog.getInstance().getParentOwner(), title, ModalityType.APPLICATION_MODAL);
        this.flagMask = flag;
        this.icon = icon;
        this.okButton = new JButton(okOption != null ? okOption : APPWORKUTILS.ABSTRACTDIALOG_BUTTON_OK.s());
        this.cancelButton = new JButton(cancelOption != null ? cancelOption : APPWORKUTILS.ABSTRACTDIALOG_BUTTON_CANCEL.s());
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                AbstractDialog.this.onClose();
            }
        });
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        this.getRootPane().getActionMap().put("close", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(final ActionEvent e) {
                AbstractDialog.this.onClose();
            }
        });
    }

    private void onClose() {
        if (this.closeAllowed()) {
            this.returnMask = Dialog.RETURN_CANCEL | Dialog.RETURN_CLOSED;
            this.dispose();
        }
    }

    /** asked when the user closes the window; false keeps it open */
    public boolean closeAllowed() {
        return true;
    }

    public abstract JComponent layoutDialogContent();

    protected abstract T createReturnValue();

    /** the button row; the OK and Cancel buttons are added to it afterwards */
    protected JPanel getDefaultButtonPanel() {
        return new JPanel(new MigLayout("ins 0", "[]", "0[]0"));
    }

    /** hook, called after pack() */
    protected void packed() {
    }

    protected int getPreferredWidth() {
        return -1;
    }

    protected int getPreferredHeight() {
        return -1;
    }

    public int getReturnmask() {
        return this.returnMask;
    }

    protected void setReturnmask(final boolean ok) {
        this.returnMask = ok ? Dialog.RETURN_OK : Dialog.RETURN_CANCEL;
    }

    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.okButton) {
            this.setReturnmask(true);
            this.dispose();
        } else if (e.getSource() == this.cancelButton) {
            this.setReturnmask(false);
            this.dispose();
        }
    }

    private String rememberKey() {
        return this.getClass().getName() + ":" + this.getTitle();
    }

    /** builds the dialog from the current flags and shows it; returns when it is closed. Call on the event thread. */
    void displayDialog() {
        final boolean remember = (this.flagMask & Dialog.STYLE_SHOW_DO_NOT_DISPLAY_AGAIN) != 0;
        if (remember) {
            final Integer mask = remembered().get(this.rememberKey());
            if (mask != null) {
                this.returnMask = mask;
                return;
            }
        }
        final JPanel buttons = this.getDefaultButtonPanel();
        if ((this.flagMask & Dialog.BUTTONS_HIDE_OK) == 0) {
            buttons.add(this.okButton, "alignx right,tag ok,sizegroup confirms");
            this.getRootPane().setDefaultButton(this.okButton);
        }
        if ((this.flagMask & Dialog.BUTTONS_HIDE_CANCEL) == 0) {
            buttons.add(this.cancelButton, "alignx right,tag cancel,sizegroup confirms");
        }
        final JComponent content = this.layoutDialogContent();
        final JPanel root = new JPanel(new MigLayout("ins 5,wrap 2", "[][grow,fill]", "[grow,fill]10[]"));
        if (this.icon != null) {
            root.add(new JLabel(this.icon), "aligny top,gapright 5");
            root.add(content);
        } else {
            root.add(content, "spanx,grow");
        }
        if (remember) {
            this.dontShowAgain = new JCheckBox(APPWORKUTILS.ABSTRACTDIALOG_STYLE_SHOW_DO_NOT_DISPLAY_AGAIN.s());
            root.add(this.dontShowAgain, "spanx,split 2,growx,pushx");
        } else {
            root.add(new JLabel(), "spanx,split 2,growx,pushx");
        }
        root.add(buttons, "alignx right,growx 0");
        this.setContentPane(root);
        this.pack();
        final Dimension size = this.getSize();
        this.setSize(Math.max(size.width, this.getPreferredWidth()), Math.max(size.height, this.getPreferredHeight()));
        this.packed();
        this.setLocationRelativeTo(this.getOwner() != null && this.getOwner().isShowing() ? this.getOwner() : null);
        this.setVisible(true);
        if (remember && this.dontShowAgain.isSelected() && Dialog.isOK(this.returnMask)) {
            this.returnMask |= Dialog.RETURN_DONT_SHOW_AGAIN;
            final HashMap<String, Integer> map = remembered();
            map.put(this.rememberKey(), this.returnMask);
            storage().put(REMEMBERED, map);
        }
    }
}
