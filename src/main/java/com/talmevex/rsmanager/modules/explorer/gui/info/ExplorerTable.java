/*
 * Shows the contents of one remote folder as a table of files and folders, through a single shared
 * instance created eagerly. Picking a folder in a tree (valueChanged) loads it into
 * ExplorerTableModel, and row selection feeds InfoPanelHandler and a count-and-size summary in the
 * bottom panel. Copy, cut, paste and delete shortcuts are routed to the context-menu actions. Drag
 * and drop goes through one ExplorerTransferHandler registered both as transfer handler and as
 * drop-target listener. During a drag, paintComponent draws a drop indicator and paint marks the
 * previous indicator's strip dirty so it is redrawn on the next pass.
 */
package com.talmevex.rsmanager.modules.explorer.gui.info;

import com.talmevex.filesystem.Event;
import com.talmevex.filesystem.RfsEventListener;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.SizeFormatter2;
import com.talmevex.rsmanager.gui.DragStateHandler;
import com.talmevex.rsmanager.gui.bottom.BottomPanel;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.ContextMenuBuilder;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CopyAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.CutAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.DeleteAction;
import com.talmevex.rsmanager.modules.explorer.gui.contextactions.PasteAction;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.appwork.utils.BinaryLogic;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.table.AlternateHighlighter;
import org.appwork.utils.swing.table.ExtTable;
import org.appwork.utils.swing.table.SelectionHighlighter;

// Singleton
public class ExplorerTable extends ExtTable<TreeNode> implements TreeSelectionListener {

    private static final long  serialVersionUID = 2587798943812641672L;
    /**
     * Created during class initialisation, so the constructor runs once and every getInstance
     * caller shares this object.
     */
    private static final ExplorerTable instance = new ExplorerTable();

    /**
     * Translucent black (alpha 60 of 255), used both for the folder highlight and for the file
     * insertion line.
     */
    private Color               dropColor       = new Color(0, 0, 0, 60);

    /**
     * Area of the last drop indicator drawn; set in paintComponent and cleared by paint once that
     * area is marked dirty.
     */
    private Rectangle           dropIndicatorRect;

    /**
     * Cell rectangle of the last column in row 0, used only to find the table's right edge.
     */
    private Rectangle dropIndicatorBounds;
    /**
     * Destination for non-drop imports; ExplorerTransferHandler reads it through getTargetFolder
     * whenever a transfer is not a drop.
     */
    private RfsFolder           targetFolder;

    public static ExplorerTable getInstance() {
        return instance;
    }

