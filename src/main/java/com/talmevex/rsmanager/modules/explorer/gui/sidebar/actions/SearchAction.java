/*
 * Filters the nodes of every account root by a query and shows the matches in the explorer table.
 * Subclasses supply the query and may override isRegex and isCaseSensitive, which both return
 * false here. The work runs later as a QueueAction on the AppQueue. An empty query restores the
 * sidebar's selected folder instead of filtering. A match-free search turns the search field red,
 * and any other result restores the background saved at construction.
 */
package com.talmevex.rsmanager.modules.explorer.gui.sidebar.actions;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.filesystem.TreeNode;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;
import com.talmevex.rsmanager.modules.explorer.gui.info.ExplorerTable;
import com.talmevex.rsmanager.modules.explorer.gui.sidebar.SideBar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public abstract class SearchAction extends AbstractAction {

    private static final long serialVersionUID = 91320890334076016L;
    private JTextField        searchField;
    /**
     * This is the field's background at construction time, so it can be restored after a search
     * had turned the field red.
     */
    private Color             defaultBackground;

    public SearchAction(JTextField tf) {
        super();
        searchField = tf;
        // The text field must not be null here, because its background is read at once.
        defaultBackground = tf.getBackground();
        try {
            putValue(Action.SMALL_ICON, ImageProvider.getImageIcon("find", 20, 20, true));
            putValue(Action.SHORT_DESCRIPTION, TranslationKeys.SEARCHACTION_MODULES_EXPLORER_GUI_TOOLBAR_SEARCHACTION_SHORT_DESCRIPTION.s());

            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));

        } catch (IOException e1) {
            Log.exception(e1);
        }
    }

    public void actionPerformed(ActionEvent e1) {
        // Queuing on AppQueue runs the search there instead of inside the calling event handler.
        AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {

            @Override
            protected Object run() {

                String qu = getQuery();
                boolean casesensitiv = isCaseSensitive();
                boolean reg = isRegex();

                ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
                // Each top-level folder must be a RootFolder, and all nodes of all roots are
                // collected before the query is checked.
                for (RfsFolder dir : ExplorerController.getInstance().getSubFolders()) {
                    nodes.addAll(((RootFolder) dir).getAllNodes());
                }

                // an empty query shows the selected folder again
                if (qu == null || qu.length() == 0) {
                    RfsFolder dir = SideBar.getInstance().getSelectedNode();
                    if (dir != null) {
                        // Reselecting the node lets the sidebar show that folder's contents again
                        // in place of old search results.
                        SideBar.getInstance().selectDir(dir);
                    }
                    return null;
                }

                Pattern p;
                try {
                    // In plain mode only "*" and ".*" are turned into ".*", and no other
                    // characters are escaped. So "*.txt" becomes ".*.txt", where the dot still
                    // matches any character, and a stray "(" makes compile fail.
                    if (!reg) qu = qu.replaceAll("(\\.\\*|\\*)", ".*");
                    // Wrapping the query in ".*" makes matches() act as a substring test: query
                    // "doc" becomes ".*doc.*", which matches "MyDocs.pdf" when case is ignored.
                    p = Pattern.compile(".*" + qu + ".*", casesensitiv ? 0 : Pattern.CASE_INSENSITIVE);

                    // The loop walks backwards so that removing index i does not shift the nodes
                    // still to be checked.
                    for (int i = nodes.size() - 1; i >= 0; i--) {
                        Matcher m = p.matcher(nodes.get(i).getName());
                        if (!m.matches()) {
                            nodes.remove(i);
                        }
                        m = null;
                    }
                } catch (PatternSyntaxException ee) {

                    // On a bad pattern the table and the field colour are left as they were, and
                    // the user sees an error message.
                    Log.exception(Level.WARNING, ee);
                    Dialog.getInstance().showMessageDialog(TranslationKeys.SEARCHACTION_SEARCH_QUERY_ERROR.s());
                    return null;
                }
                // A red field shows that the search matched nothing, and the table is still set to
                // the empty list below.
                if (nodes.size() == 0 && searchField != null) {

                    searchField.setBackground(Color.RED);
                } else if (searchField != null) {
                    searchField.setBackground(defaultBackground);

                }
                ExplorerTable.getInstance().getModel().setContent(nodes, null, true);
                return null;
            }
        });

    }

    /**
     * Subclasses override this to pass the query to Pattern.compile unchanged.
     */
    public boolean isRegex() {
        return false;
    }

    /**
     * Without an override, matching uses Pattern.CASE_INSENSITIVE.
     */
    public boolean isCaseSensitive() {
        return false;
    }

    public abstract String getQuery();

}
