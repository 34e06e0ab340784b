/* Stand-in for the org.appwork library's Dialog: the entry point for all modal dialogs. Every show* call may come from any thread, runs the dialog on the event thread and blocks until it is closed. */
package org.appwork.utils.swing.dialog;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.locale.APPWORKUTILS;

public class Dialog {

    /* flags (first argument of the show* calls and dialog constructors) */
    public static final int BUTTONS_HIDE_OK                 = 1 << 3;
    public static final int BUTTONS_HIDE_CANCEL             = 1 << 4;
    public static final int STYLE_LARGE                     = 1 << 6;
    public static final int STYLE_SHOW_DO_NOT_DISPLAY_AGAIN = 1 << 9;

    /* return mask bits */
    public static final int RETURN_OK                       = 1 << 1;
    public static final int RETURN_CANCEL                   = 1 << 2;
    public static final int RETURN_CLOSED                   = 1 << 3;
    public static final int RETURN_DONT_SHOW_AGAIN          = 1 << 5;

    private static final Dialog INSTANCE = new Dialog();

    public static Dialog getInstance() {
        return INSTANCE;
    }

    public static boolean isOK(final int returnMask) {
        return (returnMask & RETURN_OK) != 0;
    }

    public static boolean isClosed(final int returnMask) {
        return (returnMask & RETURN_CLOSED) != 0;
    }

    /** the look and feel's option pane icon that fits the text: question, error, warning or information */
    public static ImageIcon getIconByText(final String text) {
        final String t = text == null ? "" : text.toLowerCase();
        String key = "OptionPane.informationIcon";
        if (t.trim().endsWith("?")) {
            key = "OptionPane.questionIcon";
        } else if (t.contains("error") || t.contains("fail")) {
            key = "OptionPane.errorIcon";
        } else if (t.contains("warning")) {
            key = "OptionPane.warningIcon";
        }
        return toImageIcon(UIManager.getIcon(key));
    }

    private static ImageIcon toImageIcon(final Icon icon) {
        if (icon == null || icon instanceof ImageIcon) { return (ImageIcon) icon; }
        final BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics g = img.getGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return new ImageIcon(img);
    }

