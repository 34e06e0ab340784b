/*
 * Shows one chat contact's profile: a header with the title, a fixed-size avatar box with age,
 * gender, country and fee beside it, and two wrapped read-only text areas in a vertical scroll
 * pane. The constructor builds the components and records the fee label's colour, then
 * layoutComponents arranges them once. showContact fills all of them on the EDT from the contact
 * and its nested record. When the record's label is still null, it queues a download of the
 * contact details on AppQueue and then calls showContact again.
 */
package com.talmevex.rsmanager.modules.contacts.search;

import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.modules.chat.AvatarCache;
import com.talmevex.rsmanager.modules.chat.ChatContact;
import com.talmevex.rsmanager.modules.chat.ChatManager;

import java.awt.Color;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.ShadowBorder;

public class ContactProfilePanel extends JPanel {

    private static final long serialVersionUID = -414076569266116770L;

    final JLabel titleLabel;

    final JLabel avatarLabel = new JLabel();

    final JLabel ageLabel;

    final JLabel genderLabel;

    final JLabel countryLabel;

    final JTextArea findmeArea;

    final JTextArea publicProfileArea;

    final JLabel feeLabel;

    /**
     * Fee label colour as first created, kept so showContact can switch back to it after painting
     * the fee red.
     */
    final Color  defaultForeground;

    public ContactProfilePanel() {
        super();
        this.titleLabel = new JLabel("");
        // The title is bold and uses a fixed colour instead of the look-and-feel foreground.
        this.titleLabel.setFont(this.titleLabel.getFont().deriveFont(Font.BOLD));
        this.titleLabel.setForeground(new Color(0x1E85));
        this.ageLabel = new JLabel();
        this.genderLabel = new JLabel();
        this.countryLabel = new JLabel();
        this.findmeArea = new JTextArea();
        this.publicProfileArea = new JTextArea();
        this.feeLabel = new JLabel();
        // Read before showContact can ever change the fee colour, so it holds the unmodified
        // value.
        defaultForeground = feeLabel.getForeground();
        layoutComponents();

    }

