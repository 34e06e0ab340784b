/*
 * Backs the explorer table. It holds either the rows of the current directory or an explicit node
 * list, and reloads them when filesystem events or running transfers touch the rows shown. Every
 * change goes through setContent, which queues work on GuiQueue; applyContent then builds the new
 * row list off the event thread and swaps it into tableData on the EDT while keeping the
 * selection. Two one-shot Swing timers drive refreshes: refreshTimer merges bursts of events into
 * one reload, and loadTimer polls active transfers and restarts itself after each pass.
 * currentDirectory also acts as the switch that allows or blocks automatic refreshes.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.api.model.FileInfo;
import com.talmevex.filesystem.Event;
import com.talmevex.filesystem.RfsEventListener;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RfsVirtualFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TransferFile;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.gui.GuiQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.columns.CountColumn;
import com.talmevex.rsmanager.modules.explorer.gui.columns.DateColumn;
import com.talmevex.rsmanager.modules.explorer.gui.columns.DateColumn2;
import com.talmevex.rsmanager.modules.explorer.gui.columns.IdColumn;
import com.talmevex.rsmanager.modules.explorer.gui.columns.Md5Column;
import com.talmevex.rsmanager.modules.explorer.gui.columns.MimeColumn;
import com.talmevex.rsmanager.modules.explorer.gui.columns.NameColumn;
import com.talmevex.rsmanager.modules.explorer.gui.columns.ProgressColumn;
import com.talmevex.rsmanager.modules.explorer.gui.columns.SizeColumn;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;
import org.appwork.utils.swing.table.ExtTableModel;
import org.appwork.utils.swing.table.columns.ExtTextColumn;

public class ExplorerTableModel extends ExtTableModel<TreeNode> {

    private static final long       serialVersionUID = -5460402052574715759L;
    /**
     * This is null while an explicit node list is shown or before the first forced set. While it
     * is null, non-forced sets and event-driven refreshes do nothing.
     */
    private RfsFolder               currentDirectory;
    private final Timer             loadTimer;
    private final Timer             refreshTimer;
    /**
     * A scratch list that each loadTimer pass fills and then clears on the EDT.
     */
    private final ArrayList<TransferTask> pendingItems     = new ArrayList<TransferTask>();
    /**
     * The node to scroll to after the next refresh. Event id 1 sets it and the refreshTimer action
     * consumes it.
     */
    private TreeNode                pendingScrollNode = null;
    // zählt: wie oft wurde setContent gerufen
    private static final AtomicLong requestCounter   = new AtomicLong(0);
    // zählt: wieviel setContent requests wurden bearbeitet
    private static final AtomicLong completedCounter = new AtomicLong(0);

    public ExplorerTableModel() {
        super("EXPLORER_TABLE_MODEL");
        // Only the 50 ms initial delay matters for a non-repeating timer. Each restart pushes the
        // firing back, so a burst of events within that window produces a single reload.
        refreshTimer = new Timer(100, new ActionListener() {
            public void actionPerformed(final ActionEvent arg0) {

                // Captured locally so the field can be cleared right after the reload is queued.
                final TreeNode scrollNode = pendingScrollNode;
                if (currentDirectory != null) {
                    setContent(null, currentDirectory, false);
                }
                pendingScrollNode = null;
                if (scrollNode != null) {
                    // knoten zum scrollen angegeben
                    if (!getTable().getSelectionModel().getValueIsAdjusting()) {

                        new EDTHelper<Object>() {
                            @Override
                            public Object edtRun() {

                                // getRowforObject returns -1 when the node is not among the
                                // current rows; in that case no scroll happens.
                                final int row = getRowforObject(scrollNode);
                                if (row == -1) return null;
                                ExplorerTable.getInstance().scrollToRow(row);
                                return null;
                            }
                        }.start();

                    }
                }

            }
        });
        refreshTimer.setRepeats(false);
        refreshTimer.setInitialDelay(50);
        // The timer fires 1000 ms after each start or restart and does not repeat. It is restarted
        // only at the end of a pass, so the next pass is scheduled only when the previous one has
        // finished.
        loadTimer = new Timer(2000, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                GuiQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {
                    @Override
                    protected Object run() throws RuntimeException {

                        new EDTHelper<Object>() {
                            @Override
                            public Object edtRun() {
                                try {

                                    // Uploads, downloads and remote transfers are collected. The
                                    // first transfer whose download file is a row shown in the
                                    // table triggers one content refresh and ends the scan, since
                                    // a single refresh covers all rows.
                                    pendingItems.addAll(TransferController.getInstance().getActiveUploads());
                                    pendingItems.addAll(TransferController.getInstance().getActiveDownloads());
                                    pendingItems.addAll(TransferController.getInstance().getActiveRemotes());
                                    for (final TransferTask tran : pendingItems) {
                                        final RfsFile r = tran.getDownloadFile();
                                        if (r != null) {
                                            if (tableData.contains(r)) {
                                                /* aktueller tab enthält aktuelles transfer item */
                                                setContent(null, null, false);
                                                break;
                                            }
                                        }
                                    }
                                    pendingItems.clear();
                                    loadTimer.restart();
                                } catch (Throwable e) {
                                    pendingItems.clear();
                                    loadTimer.restart();
                                }
                                return null;
                            }
                        }.start();
                        return null;
                    }
                });

            }
        });
        loadTimer.setRepeats(false);
        loadTimer.setInitialDelay(1000);
        loadTimer.start();
        // Event ids 0 and 2 to 5 refresh only when the caller is a shown row. Id 1 refreshes and
        // also scrolls to the caller. Id 6 refreshes when the caller is the owner of the current
        // directory. All cases restart the timer rather than reloading directly, so rapid events
        // are merged.
        ExplorerController.getInstance().getListeners().addListener(new RfsEventListener() {

            public void onEvent(final Event event) {
                switch (event.getEventID()) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (currentDirectory != null && tableData.contains(event.getCaller())) {
                        refreshTimer.restart();
                    }
                    break;
                case 1:
                    if (currentDirectory != null) {
                        pendingScrollNode = (TreeNode) event.getCaller();
                        refreshTimer.restart();
                    }
                    break;
                case 6:
                    if (currentDirectory != null && event.getCaller() == currentDirectory.getOwner()) {
                        refreshTimer.restart();
                    }
                    break;
                }
            }
        });

    }

    public RfsFolder getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Returns the index of the first column that is an instance of type, or -1 if none is. Because
     * isInstance is used, subclasses match too.
     */
    public int getColumnIndex(final Class<?> type) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (type.isInstance(columns.get(i))) return i;
        }
        return -1;
    }

    @Override
    protected void initColumns() {
        // The order of these calls fixes the column indices that getColumnIndex reports.
        this.addColumn(new NameColumn(TranslationKeys.TABLEMODEL_NAME.translate(), this));
        this.addColumn(new MimeColumn(TranslationKeys.TABLEMODEL_TYPE.translate(), this));
        this.addColumn(new SizeColumn(TranslationKeys.TABLEMODEL_SIZE.translate(), this));
        this.addColumn(new IdColumn(TranslationKeys.TABLEMODEL_ID.translate(), this));
        this.addColumn(new ProgressColumn(TranslationKeys.TABLEMODEL_STATUS.translate(), this));
        this.addColumn(new ExtTextColumn<TreeNode>(TranslationKeys.TABLEMODEL_TRAFFICSHARE.translate(), this) {
            private static final long serialVersionUID = -2597642547366000158L;

            @Override
            protected String getStringValue(TreeNode obj) {

                // Folders and transfer placeholders get an empty cell; real files show the mode
                // label of their API record.
                if (obj instanceof RfsFile && !(obj instanceof TransferFile)) {
                    FileInfo f = ((RfsFile) obj).getApiFile();

                    return f.getMode().getLabel();
                }
                return "";
            }

        });
        this.addColumn(new ExtTextColumn<TreeNode>(TranslationKeys.TABLEMODEL_UPLOADERIP.translate(), this) {
            private static final long serialVersionUID = -2597642547366000158L;

            @Override
            protected String getStringValue(TreeNode obj) {

                if (obj instanceof RfsFile && !(obj instanceof TransferFile)) { return ((RfsFile) obj).getApiFile().getUploaderIp(); }
                return "";
            }

            @Override
            public boolean isDefaultVisible() {
                return false;
            }

        });
        this.addColumn(new ExpireColumn(this, TranslationKeys.TABLEMODEL_FILEEXPIRE.translate(), this));
        this.addColumn(new DateColumn(TranslationKeys.TABLEMODEL_LATEST_DOWNLOAD.translate(), this));
        this.addColumn(new DateColumn2(TranslationKeys.TABLEMODEL_UPLOAD_DATE.translate(), this));
        this.addColumn(new CountColumn(TranslationKeys.TABLEMODEL_DOWNLOAD.translate(), this));
        this.addColumn(new Md5Column(TranslationKeys.TABLEMODEL_HASH.translate(), this));

    }

    /**
     * Each call increments requestCounter and queues one action. When the action runs, it
     * increments completedCounter and applies its arguments only if both counts are then equal.
     * For example, three quick calls raise requestCounter to 3; their actions see 1, 2 and 3, so
     * only the third applies. The counters are static, so calls on any model instance compete. A
     * non-empty setNodes shows that list, a setDirectory loads that folder, and passing both as
     * null keeps the rows but re-sorts and repaints them. forceSet lets a call through while
     * currentDirectory is null.
     */
    public void setContent(final ArrayList<TreeNode> setNodes, final RfsFolder setDirectory, final boolean forceSet) {

        requestCounter.incrementAndGet();
        GuiQueue.getInstance().addAsynch(new QueueAction<Object, RuntimeException>(Queue.QueuePriority.HIGH) {
            @Override
            protected Object run() {
                if (completedCounter.incrementAndGet() == requestCounter.get()) applyContent(setNodes, setDirectory, forceSet);
                return null;
            }

        });
    }

    private void applyContent(final ArrayList<TreeNode> setNodes, final RfsFolder setDirectory, final boolean forceSet) {
        // ignoriere nicht zulässige sets
        if (currentDirectory == null && !forceSet) return;
        // Waits while the selection model is still adjusting, polling every 50 ms. It gives up
        // after about 2 s, so a flag that stays set cannot hold the queue.
        long start = System.currentTimeMillis();
        while (true) {
            if (!getTable().getSelectionModel().getValueIsAdjusting()) break;

            if (System.currentTimeMillis() - start > 2000) {
                Log.L.warning("getValueIsAdjusting bug. had to wait more than 2 sec. abort to avoid freeze");
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
            }
        }
        final ArrayList<TreeNode> dataCache;
        // An explicit node list clears currentDirectory. From then on, non-forced sets and event
        // refreshes are ignored until a forced directory set.
        if (setNodes != null && setNodes.size() > 0) {
            dataCache = new ArrayList<TreeNode>();

            currentDirectory = null;

            dataCache.addAll(setNodes);

        } else {
            if (setDirectory != null) {

                // A folder without a parent, or a RootFolder, is replaced by its owner and listed
                // without a ".." row. Deeper folders get a virtual ".." row, built from the
                // folder, in first place.
                if (setDirectory.getParent() == null || setDirectory instanceof RootFolder) {
                    /* zeigt auf RootUserFolder */
                    currentDirectory = setDirectory.getOwner();
                    dataCache = new ArrayList<TreeNode>();

                } else {
                    currentDirectory = setDirectory;
                    dataCache = new ArrayList<TreeNode>();
                    dataCache.add(new RfsVirtualFolder(currentDirectory, ".."));

                }
                // Loading the children is retried up to 10 times, logging each failure. After the
                // tenth failure the list keeps only what was added before, which may be just the
                // ".." row.
                int i = 0;
                while (true) {
                    try {
                        dataCache.addAll(currentDirectory.getChildren());
                        break;
                    } catch (final Throwable e1) {
                        Log.exception(e1);
                        if (++i >= 10) break;
                    }
                }

            } else {
                // With no nodes and no directory, the existing rows stay and are only re-sorted
                // and repainted below.
                dataCache = null;
            }
        }

        // The rows are replaced on the EDT. The selection is read first and restored by object
        // after sorting, because the row indices may have changed.
        new EDTHelper<Object>() {
            @Override
            public Object edtRun() {
                ArrayList<TreeNode> selections = getSelectedObjects();

                if (dataCache != null) {
                    tableData.clear();
                    tableData.addAll(dataCache);
                }
                refreshSort();
                fireTableDataChanged();
                if (selections.size() > 0) {
                    setSelectedObjects(selections);
                }

                return null;
            }
        }.start();

    }

}
