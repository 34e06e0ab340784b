/*
 * Singleton sidebar header showing the active account's name, avatar and a translated gender, age
 * and country line, with buttons to edit the profile and to log out. refresh is the one update
 * path: it queues an ApiQueue action keyed by the active account, and that action posts the label
 * changes to the EDT. It runs at construction, after the profile dialog returns true, and on
 * account-list or active-account events. Logout only clears the active account in ChatManager.
 */
package com.talmevex.rsmanager.modules.sidebar;

import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;
import com.talmevex.rsmanager.modules.profile.dialog.ProfileDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.ShadowBorder;
import org.appwork.utils.swing.dialog.Dialog;

public class ProfilePanel extends JPanel implements DefaultEventListener<ChatUpdateEvent<?>> {

    private static final long serialVersionUID = 1L;

    private static final ProfilePanel instance         = new ProfilePanel();
    private final JLabel  nameLabel=new JLabel("");

    private final JLabel  avatarLabel;

    private final JTextArea infoArea;

    private final JButton editButton;

    protected boolean updating;

    public static ProfilePanel getInstance() {
        return instance;
    }
    private final JButton logoutButton;
    /**
     * buildUi lays out every component, so each one is created and assigned before it is called.
     */
    private ProfilePanel() {
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        logoutButton=new JButton("Logout");
        logoutButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A null active account is the logged-out state that refresh and the search
                // table's age column both check for.
                ChatManager.getInstance().setActiveAccount((ChatConnector)null);

            }
        });
        avatarLabel=new JLabel();
        infoArea=new JTextArea();
        editButton = new JButton("Edit profile");
        buildUi();
        registerListener();
        refresh();

    }

    private void registerListener() {
        ChatManager.getInstance().getEventSender().addListener(this);
    }

    private void buildUi() {
        setLayout(new MigLayout("ins 0,wrap 3","[][grow,fill][]","[][][]"));
        add(nameLabel,"spanx 2,pushx,growx,gaptop 5,gapleft 5");
        add(editButton,"alignx right,height 16!,gapright 5");
        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                Boolean ret = Dialog.getInstance().showDialog(new ProfileDialog(ChatManager.getInstance().getActiveAccount()));
                if (ret)
                {
                    // contains an ok :-)
                    refresh();
                }

            }
        });
        add(new JSeparator(),"height 1!,gaptop 0,gapbottom 1,spanx,pushx,growx");
        JPanel avatar=new JPanel(new MigLayout("ins 2","0[grow,fill]0[]0[grow,fill]0","0[grow,fill]0[]0[grow,fill]0"));
        avatar.add(avatarLabel,"newline,skip");
        avatar.setBorder(new ShadowBorder());
        // Fixed 70x70 avatar cell spanning two rows beside the info area.
        add(avatar,"height 70!,width 70!,spany 2,gapleft 5,");
        add(infoArea,"pushy,growy,gapright 5,spanx");

        add(logoutButton,"height 16!,gapright 5,spanx");
        add(new JSeparator(),"gapbottom 2,gaptop 5,spanx,height 1!,pushx,growx");
    }

    @Override
    public void onEvent(ChatUpdateEvent<?> event) {
        // Both the account-list change and the active-account change lead to a full refresh; other
        // event types are ignored.
        switch (event.getType()) {
        case ACCOUNTS_UPDATED:
        {
           refresh();
            break;
        }
        case ACTIVE_ACCOUNT_CHANGED:
        {
            refresh();
            break;
        }
         default:
            break;
        }
    }

    protected void refresh() {
        ChatConnector acc = ChatManager.getInstance().getActiveAccount();
        // The queued action is given the account captured now, or null when logged out. The EDT
        // block re-reads the active account, so it shows whichever account is active when it runs.
        ApiQueue.getInstance().addAsynch(new ApiQueueAction<Object,Exception>(acc == null ? null : acc.getAccount()) {

            @Override
            protected Object run() throws Exception {
                new EDTRunner() {

                    @Override
                    protected void runInEDT() {
                        // updating is set for the whole block and cleared in finally, even when a
                        // getter throws.
                        updating = true;
                        try {
                            ChatConnector account = ChatManager.getInstance().getActiveAccount();
                            // With no active account nothing is changed, so the previous name,
                            // avatar and text stay on screen.
                            if (account != null)
                            {
                                nameLabel.setText(account.getDisplayName());
                                Log.L.info("Update " + account);
                                // The name is set as soon as an account exists; the avatar and the
                                // profile text wait until isReady().
                                if (account.isReady())
                                {
                                    avatarLabel.setIcon(account.getAvatarIcon());
                                    infoArea.setText(TranslationKeys.RC_SIDEBARPROFILEPANEL_PROFILETEXT.translate(account.getGenderLabel(), account.getAccountAgeYears(), account.getCountry()));

                                }
                            }

                        } finally {
                            updating = false;
                        }

                    };
                };
                return null;
            }

        });
    }

}