    private void layoutComponents() {
        setLayout(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[]"));

        final Font boltFont = new JLabel().getFont().deriveFont(Font.BOLD);

        // Three columns. The title and separator span the full width, the avatar sits in the first
        // column across four rows, and age and gender share the first of those rows to its right.
        JPanel top = new JPanel(new MigLayout("ins 0,wrap 3", "[][grow][]", "[]0[]0[]"));
        top.add(this.titleLabel, "spanx,wrap,growx,pushx,gapleft 5, gapright 5, gaptop 0,gapbottom 0,height 19!");

        top.add(new JSeparator(), "spanx,growx,pushx,gapleft 0, gapright 0,height 2!,gaptop 0,gapbottom 5");
        // The middle cell is flanked by growing columns and rows on every side, so placing the
        // avatar label there with newline,skip keeps it centred in the shadowed box.
        JPanel avatar = new JPanel(new MigLayout("ins 5", "0[grow,fill]0[]0[grow,fill]0", "0[grow,fill]0[]0[grow,fill]0"));

        avatar.add(this.avatarLabel, "newline,skip");

        avatar.setBorder(new ShadowBorder());

        // A fixed 150x150 box around the 140x140 icon that showContact sets.
        top.add(avatar, "spany 4,height 150!,width 150!,gapleft 5");

        top.add(this.ageLabel, "pushx,growx");
        top.add(this.genderLabel, "width 16!,alignx RIGHT,gapright 5");

        top.add(this.countryLabel, "spanx,gapright 5");
        top.add(this.feeLabel, "spanx, gapright 5");
        // Glue fills the fourth row of the avatar's span below country and fee.
        top.add(Box.createGlue(), "spanx");

        JPanel txtPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[][]"));
        JLabel lbl;
        txtPanel.add(lbl = new JLabel("Findme Profile"), "gapleft 5,gapright 5");
        lbl.setFont(boltFont);
        txtPanel.add(new JSeparator(), "gapleft 5,gapright 13,height 2!,gaptop 0,gapbottom 5");

        txtPanel.add(this.findmeArea, "gapleft 5,gapright 5,alignx left");
        // Word wrapping, no editing and transparency make the profile text read as plain text on
        // the panel background.
        this.findmeArea.setLineWrap(true);
        this.findmeArea.setWrapStyleWord(true);
        this.findmeArea.setEditable(false);
        this.findmeArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        this.findmeArea.setOpaque(false);

        txtPanel.add(lbl = new JLabel("Public Profile"), "gapleft 5,gapright 5");
        lbl.setFont(boltFont);
        txtPanel.add(new JSeparator(), "gapleft 5,gapright 13,height 2!,gaptop 0,gapbottom 5");

        txtPanel.add(this.publicProfileArea, "gapleft 5,gapright 5,alignx left");
        this.publicProfileArea.setLineWrap(true);
        this.publicProfileArea.setWrapStyleWord(true);
        this.publicProfileArea.setEditable(false);
        this.publicProfileArea.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        this.publicProfileArea.setOpaque(false);

        // n:300:n gives a preferred width of 300 and leaves the minimum and maximum unset.
        this.add(top, "aligny top,width n:300:n");
        JScrollPane sp = new JScrollPane(txtPanel);
        sp.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, this.getBackground().darker()));
        // With horizontal scrolling off, the wrapped text areas are laid out at the viewport
        // width. The vertical bar is always present, so that width does not shift as the text
        // grows.
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        add(sp, "pushy,growy,gapleft 0, gapright 0,gapbottom 0,width n:300:n,alignx left");

    }

    /**
     * May be called from any thread, including the AppQueue task below, because every change runs
     * inside an EDTRunner.
     */
    public void showContact(final ChatContact contact) {
        new EDTRunner() {

            @Override
            public void runInEDT() {

                // A level of zero or less leaves the age blank. Otherwise the translated text
                // receives the current year minus the level, so a level 25 below the current year
                // yields 25.
                if (contact.getContact().getLevel() <= 0) {
                    ageLabel.setText("");
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(new Date().getTime());
                    ageLabel.setText(TranslationKeys.PROFILEPANELSMALL_AGE.translate(cal.get(Calendar.YEAR) - contact.getContact().getLevel()));
                }

                switch (contact.getGender()) {
                case MALE:
                    ContactProfilePanel.this.genderLabel.setIcon(ImageProvider.getImageIcon("male", 16, 16));
                    ContactProfilePanel.this.genderLabel.setToolTipText(TranslationKeys.PROFILEPANELSMALL_GENDER_MALE.translate());
                    break;
                case FEMALE:
                    ContactProfilePanel.this.genderLabel.setIcon(ImageProvider.getImageIcon("female", 16, 16));
                    ContactProfilePanel.this.genderLabel.setToolTipText(TranslationKeys.PROFILEPANELSMALL_GENDER_FEMALE.translate());
                    break;
                // Any value other than MALE or FEMALE falls through to UNDEFINED and clears both
                // the icon and the tooltip.
                default:
                case UNDEFINED:
                    ContactProfilePanel.this.genderLabel.setIcon(null);
                    ContactProfilePanel.this.genderLabel.setToolTipText("");
                    break;

                }
                ContactProfilePanel.this.avatarLabel.setIcon(AvatarCache.getInstance().getIcon(contact.getContact(), 140, 140));

                // realName is the display name only when hasNickname() is true, and name is the
                // username only when hasStatusMessage() is true.
                String realName = contact.getContact().hasNickname() ? contact.getDisplayName() : null;
                String name = contact.getContact().hasStatusMessage() ? contact.getUsername() : null;
                // One non-null value, or two equal ones, shows that single value. Two different
                // values show name(realName), so username "a" and display name "b" give "a(b)".
                if (name != null && realName == null || name == null && realName != null || name != null && realName != null && name.equals(realName)) {
                    titleLabel.setText(realName != null ? realName : name);
                } else {
                    titleLabel.setText(name + "(" + realName + ")");
                }
                // The findme area shows whatever getCountry() returns.
                findmeArea.setText(contact.getContact().getCountry());

                // getCity() is used as both the language and the country of the Locale.
                // getDisplayCountry() then gives that country code's name in the default locale.
                countryLabel.setText(new Locale(contact.getContact().getCity(), contact.getContact().getCity()).getDisplayCountry());

                // getAge() is treated as the needed amount and compared with the active account's
                // rapids. For example, 10 needed with 4 available paints the fee red, while 4 with
                // 4 keeps the default colour.
                int rapidsGot = ChatManager.getInstance().getActiveAccount().getAccount().getApi().getRapids();
                int rapidsNeeded = contact.getContact().getAge();
                if (rapidsNeeded > rapidsGot) {
                    feeLabel.setForeground(Color.RED);
                } else {
                    feeLabel.setForeground(defaultForeground);
                }
                feeLabel.setText(TranslationKeys.PRFILEPANELSMALL_CONTACTFEE.translate(contact.getContact().getAge()));
                publicProfileArea.setText(contact.getContact().getLabel());

                // Marks the layout stale so that changed text lengths can resize the labels on the
                // next validation.
                invalidate();
                // public profile not loaded yet: fetch it and refresh the panel
                if (contact.getContact().getLabel() == null) {
                    // The download runs on AppQueue, off the EDT. The nested showContact call goes
                    // back through EDTRunner to apply the fetched values.
                    AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {
                        @Override
                        protected Object run() throws RuntimeException {
                            try {
                                ChatManager.getInstance().getActiveAccount().getApi().downloadContactDetails(contact.getContact());

                                showContact(contact);

                            } catch (Exception e) {
                                // A failed download is only logged, and the panel keeps what it
                                // already shows.
                                Log.exception(e);
                            }
                            return null;

                        }

                    });

                }
            }

        };

    }

}