    private ExplorerTable() {
        super(new ExplorerTableModel(), "EXPLORERTABLE");
        setShowVerticalLines(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setRowHeight(22);
        addMouseListener(new DirectoryDoubleClickListener(this));
        addMouseListener(new ContextMenuBuilder(this));
        setDragEnabled(true);
        setDropMode(DropMode.ON);
        // The same handler serves as TransferHandler and as an extra DropTargetListener, so it
        // receives both the import calls and the raw drop-target events; a
        // TooManyListenersException is only logged and construction continues.
        ExplorerTransferHandler dropHandler = new ExplorerTransferHandler(getModel());
        setTransferHandler(dropHandler);
        try {
            getDropTarget().addDropTargetListener(dropHandler);
        } catch (TooManyListenersException e1) {
            Log.exception(e1);
        }
        final InfoPanelHandler infoHandler;
        // The handler is kept in a local so the filesystem listener below can compare events
        // against its current selection.
        getSelectionModel().addListSelectionListener(infoHandler = new InfoPanelHandler());
        addRowHighlighter(new SelectionHighlighter(null, ColorKeys.withAlpha(ColorKeys.SELECTION_BACKGROUND, 50)));
        addRowHighlighter(new AlternateHighlighter(null, ColorKeys.withAlpha(ColorKeys.ALTERNATE_BACKGROUND, 15)));
        ExplorerController.getInstance().getListeners().addListener(new RfsEventListener() {
            @Override
            public void onEvent(final Event event) {
                switch (event.getEventID()) {

                case 0:

                    // For events with ID 0 whose caller is the node currently shown in the info
                    // panel, the panel is cleared with showSelection(null); other event IDs are
                    // ignored.
                    if (event.getCaller() == infoHandler.getSelected()) infoHandler.showSelection(null);
                    break;

                default:
                    break;

                }

            }
        });
    }

    private boolean isFileRow(final int row) {

        return (getExtTableModel().getObjectbyRow(row) instanceof RfsFile);
    }

    protected boolean isFolderRow(final int row) {
        return (getExtTableModel().getObjectbyRow(row) instanceof RfsFolder);
    }

    public Color getDropColor() {

        return dropColor;
    }

    @Override
    public ExplorerTableModel getModel() {
        return (ExplorerTableModel) super.getModel();
    }

    public RfsFolder getTargetFolder() {
        return targetFolder;
    }

    /**
     * Counts files and folders and sums their sizes: a file adds its API file size, a folder its
     * total size, and other node types add nothing. Example: files of 10 and 20 bytes plus a
     * folder totalling 100 give files 2, folders 1 and size 130, formatted by SizeFormatter2. A
     * null list clears the bottom text instead.
     */
    protected void onSelectionChanged(final ArrayList<TreeNode> selected) {
        int folders = 0;
        int files = 0;
        long size = 0;
        if (selected != null) {
            for (TreeNode node : selected) {
                if (node instanceof RfsFile) {
                    size += ((RfsFile) node).getApiFile().getFileSize();
                    files++;
                } else if (node instanceof RfsFolder) {
                    size += ((RfsFolder) node).getTotalSize();
                    folders++;
                }
            }

            BottomPanel.getInstance().setText(TranslationKeys.EXPLORERTABLE_CONTEXTINFOSTRING.translate(files, folders, SizeFormatter2.formatSize(size)));
        } else
            BottomPanel.getInstance().setText((String) null);
    }

    @Override
    protected boolean onShortcutCopy(final ArrayList<TreeNode> selectedObjects, final KeyEvent evt) {

        // The passed objects and key event are ignored; CopyAction works from the table itself,
        // and returning true marks the shortcut as handled.
        CopyAction action = new CopyAction(this);

        action.actionPerformed(null);
        return true;

    }

    @Override
    protected boolean onShortcutCut(final ArrayList<TreeNode> selectedObjects, final KeyEvent evt) {

        CutAction action = new CutAction(this);
        action.actionPerformed(null);
        return true;

    }

    @Override
    protected boolean onShortcutDelete(final ArrayList<TreeNode> objs, final KeyEvent evt, final boolean diorect) {

        // Shift forces toTrash false. Otherwise it stays false when every item is already in trash
        // or the list holds no files or folders, and DeleteAction then runs with the resulting
        // flag.
        boolean toTrash = false;
        if (BinaryLogic.containsSome(evt.getModifiers(), KeyEvent.SHIFT_MASK)) {
            toTrash = false;
        } else {
            // Without Shift the trash is used as soon as one item fails its owner's check
            for (Object obj : objs) {
                if (obj instanceof RfsFile) {
                    if (!((RfsFile) obj).getOwner().isFileInTrash(((RfsFile) obj))) {
                        toTrash = true;
                        break;

                    }
                } else if (obj instanceof RfsFolder) {

                    if (!((RfsFolder) obj).getOwner().isFolderInTrash(((RfsFolder) obj))) {
                        toTrash = true;
                        break;
                    }
                }

            }

        }
        DeleteAction da = new DeleteAction(objs, toTrash);
        da.actionPerformed(null);
        return true;
    }

    @Override
    protected boolean onShortcutPaste(final ArrayList<TreeNode> selectedObjects, final KeyEvent evt) {
        // With zero or several selected rows, the current directory is the destination, and the
        // shortcut is reported unhandled when there is none. With exactly one row, a folder is
        // used only when its remote folder is non-null and a file gives its parent; otherwise dest
        // stays null and PasteAction's isEnabled decides.
        RfsFolder dest = null;
        if (selectedObjects.size() != 1) {
            dest = ((ExplorerTableModel) getExtTableModel()).getCurrentDirectory();
            if (dest == null) return false;

        }
        if (dest == null) {
            if (selectedObjects.get(0) instanceof RfsFolder) {
                if (((RfsFolder) selectedObjects.get(0)).getRemoteFolder() != null) dest = ((RfsFolder) selectedObjects.get(0));
            } else if (selectedObjects.get(0) instanceof RfsFile) dest = ((RfsFile) selectedObjects.get(0)).getParent();
        }

        PasteAction action = new PasteAction(this, dest);

        // Returns true even when the action is disabled, so the key counts as handled either way.
        if (action.isEnabled()) action.actionPerformed(null);
        return true;

    }

    @Override
    public void paint(final Graphics g) {

        // The strip of the previous indicator, from x 0 across its width, is queued for repaint
        // and forgotten, so a stale indicator is cleared once the drop location moves or ends.
        if (dropIndicatorRect != null) {
            RepaintManager.currentManager(this).addDirtyRegion(this, 0, dropIndicatorRect.y, dropIndicatorRect.width, dropIndicatorRect.height);
            dropIndicatorRect = null;

        }

        super.paint(g);
    }

    @Override
    public void paintComponent(final Graphics g) {

        super.paintComponent(g);

        final JTable.DropLocation dl = getDropLocation();
        if (dl != null) {
            // A drop over a folder row fills that whole row, showing the folder itself as the
            // target.
            if (isFolderRow(dl.getRow())) {

                dropIndicatorRect = getCellRect(dl.getRow(), 0, true);

                g.setColor(dropColor);
                dropIndicatorBounds = getCellRect(0, getColumnCount() - 1, true);
                // Width runs from column 0's x to the right edge of the last column: with column 0
                // at x 0 and a last column at x 300 that is 120 wide, it is 420.
                dropIndicatorRect.width = dropIndicatorBounds.x + dropIndicatorBounds.width - dropIndicatorRect.x;
                ((Graphics2D) g).fill(new Rectangle2D.Float(0, dropIndicatorRect.y, dropIndicatorRect.width, dropIndicatorRect.height));

            } else if (isFileRow(dl.getRow())) {

                // A drop over a file row draws a 2-pixel line on the row's top edge, moved to the
                // bottom edge when the drop point lies in the lower half: for a row at y 44 with
                // height 22 and a point at y 60, 16 > 11, so the line sits at y 66.
                dropIndicatorRect = getCellRect(dl.getRow(), 0, true);

                if (getDropLocation().getDropPoint().y - dropIndicatorRect.y > dropIndicatorRect.height / 2) {
                    dropIndicatorRect.y += dropIndicatorRect.height;
                }

                g.setColor(dropColor);
                dropIndicatorBounds = getCellRect(0, getColumnCount() - 1, true);
                dropIndicatorRect.width = dropIndicatorBounds.x + dropIndicatorBounds.width - dropIndicatorRect.x;
                dropIndicatorRect.height = 2;
                ((Graphics2D) g).fill(new Rectangle2D.Float(0, dropIndicatorRect.y, dropIndicatorRect.width, dropIndicatorRect.height));

            }
        }
    }

    public void scrollToObject(final TreeNode object) {
        scrollToRow(getExtTableModel().getRowforObject(object));

    }

    public void setDropColor(final Color dropOnColor) {
        this.dropColor = dropOnColor;

    }

    public void setTargetFolder(final RfsFolder dest) {
        targetFolder = dest;

    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        // Tree selection changes during a drag are ignored, leaving the table on its current
        // folder.
        if (DragStateHandler.isDragging()) return;
        // Assumes the selected tree node is an RfsFolder; any other node type makes this cast
        // throw ClassCastException.
        final RfsFolder dir = (RfsFolder) e.getPath().getLastPathComponent();

        getModel().setContent(null, dir, true);

    }

}
