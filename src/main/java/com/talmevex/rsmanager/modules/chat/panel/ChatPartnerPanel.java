/*
 * Shows the current chat partner in a side panel: a header with the name and a profile button, the
 * avatar, a short profile preview and the shared chat panel. When ChatManager has no partner, it
 * shows a "no chat partner" message instead. The single instance is built when the class loads. It
 * registers itself with ChatManager's event sender and rebuilds the view from ChatManager on
 * contact-list, new-partner and single-contact events. The two inner panels are switched by
 * visibility rather than replaced, and the profile button hands its download and dialog to
 * AppQueue instead of running them in the click handler.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import com.talmevex.rsmanager.modules.chat.AvatarCache;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.ChatUpdateEvent;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.event.DefaultEventListener;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.ShadowBorder;
import org.appwork.utils.swing.dialog.Dialog;

import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;

public class ChatPartnerPanel extends JPanel implements DefaultEventListener<ChatUpdateEvent<?>> {

    private static final long serialVersionUID = 1L;

    /**
     * Eager instance: the constructor, with its listener registration and first refresh, runs
     * during class initialisation, so ChatManager and ChatPanel must already be usable then.
     */
    private static final ChatPartnerPanel INSTANCE = new ChatPartnerPanel();

    /**
     * Get the only existing instance of ChatPartnerPanel. This is a singleton
     *
     * @return single instance of ChatPartnerPanel
     */
    public static ChatPartnerPanel getInstance() {
        return INSTANCE;
    }

    private final JLabel nameLabel;
    private final JLabel avatarLabel;
    private final JTextArea previewArea;
    private final JButton placeholderButton;
    private final JButton showProfileButton;
    private JPanel noPartnerPanel;
    private JPanel contactPanel;

    private ChatPartnerPanel() {
        // The border colour is two steps darker than the panel background.
        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground().darker().darker()));
        nameLabel = new JLabel("MYChatPartner");
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        avatarLabel = new JLabel();
        showProfileButton = new JButton("Show profile");
        showProfileButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The partner is read at click time and captured, so the queued action works on
                // that contact even if the partner changes before the action runs.
                final ChatContact contact = ChatManager.getInstance().getChatPartner();
                AppQueue.getInstance().addAsynch(new QueueAction<Void, RuntimeException>() {

                    @Override
                    protected Void run() throws RuntimeException {
                        // load the profile text before showing the dialog if it is missing
                        if (contact.getContact().getLabel() == null) try {
                            ChatManager.getInstance().getActiveAccount().getApi().downloadContactDetails(contact.getContact());
                        } catch (Exception e) {
                            // A failed download is only logged; the dialog still opens with
                            // whatever details the contact already has.
                            Log.exception(e);
                        }
                        Dialog.getInstance().showDialog(new ContactProfileDialog(contact));
                        return null;

                    }
                });
            }

        });
        // previewArea is assigned before initLayout because initLayout adds it to contactPanel;
        // assigned later, initLayout would receive a null component.
        previewArea = new JTextArea();
        placeholderButton = new JButton("");
        placeholderButton.setEnabled(false);
        // Order matters: initLayout creates noPartnerPanel and contactPanel, which
        // updateContactView dereferences. Registering before the first refresh means any partner
        // change after registration triggers another refresh.
        initLayout();
        registerListener();
        updateContactView();
    }

    private JPanel createNoPartnerPanel() {
        // The label goes in the unstretched middle of three columns, with growing columns on both
        // sides and glue rows above and below, so the message stays centred horizontally.
        JPanel p = new JPanel(new MigLayout("ins 0, wrap 3", "[grow,fill][][grow,fill]", "[grow 5][grow,fill][grow 15]"));
        p.add(Box.createGlue(), "wrap");
        p.add(new JLabel(TranslationKeys.RCCONTACTPANEL_NO_CHATPARTNER.translate()), "skip 1,wrap");
        p.add(Box.createGlue(), "wrap");
        return p;
    }

    private void registerListener() {
        ChatManager.getInstance().getEventSender().addListener(this);
    }

    private void initLayout() {
        contactPanel = new JPanel(new MigLayout("ins 0,wrap 3", "[][grow,fill][]", "[][][][grow,fill]"));
        // One growing cell per row; both inner panels use hidemode 3, so the hidden one takes no
        // space and the visible one fills the panel.
        setLayout(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[grow,fill]"));
        contactPanel.add(nameLabel, "gaptop 5,spanx 2,pushx,growx,gapleft 5");
        contactPanel.add(showProfileButton, "alignx right,height 16!,gapright 5");
        contactPanel.add(new JSeparator(), "height 1!,gaptop 0,gapbottom 1,spanx,pushx,growx");
        // The 3x3 grid has growing outer cells; newline plus skip puts the avatar in the middle
        // cell, centring it in the fixed 70x70 box.
        JPanel avatar = new JPanel(new MigLayout("ins 2", "0[grow,fill]0[]0[grow,fill]0", "0[grow,fill]0[]0[grow,fill]0"));
        avatar.add(avatarLabel, "newline,skip");
        avatar.setBorder(new ShadowBorder());
        contactPanel.add(avatar, "height 70!,width 70!,gapleft 5,");
        contactPanel.add(previewArea, "pushy,growy,gapright 5,spanx");

        // The shared ChatPanel singleton lives inside contactPanel, so it is only visible while a
        // chat partner exists.
        contactPanel.add(ChatPanel.getInstance(), "spanx,growx,pushx,gaptop 5,gapbottom 1");
        noPartnerPanel = createNoPartnerPanel();

        // The chat panel gets only a top line, separating it from the profile preview above.
        ChatPanel.getInstance().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker()));
        // Starts in the no-partner state; the constructor's first updateContactView switches over
        // if a partner already exists.
        noPartnerPanel.setVisible(true);
        contactPanel.setVisible(false);

        add(contactPanel, "hidemode 3");
        add(noPartnerPanel, "hidemode 3");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEvent(ChatUpdateEvent<?> event) {
        // Types other than the three listed below fall through the switch and are ignored.
        switch ((ChatUpdateEvent.ChatUpdateType) event.getType()) {
            case CONTACT_LIST_UPDATE:
            case NEW_CHATPARTNER:
            case SINGLE_CONTACT_UPDATED:

                updateContactView();
                break;

        }
    }

    private void updateContactView() {
        // The view is rebuilt from ChatManager's current partner, not from the event. It is
        // wrapped in EDTRunner so the component changes happen on the Swing event thread,
        // whichever thread delivered the event.
        new EDTRunner() {

            @Override
            protected void runInEDT() {
                ChatContact contact = ChatManager.getInstance().getChatPartner();
                if (contact != null) {
                    noPartnerPanel.setVisible(false);
                    contactPanel.setVisible(true);
                    nameLabel.setText(contact.getUsername());
                    previewArea.setText(TranslationKeys.RC_SIDEBARPROFILEPANEL_PROFILETEXT.translate(contact.getGenderLabel(), contact.getAge(), contact.getCountry()));
                    // A 63x63 icon stays below the 70x70 avatar box, which also holds 2-pixel
                    // insets and the shadow border.
                    avatarLabel.setIcon(AvatarCache.getInstance().getIcon(contact, 63, 63));

                } else {
                    noPartnerPanel.setVisible(true);
                    contactPanel.setVisible(false);
                }

            }

        };
    }

}
