/*
 * Shows a contact's profile in a dialog: the avatar, age, gender icon, country, fee, find-me text
 * and public profile text, plus private notes the user can edit. When the dialog content is laid
 * out, layoutDialogContent builds the panels and then calls fillFields to load the contact's
 * values. The HelpNotifier callbacks keep helpNotifierShown current. actionPerformed uses that
 * flag and getFullName() to decide whether to offer a save. A confirmed save sends the notes
 * through ChatManager on a background thread and closes the dialog only after the send succeeds.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.AvatarCache;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.swing.HelpNotifier;
import org.appwork.utils.swing.HelpNotifierCallbackListener;
import org.appwork.utils.swing.ShadowBorder;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

/**
 * Dialog that displays a contact's profile
 *
 */
public class ContactProfileDialog extends AbstractDialog<Integer> implements HelpNotifierCallbackListener {

    private static final long serialVersionUID = 1L;

    private final JLabel avatarLabel = new JLabel();

    private final JLabel feeLabel;

    /**
     * Read in the constructor before any colour change, so it holds the default label foreground
     * that fillFields restores.
     */
    private final Color defaultForeground;

    private final JTextArea publicProfileArea;

    private final JTextArea findMeArea;
    private final JLabel countryLabel;
    private final JLabel genderLabel;

    private final JLabel ageLabel = new JLabel();

    private final ChatContact contact;

    private final JTextArea notesArea;
    private JScrollPane scrollPane;

    /**
     * True while HelpNotifier reports its help text showing in notesArea; the save logic then
     * treats the notes as empty.
     */
    private boolean helpNotifierShown;

