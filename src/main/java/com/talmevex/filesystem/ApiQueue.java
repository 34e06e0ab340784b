/*
 * Runs API work on one shared queue and holds it back while a server refuses requests. Action
 * error handling calls block, which records the account and empties the queue. Each later
 * startItem first runs handlePreRun, which locks the main window and polls that account's API
 * until its CPU use drops below the maximum, then resets. reset clears the block, saves the
 * explorer folder on a background thread and unlocks the window.
 */
package com.talmevex.filesystem;

import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.gui.MainWindow;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

import java.awt.AWTException;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.LockPanel;

public class ApiQueue extends Queue {

    private static final ApiQueue INSTANCE = new ApiQueue();

    public static ApiQueue getInstance() {
        return INSTANCE;
    }

    private volatile AccountController  currentAccount  = null;

    private volatile boolean                             blocked         = false;

    /**
     * Poll interval in seconds. It grows by one after each poll that still finds the CPU at its
     * maximum (10, 11, 12, ...), and reset restores it to 10.
     */
    private int                                          waitSeconds     = 10;

    /**
     * Held by handlePreRun and by reset, and always taken before this, so a reset cannot
     * interleave with the wait loop.
     */
    private Object                                       lock            = null;

    private ApiQueue() {
        super("APIQueue");
        lock = new Object();
    }

    /**
     * Kills the queue outside the monitor, so the next item started waits in handlePreRun.
     */
    public void block(ApiQueueAction<?, ?> item) {
        synchronized (this) {
            currentAccount = item.getAccount();
            blocked = true;
        }
        killQueue();
    }

    protected void handlePreRun() {
        boolean wasBlocked = false;
        // lock is assigned only after the superclass constructor returns, so until then the check
        // is skipped.
        if (lock == null) return;
        synchronized (lock) {

            try {
                // wasBlocked makes the finally block call reset, and so unlock the window, on
                // every exit path.
                if (blocked) {
                    new EDTHelper<Object>() {
                        @Override
                        public Object edtRun() {
                            try {
                                LockPanel.create(MainWindow.getInstance().getFrame()).lock(1000);
                                LockPanel.create(MainWindow.getInstance().getFrame()).setWaitingPanelText(TranslationKeys.APIQUEUE_MSG_IP_BLOCKED2.s());
                            } catch (AWTException exception) {
                                Log.exception(exception);
                            }

                            return null;
                        }
                    }.start();
                    wasBlocked = true;
                }
                while (blocked) {
                    try {
                        synchronized (this) {
                            this.wait(waitSeconds * 1000);
                        }
                    } catch (Exception ex) {
                        Log.exception(ex);
                    }
                    // With no account there is nothing to poll, so the wait ends and the finally
                    // block resets.
                    if (currentAccount == null) return;
                    try {
                        // Probe call whose failures are ignored, since only the CPU figures read
                        // next decide whether to keep waiting.
                        currentAccount.getApi().callApiDefault("");
                    } catch (ApiWarningException e) {

                    } catch (ApiRequestException e1) {

                    }

                    try {
                        // Once use is below the maximum, this waits five more seconds before
                        // letting the item run.
                        if (currentAccount.getApi().getApiCpuUsed() < currentAccount.getApi().getApiCpuMax()) {
                            Thread.sleep(5 * 1000);
                            return;
                        }
                        waitSeconds++;
                    } catch (InterruptedException ie) {

                    }
                }
                return;
            } finally {
                if (wasBlocked) {
                    reset();
                }
            }
        }
    }

    public boolean isBlocked() {
        return blocked;
    }

    @Override
    protected <T extends Throwable> void startItem(QueueAction<?, T> item, boolean callExceptionhandler) throws T {
        // Every item passes the block check first and is then started with the exception handler
        // enabled, whatever the caller passed.
        handlePreRun();
        super.startItem(item, true);
    }

    public void reset() {
        synchronized (lock) {
            synchronized (this) {
                // Wakes a waiting poll early; the window is unlocked below only if a block was
                // actually cleared.
                if (blocked) this.notify();
                boolean wasblocked = blocked;
                currentAccount = null;
                blocked = false;

                waitSeconds = 10;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ExplorerController.getInstance().saveFolder();
                        } catch (Exception ex) {
                            Log.exception(ex);
                        }

                    }
                }.start();

                if (wasblocked) {
                    new EDTHelper<Object>() {
                        @Override
                        public Object edtRun() {
                            try {
                                LockPanel.create(MainWindow.getInstance().getFrame()).unlock(1000);
                            } catch (AWTException exception) {
                                Log.exception(exception);
                            }

                            return null;
                        }
                    }.start();
                }
            }
        }

    }
}