    /** runs task on the event thread and waits for its value (rethrowing its runtime exceptions) */
    static <V> V onEDT(final java.util.concurrent.Callable<V> task) {
        final FutureTask<V> f = new FutureTask<V>(task);
        if (EventQueue.isDispatchThread()) {
            f.run();
        } else {
            EventQueue.invokeLater(f);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return f.get();
                } catch (final InterruptedException e) {
                    interrupted = true;
                }
            }
        } catch (final ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) { throw (RuntimeException) e.getCause(); }
            if (e.getCause() instanceof Error) { throw (Error) e.getCause(); }
            throw new RuntimeException(new InvocationTargetException(e.getCause()));
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private JFrame owner;

    private Dialog() {
    }

    public void setParentOwner(final JFrame frame) {
        this.owner = frame;
    }

    public JFrame getParentOwner() {
        return this.owner;
    }

    /** shows dialog modally and returns its createReturnValue() */
    public <T> T showDialog(final AbstractDialog<T> dialog) {
        onEDT(new java.util.concurrent.Callable<Object>() {
            public Object call() {
                dialog.displayDialog();
                return null;
            }
        });
        return dialog.createReturnValue();
    }

    public int showConfirmDialog(final int flag, final String question) {
        return this.showConfirmDialog(flag, APPWORKUTILS.DIALOG_CONFIRMDIALOG_TITLE.s(), question);
    }

    public int showConfirmDialog(final int flag, final String title, final String question) {
        return this.showConfirmDialog(flag, title, question, getIconByText(title + question), null, null);
    }

    public int showConfirmDialog(final int flag, final String title, final String question, final ImageIcon icon, final String okText, final String cancelText) {
        final ConfirmDialog d = new ConfirmDialog(flag, title, question, icon, okText, cancelText);
        this.showDialog(d);
        return d.getReturnmask();
    }

    public void showMessageDialog(final String message) {
        this.showMessageDialog(0, APPWORKUTILS.DIALOG_MESSAGE_TITLE.s(), message);
    }

    public void showMessageDialog(final String title, final String message) {
        this.showMessageDialog(0, title, message);
    }

    public void showMessageDialog(final int flag, final String message) {
        this.showMessageDialog(flag, APPWORKUTILS.DIALOG_MESSAGE_TITLE.s(), message);
    }

    public void showMessageDialog(final int flag, final String title, final String message) {
        this.showConfirmDialog(flag | BUTTONS_HIDE_CANCEL, title, message, toImageIcon(UIManager.getIcon("OptionPane.informationIcon")), null, null);
    }

    public void showErrorDialog(final String message) {
        this.showConfirmDialog(BUTTONS_HIDE_CANCEL, APPWORKUTILS.DIALOG_ERROR_TITLE.s(), message, toImageIcon(UIManager.getIcon("OptionPane.errorIcon")), null, null);
    }

    public String showInputDialog(final String message) {
        return this.showInputDialog(0, message, null);
    }

    public String showInputDialog(final int flag, final String question, final String defaultValue) {
        return this.showInputDialog(flag, APPWORKUTILS.DIALOG_INPUT_TITLE.s(), question, defaultValue, null, null, null);
    }

    public String showInputDialog(final int flag, final String title, final String question, final String defaultValue, final ImageIcon icon, final String okText, final String cancelText) {
        return this.showDialog(new InputDialog(flag, title, question, defaultValue, icon, okText, cancelText));
    }

    /** current, new and repeated password in three masked fields, joined by ';'; null on cancel */
    public String showPasswordDialog(final String message) {
        return this.showDialog(new InputDialog(0, APPWORKUTILS.DIALOG_INPUT_TITLE.s(), message, null, null, null, null) {
            private static final long      serialVersionUID = 1L;
            private final JPasswordField[] more             = { new JPasswordField(), new JPasswordField() };

            @Override
            protected JTextComponent createInput() {
                return new JPasswordField();
            }

            @Override
            public JComponent layoutDialogContent() {
                final JComponent p = super.layoutDialogContent();
                p.add(this.more[0], "width 300:n:n");
                p.add(this.more[1], "width 300:n:n");
                return p;
            }

            @Override
            protected String createReturnValue() {
                final String ret = super.createReturnValue();
                return ret == null ? null : ret + ";" + new String(this.more[0].getPassword()) + ";" + new String(this.more[1].getPassword());
            }
        });
    }

    /** index of the chosen option, or -1 when not confirmed */
    public int showComboDialog(final int flag, final String title, final String question, final Object[] options, final int defaultIndex, final ImageIcon icon, final String okText, final String cancelText, final ListCellRenderer renderer) {
        return this.showDialog(new AbstractDialog<Integer>(flag, title, icon, okText, cancelText) {
            private static final long serialVersionUID = 1L;
            private JComboBox         box;

            @SuppressWarnings("unchecked")
            @Override
            public JComponent layoutDialogContent() {
                final JPanel p = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]"));
                if (question != null) {
                    p.add(ConfirmDialog.textPane(question), "width 300:n:500");
                }
                this.box = new JComboBox(options);
                if (renderer != null) {
                    this.box.setRenderer(renderer);
                }
                if (defaultIndex >= 0 && defaultIndex < options.length) {
                    this.box.setSelectedIndex(defaultIndex);
                }
                p.add(this.box);
                return p;
            }

            @Override
            protected Integer createReturnValue() {
                return Dialog.isOK(this.getReturnmask()) ? this.box.getSelectedIndex() : -1;
            }
        });
    }

    /**
     * a file chooser starting at preSelect, or else at the last selection made under id (kept in the
     * "FILECHOOSER" storage as LASTSELECTION_id); null when cancelled
     */
    public File[] showFileChooser(final String id, final String title, final Integer fileSelectionMode, final FileFilter filter, final boolean multiSelection, final Integer dialogType, final File preSelect) {
        return onEDT(new java.util.concurrent.Callable<File[]>() {
            public File[] call() {
                final String key = "LASTSELECTION_" + id;
                final JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(title);
                fc.setFileSelectionMode(fileSelectionMode == null ? JFileChooser.FILES_ONLY : fileSelectionMode);
                fc.setMultiSelectionEnabled(multiSelection);
                fc.setDialogType(dialogType == null ? JFileChooser.OPEN_DIALOG : dialogType);
                if (filter != null) {
                    fc.setFileFilter(filter);
                }
                File start = preSelect;
                if (start == null) {
                    final String last = JSonStorage.getStorage("FILECHOOSER").get(key, (String) null);
                    start = last == null ? null : new File(last);
                }
                if (start != null) {
                    if (start.isDirectory()) {
                        fc.setCurrentDirectory(start);
                    } else {
                        fc.setCurrentDirectory(start.getParentFile());
                        if (preSelect != null) {
                            fc.setSelectedFile(start);
                        }
                    }
                }
                if (fc.showDialog(Dialog.this.owner, null) != JFileChooser.APPROVE_OPTION) { return null; }
                File[] ret = multiSelection ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
                if (ret.length == 0 && fc.getSelectedFile() != null) {
                    ret = new File[] { fc.getSelectedFile() };
                }
                if (ret.length > 0 && ret[0] != null) {
                    JSonStorage.getStorage("FILECHOOSER").put(key, ret[0].getAbsolutePath());
                }
                return ret;
            }
        });
    }
}