    public ContactProfileDialog(final ChatContact contact) {
        super(272, TranslationKeys.CONTACT_PROFILEDIALOG.translate(ChatManager.getInstance().getChatPartner().getUsername()), null, null, null);
        genderLabel = new JLabel();
        countryLabel = new JLabel();
        findMeArea = new JTextArea();
        notesArea = new JTextArea();
        // Registers the same translated help text that fillFields puts into notesArea when there
        // are no stored notes.
        HelpNotifier.register(notesArea, this, TranslationKeys.CONTACTPROFILEDIALOG_NOTES_HELP.translate());
        publicProfileArea = new JTextArea();
        feeLabel = new JLabel();
        defaultForeground = feeLabel.getForeground();
        this.contact = contact;

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // A save is offered only for OK, in two cases: the help text is showing while
        // getFullName() is non-empty, or the help text is hidden and the area text differs from
        // getFullName(). Example: stored "likes tea" edited to "likes coffee" meets the second
        // case and prompts. Stored "" with the help showing meets neither, so the dialog just
        // closes.
        if (e.getSource() == this.okButton && ((helpNotifierShown && contact.getFullName().length() > 0) || (!helpNotifierShown && !notesArea.getText().equals(contact.getFullName())))) {
            int flag = Dialog.getInstance().showConfirmDialog(0, TranslationKeys.CONTACTPROFILEDIALOG_SAVE.translate(), TranslationKeys.CONTACTPROFILEDIALOG_SAVE_MSG.translate());
            if (Dialog.isOK(flag)) {
                // The save runs on a new thread and this method returns at once, so the dialog
                // stays open until the send finishes.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String txt = notesArea.getText();
                            // While the help text shows, an empty string is sent instead of the
                            // help text.
                            if (helpNotifierShown) {
                                txt = "";
                            }
                            ChatManager.getInstance().sendContactMessage(contact, txt);
                            // The local comment is updated only when real notes were typed; after
                            // the notes are cleared, only the message is sent.
                            if (!helpNotifierShown) {
                                contact.getContact().setComment(notesArea.getText());
                            }

                            // Closes the dialog only after sending succeeded; on an exception the
                            // error dialog appears and this dialog stays open.
                            ContactProfileDialog.super.actionPerformed(e);

                        } catch (Exception e2) {
                            Dialog.getInstance().showErrorDialog(e2.getMessage());
                        }
                    }
                }.start();
                return;

            }
        }
        // Reached for other buttons, for OK without changes, and when the save prompt is declined;
        // the dialog closes without saving.
        super.actionPerformed(e);
    }

    @Override
    protected Integer createReturnValue() {
        // The result carries no data; callers always get 0.
        return 0;
    }

    @Override
    public JComponent layoutDialogContent() {
        // One column: the top block with the avatar and facts, then a scroll pane holding the
        // three text sections.
        this.panel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[]"));
        Font boltFont = new JLabel().getFont().deriveFont(Font.BOLD);
        JPanel top = new JPanel(new MigLayout("ins 0,wrap 3", "[][grow][]", "[]0[]0[]"));
        JPanel avatar = new JPanel(new MigLayout("ins 5", "0[grow,fill]0[]0[grow,fill]0", "0[grow,fill]0[]0[grow,fill]0"));

        avatar.add(this.avatarLabel, "newline,skip");
        avatar.setBorder(new ShadowBorder());
        // The avatar spans the rows of labels beside it in a fixed 150x150 box; the 140x140 icon
        // from fillFields fills it exactly inside the 5-pixel insets.
        top.add(avatar, "spany 4,height 150!,width 150!,gapleft 5");
        top.add(this.ageLabel, "pushx,growx");
        // Fixed to 16 pixels wide to match the 16x16 gender icons.
        top.add(this.genderLabel, "width 16!,alignx RIGHT,gapright 5");
        top.add(this.countryLabel, "spanx,gapright 5");
        top.add(this.feeLabel, "spanx, gapright 5");
        top.add(Box.createGlue(), "spanx");

        JPanel txtPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[][]"));
        JLabel lbl;

        txtPanel.add(lbl = new JLabel(TranslationKeys.CONTACTPROFILEDIALOG_FINDME_LABEL.translate()), "gapleft 5,gapright 5");
        lbl.setFont(boltFont);
        txtPanel.add(new JSeparator(), "gapleft 5,gapright 13,height 2!,gaptop 0,gapbottom 5");
        txtPanel.add(this.findMeArea, "gapleft 5,gapright 5,alignx left");
        findMeArea.setLineWrap(true);
        findMeArea.setWrapStyleWord(true);
        // The find-me and public-profile texts are read-only; notesArea below stays editable
        // because it holds the user's notes.
        findMeArea.setEditable(false);
        // Made transparent both through the look-and-feel client property and setOpaque, so the
        // panel background shows through.
        findMeArea.putClientProperty("Synthetica.opaque", false);
        findMeArea.setOpaque(false);

        txtPanel.add(lbl = new JLabel(TranslationKeys.CONTACTPROFILEDIALOG_PUBLIC_PROFILE.translate()), "gapleft 5,gapright 5");
        lbl.setFont(boltFont);
        txtPanel.add(new JSeparator(), "gapleft 5,gapright 13,height 2!,gaptop 0,gapbottom 5");
        txtPanel.add(this.publicProfileArea, "gapleft 5,gapright 5,alignx left");
        publicProfileArea.setLineWrap(true);
        publicProfileArea.setWrapStyleWord(true);
        publicProfileArea.setEditable(false);
        publicProfileArea.putClientProperty("Synthetica.opaque", false);
        publicProfileArea.setOpaque(false);

        txtPanel.add(lbl = new JLabel(TranslationKeys.CONTACTPROFILEDIALOG_NOTES.translate()), "gapleft 5,gapright 5");
        lbl.setFont(boltFont);
        txtPanel.add(new JSeparator(), "gapleft 5,gapright 13,height 2!,gaptop 0,gapbottom 5");
        // The notes area gets a preferred height of 50 pixels, with no minimum or maximum.
        txtPanel.add(this.notesArea, "height n:50:n,gapleft 5,gapright 5,alignx left");
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.putClientProperty("Synthetica.opaque", false);
        notesArea.setOpaque(false);

        panel.add(top, "aligny top,width n:500:n");

        scrollPane = new JScrollPane(txtPanel);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, getBackground().darker()));
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Keeping the vertical bar always visible keeps the content width the same whether or not
        // the text overflows. Horizontal scrolling is turned off, so the wrapped text areas are
        // never scrolled sideways.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        panel.add(scrollPane, "pushy,growy,gapleft 0, gapright 0,gapbottom 0,width n:500:n,alignx left");

        // Values are loaded each time the content is built, from the contact's current data.
        fillFields();

        return panel;
    }

    public void onHelpNotifyHidden(JComponent component) {
        helpNotifierShown = false;
    }

    public void onHelpNotifyShown(JComponent component) {
        this.helpNotifierShown = true;

    }

    public void packed() {
        // Scrolls the text sections back to the top. It dereferences scrollPane, so it must only
        // be called after layoutDialogContent has run.
        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        verticalScrollBar.setValue(verticalScrollBar.getMinimum());

    }

    private void fillFields() {
        // A getLevel() of zero or less leaves the age blank; otherwise the label shows the current
        // calendar year minus getLevel().
        if (contact.getContact().getLevel() <= 0) {
            this.ageLabel.setText("");
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(new Date().getTime());
            this.ageLabel.setText(TranslationKeys.PROFILEPANELSMALL_AGE.translate(cal.get(Calendar.YEAR) - contact.getContact().getLevel()));

        }

        // Only MALE and FEMALE get an icon and tooltip; any other value clears both.
        switch (contact.getGender()) {
            case MALE:
                this.genderLabel.setIcon(ImageProvider.getImageIcon("male", 16, 16));
                this.genderLabel.setToolTipText(TranslationKeys.PROFILEPANELSMALL_GENDER_MALE.translate());
                break;
            case FEMALE:
                this.genderLabel.setIcon(ImageProvider.getImageIcon("female", 16, 16));
                this.genderLabel.setToolTipText(TranslationKeys.PROFILEPANELSMALL_GENDER_FEMALE.translate());
                break;
            default:
                this.genderLabel.setIcon(null);
                this.genderLabel.setToolTipText("");
                break;

        }

        this.avatarLabel.setIcon(AvatarCache.getInstance().getIcon(contact.getContact(), 140, 140));
        String txt = contact.getFullName();
        // Null or empty stored notes are replaced by the help text, the same one registered with
        // HelpNotifier.
        if (txt == null || txt.length() == 0) txt = TranslationKeys.CONTACTPROFILEDIALOG_NOTES_HELP.translate();
        this.notesArea.setText(txt);
        this.findMeArea.setText(contact.getContact().getCountry());
        // Builds a Locale whose language and country are both getCity(), only to turn that code
        // into a country name in the default locale; for example "de" gives "Germany" under an
        // English default locale.
        this.countryLabel.setText(new Locale(contact.getContact().getCity(), contact.getContact().getCity()).getDisplayCountry());
        // The colour is reset before the text is set, so feeLabel always starts from the default
        // foreground.
        this.feeLabel.setForeground(defaultForeground);
        this.feeLabel.setText(TranslationKeys.PRFILEPANELSMALL_CONTACTFEE.translate(contact.getContact().getAge()));
        this.publicProfileArea.setText(contact.getContact().getLabel());
    }

}
