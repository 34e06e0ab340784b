/*
 * Draws the contact tree's rows with one of two reused panels. Category nodes (Integer keys) get
 * an icon plus their name and child count. Contact nodes get an avatar, a bold username, an
 * indicator icon and a small status line. The same labels and panels are refilled on every call,
 * so each branch must set every label it shows, or values from the previously rendered row would
 * remain. Category names are looked up by index in the active account's category array.
 */
package com.talmevex.rsmanager.modules.contacts.menu.actions;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.modules.chat.AvatarCache;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

public class ContactTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long    serialVersionUID = -5287503961236377252L;
    private final JLabel         nameLabel;
    private final Icon         emptyFolderIcon;
    private final Icon         contactsIcon;
    /**
     * MigLayout with insets of 1: a fixed-size avatar spanning the rows in the first column, and
     * name, indicator and status in a growing second column.
     */
    private final JPanel         contactPanel     = new JPanel(new MigLayout("ins 1", "[][grow,fill]", "0[]0[]0[grow,fill]"));
    private final JLabel         statusLabel;
    private final JLabel         indicatorLabel;

    private final Icon         newMessageIcon;
    private final JLabel         avatarLabel;

    private final JPanel         categoryPanel;

    private final JLabel         categoryIconLabel;
    private final JLabel         categoryNameLabel;
    private final Icon         deleteIcon;

    public ContactTreeCellRenderer() {
        contactPanel.setOpaque(true);
        // Same layout shape as contactPanel, holding a 20x20 category icon and a 120-pixel-wide
        // name label.
        categoryPanel = new JPanel(new MigLayout("ins 1", "[][grow,fill]", "0[]0[]0[grow,fill]"));
        categoryPanel.setOpaque(true);
        nameLabel = new JLabel();
        nameLabel.setOpaque(true);
        categoryNameLabel = new JLabel();
        categoryNameLabel.setOpaque(true);
        categoryIconLabel = new JLabel();
        categoryIconLabel.setOpaque(true);

        avatarLabel = new JLabel();
        avatarLabel.setOpaque(true);
        indicatorLabel = new JLabel();
        indicatorLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        indicatorLabel.setOpaque(true);

        statusLabel = new JLabel();
        statusLabel.setOpaque(true);
        statusLabel.setFont(statusLabel.getFont().deriveFont(6));
        statusLabel.setForeground(ColorKeys.MUTED_FOREGROUND);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        categoryPanel.add(categoryIconLabel, "gaptop 2,spany,width 20!,height 20!");       

        categoryPanel.add(categoryNameLabel, "height 20!,width 120!");

        contactPanel.add(avatarLabel, "gaptop 2,spany,width 32!,height 32!");
        contactPanel.add(nameLabel, "height 20!,width 170!");
        contactPanel.add(indicatorLabel, "width 20!,wrap,spany,hidemode 2");
        // With hidemode 3, the hidden status line takes no space in the layout.
        contactPanel.add(statusLabel, "height 12!,hidemode 3");

        // Icons are loaded once at 20x20 and shared by every row this renderer draws.
        emptyFolderIcon = ImageProvider.getImageIcon("folder", 20, 20);
        contactsIcon = ImageProvider.getImageIcon("contact_map", 20, 20);
        newMessageIcon = ImageProvider.getImageIcon("mail-message-new", 20, 20);
        deleteIcon = ImageProvider.getImageIcon("delete", 20, 20);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Without an active account there are no category names to look up, so the contact panel
        // is returned as it was last filled.
        ChatConnector activeAccount = ChatManager.getInstance().getActiveAccount();
        if (activeAccount == null) return contactPanel;
        // Hidden by default and made visible again only in the contact branch.
        statusLabel.setVisible(false);
        if (value instanceof Integer) {
            // A category with children shows the contacts icon; an empty one shows the folder
            // icon.
            if (tree.getModel().getChildCount(value) > 0) {
                categoryIconLabel.setIcon(contactsIcon);
            } else {
                categoryIconLabel.setIcon(emptyFolderIcon);
            }
            // The Integer node is the index into the account's category name array, and a null
            // entry is labelled with the fixed fallback name. Example: node 3 with two children
            // shows the name stored at index 3 followed by "(2)".
            String name = activeAccount.getApi().getCategories()[(Integer) value];
            if (name == null) {
                name = "LOSTandFOUND";
            }
            categoryNameLabel.setText(name + "(" + tree.getModel().getChildCount(value) + ")");
            return categoryPanel;
        } else if (value instanceof ChatContact) {

            statusLabel.setVisible(true);

            if (((ChatContact) value).getFullName() != null && ((ChatContact) value).getFullName().length() > 0) {
                statusLabel.setText(((ChatContact) value).getFullName());
            } else {
                statusLabel.setText("");
            }

            // The text is cleared and the icon is chosen in order of precedence: unread messages
            // first, then a flagged contact, otherwise no icon.
            indicatorLabel.setText(null);
            if (((ChatContact) value).hasUnread()) {

                indicatorLabel.setIcon(newMessageIcon);
            } else if (((ChatContact) value).getContact().isFlagged()) {
                indicatorLabel.setIcon(deleteIcon);
            } else {
                indicatorLabel.setIcon(null);
            }
            // Avatar is fetched from the shared cache at 32x32, matching the fixed size of the
            // avatar cell.
            avatarLabel.setIcon(AvatarCache.getInstance().getIcon((ChatContact) value, 32, 32));

            nameLabel.setText(((ChatContact) value).getUsername());

            // Online state sets both the status text and the name colour: highlight for online,
            // muted for offline.
            if (((ChatContact) value).isOnline()) {
                statusLabel.setText("online");

                nameLabel.setForeground(ColorKeys.HIGHLIGHT_FOREGROUND);
            } else {
                statusLabel.setText("offline");
                nameLabel.setForeground(ColorKeys.MUTED_FOREGROUND);
            }
            return contactPanel;
        }
        // Any other node, such as the root, gets the contact panel as it was last filled.
        return contactPanel;
    }
    
}
