/*
 * Singleton table model that lists transfer tasks gathered from TransferController. Some
 * controller events, and changes to the filter, restart a one-shot Swing timer, so a burst of
 * requests yields a single refresh. When the timer fires it queues a reload on the GuiQueue, and
 * two counters let only the newest queued reload run. The reload gathers tasks, optionally limited
 * to one task class, waits while the selection is adjusting, and then swaps the data on the EDT
 * while keeping the selection. One event type also names a task, and the table scrolls to that
 * task's row after the reload. Every column built in initColumns takes its enabled state from the
 * task's isEnabled.
 */
package com.talmevex.rsmanager.modules.transfer.table;

import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.gui.GuiQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.DownloadItem;
import com.talmevex.rsmanager.modules.transfer.ModuleEvent;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadListener;
import com.talmevex.rsmanager.modules.transfer.RemoteUploadTask;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.Timer;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.table.ExtDefaultRowSorter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtDateColumn;
import org.appwork.utils.swing.table.columns.ExtFileSizeColumn;
import org.appwork.utils.swing.table.columns.ExtProgressColumn;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class TransferTableModel extends ExtTableModel<TransferTask> {

    private static final long serialVersionUID = -947117411216961319L;

    public static TransferTableModel getInstance() {
        return INSTANCE;
    }

    /**
     * The two counters below are initialized after this constructor runs. That ordering works
     * because the constructor only starts the timer, and scheduleRefresh reads the counters later.
     * Calling scheduleRefresh from the constructor would find them null.
     */
    private static final TransferTableModel INSTANCE = new TransferTableModel();
    /**
     * Together with completedRefreshCount, lets only the last of several queued reloads run. Both
     * counters only grow and are shared by all calls.
     */
    private static final AtomicLong scheduledRefreshCount = new AtomicLong(0);
    private static final AtomicLong completedRefreshCount = new AtomicLong(0);
    /**
     * When null, tasks of every class are shown. Otherwise only tasks whose exact class equals
     * this one are shown.
     */
    private Class<? extends TransferTask> filterClass;
    private final Timer refreshTimer;

    /**
     * Set by the controller listener, then read and cleared by the timer callback. If several
     * events set it before one firing, only the last task is scrolled to.
     */
    private TransferTask pendingScrollTarget = null;

    private TransferTableModel() {
        super("TRANSFER_TABLE_MODEL");

        refreshTimer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Copied into a local so the queued scroll uses this task even after the field is
                // cleared or overwritten.
                final TransferTask scrollNode = pendingScrollTarget;

                scheduleRefresh((ArrayList<TransferTask>) null);
                pendingScrollTarget = null;

                // No scroll happens while the user is still changing the selection, so the view
                // does not move under a drag.
                if (scrollNode != null && !getTable().getSelectionModel().getValueIsAdjusting()) {

                    // Queued behind the reload so the task is in the table data before the lookup.
                    GuiQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {
                    @Override
                    protected Object run() {
                    new EDTHelper<Object>() {

                        @Override
                        public Object edtRun() {

                            int row = getRowforObject(scrollNode);

                            if (row >= 0) {
                                TransferTable.getInstance().scrollToRow(row);
                            }

                            return null;
                        }
                    }.start();
                    return null;
                    }
                    });
                }
            }
        });
        // With repeats off, only this initial delay applies; the 100 ms delay is never used. Each
        // restart pushes the single firing to 50 ms after the latest call. For example, ten events
        // 10 ms apart give one refresh about 50 ms after the last one.
        refreshTimer.setInitialDelay(50);
        refreshTimer.setRepeats(false);
        TransferController.getInstance().getEventSender().addListener(new RemoteUploadListener() {

            @Override
            public void onEvent(ModuleEvent event) {

                // Event 100 also carries a task to scroll to, then falls through to restart the
                // timer as 140 and 200 do. Any other ID is ignored.
                switch (event.getEventID()) {
                    case 100:

                        pendingScrollTarget = (TransferTask) event.getParameter();
                        // fallthrough
                    case 140:
                    case 200:

                        restartTimer();
                        break;
                    default:
                        break;

                }

            }
        });
        // Schedules the first load, so the table fills without waiting for an event.
        restartTimer();
    }

    /**
     * Schedules a reload of the model. Of several requests queued at once,
     * only the last one actually reloads.
     */
    @SuppressWarnings("unchecked")
    protected void scheduleRefresh(final ArrayList<TransferTask> transferables) {

        // Incremented on the caller's thread before queueing, so actions that are already queued
        // see this request when they compare counts.
        scheduledRefreshCount.incrementAndGet();

        GuiQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {
            @Override
            protected Object run() {
                // Each queued action increments the completed count and reloads only if it equals
                // the scheduled count. Example: three calls before the queue runs leave scheduled
                // at 3; the three runs see 1, 2 and 3, so only the third reloads. The lists passed
                // to the skipped calls are dropped.
                if (completedRefreshCount.incrementAndGet() == scheduledRefreshCount.get()) {
                    reloadData(transferables);
                }

                return null;
            }
        });

    }

    @SuppressWarnings("unchecked")
    private void reloadData(final ArrayList<TransferTask> transferables) {
        final ArrayList<TransferTask> tmp = new ArrayList<TransferTask>();
        // With a filter and an explicit list, only exact class matches are kept, so subclasses of
        // filterClass are left out. With no list, the matching controller list is loaded, and a
        // filter class other than the three listed here gives an empty table.
        if (filterClass != null) {
            if (transferables != null) {
                // TODO: rather compare pointers than instances.
                for (TransferTask trans : transferables) {
                    if (trans.getClass().equals(filterClass)) {
                        tmp.add(trans);
                    }
                }
            } else {
                if (filterClass.equals(DownloadItem.class)) {
                    tmp.addAll(TransferController.getInstance().getDownloads());
                }
                if (filterClass.equals(UploadJob.class)) {
                    tmp.addAll(TransferController.getInstance().getUploadTransfers());
                }

                if (filterClass.equals(RemoteUploadTask.class)) {
                    tmp.addAll(TransferController.getInstance().getRemoteTransfers());
                }
            }
        } else {
            // With no filter, a null list means all downloads, then uploads, then remote
            // transfers. A given list is shown as it is.
            if (transferables == null) {
                tmp.addAll(TransferController.getInstance().getDownloads());
                tmp.addAll(TransferController.getInstance().getUploadTransfers());
                tmp.addAll(TransferController.getInstance().getRemoteTransfers());
            } else {
                tmp.addAll(transferables);
            }
        }
        long start = System.currentTimeMillis();

        // Runs on the GuiQueue thread, polling every 50 ms while the selection is adjusting, so
        // the data is not swapped under a drag. After 2 seconds it logs a warning and proceeds
        // anyway. An interrupt only ends the current sleep early.
        while (getTable().getSelectionModel().getValueIsAdjusting()) {
            if ((System.currentTimeMillis() - start) > 2000) {
                Log.L.warning("getValueIsAdjusting bug. had to wait more than 2 sec. abort to avoid freeze");
                break;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }

        new EDTHelper<Object>() {

            @SuppressWarnings("synthetic-access")
            @Override
            public Object edtRun() {
                // The selection is saved as objects, not row indexes, before tableData is
                // replaced. It is restored after the structure change, which resets the JTable
                // selection. refreshSort runs first so the new rows are already ordered when the
                // table is notified.
                ArrayList<TransferTask> selection = getSelectedObjects();
                tableData = tmp;

                refreshSort();
                fireTableStructureChanged();
                setSelectedObjects(selection);
                return null;
            }
        }.start();
    }

    /**
     * Synchronized with setTransferFilter, so a reader sees the filter most recently set.
     */
    public synchronized Class<? extends TransferTask> getTransferFilter() {
        return filterClass;
    }

    @Override
    protected void initColumns() {

        this.addColumn(new ExtDateColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_ADD_DATE.s(), this) {

            private static final long serialVersionUID = 1L;

            @Override
            protected Date getDate(TransferTask transferable) {
                return transferable.getCreateDate();
            }

            @Override
            public boolean isEnabled(TransferTask obj) {

                return obj.isEnabled();
            }
        });

        try {
            this.addColumn(new ExtTextColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_DESCRIPTION.s(), this) {

                // The icons are loaded once per column instance. ImageProvider can throw
                // IOException from these initializers, which is why the whole addColumn is wrapped
                // in try; if loading fails, the description column is not added.
                private final ImageIcon uploadIcon = ImageProvider.getImageIcon("upload", 16, 16, true);
                private final ImageIcon remoteIcon = ImageProvider.getImageIcon("remote", 16, 16, true);
                private final ImageIcon downloadIcon = ImageProvider.getImageIcon("download", 16, 16, true);

                private static final long serialVersionUID = -6114804904187497826L;

                @Override
                protected Icon getIcon(TransferTask transferable) {

                    if (transferable instanceof UploadJob) {
                        return uploadIcon;
                    } else if (transferable instanceof DownloadItem) {
                        return downloadIcon;
                    } else if (transferable instanceof RemoteUploadTask) {
                        return remoteIcon;
                    } else {
                        // Task classes other than the three above get an icon named by getType().
                        // If loading fails, the error is logged and the cell shows no icon.
                        try {
                            return ImageProvider.getImageIcon(transferable.getType(), 16, 16, true);
                        } catch (IOException e) {
                            Log.exception(e);
                        }
                    }
                    return null;
                }

                @Override
                protected String getStringValue(TransferTask value) {
                    if (value.getLabel() == null) {
                        return "";
                    }
                    return value.getLabel();
                }

                @Override
                public boolean isEnabled(TransferTask obj) {

                    return obj.isEnabled();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.addColumn(new ExtTextColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_ACCOUNT.s(), this) {

            private static final long serialVersionUID = 5398141690525218261L;

            @Override
            protected String getStringValue(TransferTask value) {

                String txt = value.getAccountName();

                if (txt == null) {
                    return "";
                }

                return txt;
            }

            @Override
            public boolean isDefaultVisible() {
                // The account column starts hidden.
                return false;
            }

            @Override
            public boolean isEnabled(TransferTask obj) {
                return obj.isEnabled();
            }
        });

        this.addColumn(new ExtTextColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_NAME.s(), this) {

            private static final long serialVersionUID = 1837768567877797581L;

            @Override
            protected String getStringValue(TransferTask value) {
                String txt = value.getFileName();

                if (txt == null) {
                    return "";
                }

                return txt;
            }

            @Override
            public String getToolTip(TransferTask value) {

                // The tooltip shows the URL text, not the file name shown in the cell.
                return value.getUrlText();
            }

            @Override
            public boolean isEnabled(TransferTask obj) {
                return obj.isEnabled();
            }
        });

        this.addColumn(new ExtTextColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_DESTINATION.s(), this) {

            private static final long serialVersionUID = -5254621789447434742L;

            @Override
            protected String getStringValue(TransferTask value) {

                String txt = value.getFolderName();

                if (txt == null) {
                    return "";
                }

                return txt;
            }

            @Override
            public String getToolTip(TransferTask value) {

                return getStringValue(value);
            }

            @Override
            public boolean isEnabled(TransferTask obj) {

                return obj.isEnabled();
            }
        });

        this.addColumn(new ExtFileSizeColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_SIZE.s(), this) {

            private static final long serialVersionUID = 7490781510049889924L;

            @Override
            protected long getBytes(TransferTask transferable) {

                return transferable.getBytesLoaded();
            }

            @Override
            public boolean isEnabled(TransferTask obj) {
                return obj.isEnabled();
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                // Negative byte counts show the column's invalid-value text. The result is stored
                // in the inherited sizeValue field before it is formatted.
                if ((sizeValue = getBytes((TransferTask) value)) < 0) {
                    label.setText(getInvalidValue());
                } else {
                    label.setText(SizeFormatter2.formatSize(sizeValue));
                }
                label.setEnabled(isEnabled((TransferTask) value));
                return label;

            }
        });

        this.addColumn(new ExtFileSizeColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_SPEED.s(), this) {

            private static final long serialVersionUID = 7490781510049889924L;

            @Override
            protected long getBytes(TransferTask transferable) {
                return transferable.getSpeed();
            }

            @Override
            public boolean isEnabled(TransferTask obj) {
                return obj.isEnabled();
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                // Speed is blank for a task that is not running. A running task with negative
                // speed shows ~; otherwise the cell shows the formatted size followed by /s.
                if (!((TransferTask) value).isRunning()) {
                    label.setText("");
                } else {
                    if (getBytes((TransferTask) value) < 0) {
                        label.setText("~");
                    } else {
                        label.setText(SizeFormatter2.formatSize(getBytes((TransferTask) value)) + "/s");
                    }
                }
                label.setEnabled(isEnabled((TransferTask) value));
                return label;

            }
        });
        ExtTextColumn<TransferTask> col;
        this.addColumn(col = new ExtTextColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_ETA.s(), this) {

            private static final long serialVersionUID = 1L;

            @Override
            protected String getStringValue(TransferTask value) {

                String txt = value.getEtaText();

                if (txt == null) {
                    return "";
                }

                return txt;
            }

            @Override
            public boolean isEnabled(TransferTask obj) {

                return obj.isEnabled();
            }
        });
        // Sorts by the numeric getEta value rather than by the ETA text. Example: 5 against 10
        // gives -1 in normal order and 1 when isSortOrderToggle is true; equal values give 0
        // either way.
        col.setRowSorter(new ExtDefaultRowSorter<TransferTask>() {

            @Override
            public int compare(TransferTask first, TransferTask second) {
                long eta1 = first.getEta();
                long eta2 = second.getEta();
                if (eta1 == eta2) {
                    return 0;
                }

                if (this.isSortOrderToggle()) {
                    return eta1 > eta2 ? -1 : 1;
                } else {
                    return eta1 < eta2 ? -1 : 1;
                }

            }
        });
        this.addColumn(new ExtTextColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_STATUS.s(), this) {

            private static final long serialVersionUID = -3790240843594390577L;

            @Override
            protected String getStringValue(TransferTask value) {
                String txt = value.getStatusMessage();

                if (txt == null) {
                    return "";
                }
                return txt;
            }

            @Override
            public String getToolTip(TransferTask value) {

                return getStringValue(value);
            }

            @Override
            public boolean isEnabled(TransferTask obj) {

                return obj.isEnabled();
            }
        });

        this.addColumn(new ExtProgressColumn<TransferTask>(TranslationKeys.TRANSFERTABLEMODEL_PROGRESS.s(), this) {

            private static final long serialVersionUID = -1408422091841438497L;

            private Component component;

            @Override
            protected String getString(TransferTask value) {
                // Negative progress shows an empty label; otherwise a value of 42 is shown as 42
                // %.
                if (value.getProgress() < 0) {
                    return "";
                }
                return value.getProgress() + " %";
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // Replaces the colors set by the superclass rendering with the table's column
                // foreground and background. The cast requires that the column is shown in an
                // ExtTable.
                component.setForeground(((ExtTable<?>) table).getColumnForeground());
                component.setBackground(((ExtTable<?>) table).getColumnBackground());

                return component;
            }

            @Override
            protected int getValue(TransferTask value) {

                return value.getProgress();
            }

            @Override
            public boolean isEnabled(TransferTask obj) {

                return obj.isEnabled();
            }
        });

    }

    public void restartTimer() {
        // Every caller, including the listener and setTransferFilter, pushes the single pending
        // firing back to 50 ms from now.
        refreshTimer.restart();
    }

    public synchronized void setTransferFilter(Class<? extends TransferTask> filterClass) {
        // The new filter takes effect at the next reload after the timer fires, not immediately.
        this.filterClass = filterClass;
        restartTimer();
    }
}
