/* Stand-in for the org.appwork library's ProgressDialog: runs ProgressGetter.run() on a background thread once the dialog is open, polls its progress and text, and closes itself with OK when run() returns (Cancel when it fails). Closing or cancelling interrupts the work. */
package org.appwork.utils.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTRunner;

public class ProgressDialog extends AbstractDialog<Integer> {

    public static interface ProgressGetter {
        int getProgress();

        String getString();

        void run() throws Exception;
    }

    private static final long    serialVersionUID = 1L;
    private final ProgressGetter getter;
    private final String         message;
    private JProgressBar         bar;
    private Timer                poller;
    private Thread               worker;
    private volatile boolean     finished;

    public ProgressDialog(final ProgressGetter getter, final int flags, final String title, final String message, final ImageIcon icon) {
        super(flags, title, icon, null, null);
        this.getter = getter;
        this.message = message;
        // OK comes from the work finishing, not from the user
        this.okButton.setEnabled(false);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                ProgressDialog.this.startWork();
            }
        });
    }

    @Override
    public JComponent layoutDialogContent() {
        final JPanel p = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]"));
        if (this.message != null) {
            p.add(ConfirmDialog.textPane(this.message), "width 300:n:500");
        }
        this.bar = new JProgressBar(0, 100);
        this.bar.setStringPainted(true);
        p.add(this.bar, "width 300:n:n");
        this.poller = new Timer(250, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                ProgressDialog.this.updateBar();
            }
        });
        this.updateBar();
        return p;
    }

    private void updateBar() {
        final int progress = this.getter.getProgress();
        this.bar.setIndeterminate(progress < 0);
        this.bar.setValue(Math.max(0, Math.min(100, progress)));
        this.bar.setString(this.getter.getString());
    }

    private void startWork() {
        if (this.worker != null) { return; }
        this.poller.start();
        this.worker = new Thread("ProgressDialog: " + this.getTitle()) {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ProgressDialog.this.getter.run();
                    ok = true;
                } catch (final Throwable e) {
                    Log.exception(e);
                }
                ProgressDialog.this.finished = true;
                final boolean success = ok;
                new EDTRunner() {
                    @Override
                    protected void runInEDT() {
                        if (ProgressDialog.this.isDisplayable()) {
                            ProgressDialog.this.setReturnmask(success);
                            ProgressDialog.this.dispose();
                        }
                    }
                };
            }
        };
        this.worker.setDaemon(true);
        this.worker.start();
    }

    @Override
    public void dispose() {
        if (this.poller != null) {
            this.poller.stop();
        }
        if (this.worker != null && !this.finished) {
            this.worker.interrupt();
        }
        super.dispose();
    }

    @Override
    protected Integer createReturnValue() {
        return this.getReturnmask();
    }
}
