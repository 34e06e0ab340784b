/*
 * Shows a modal Swing dialog for editing the active chat account's profile and returns whether the
 * user confirmed it. The constructor builds every widget and wires the avatar button.
 * `layoutDialogContent` arranges the widgets and fills them from the account's `ContactApi`.
 * Choosing an avatar scales the image and uploads it on `AppQueue`; when the upload succeeds, the
 * avatar cache and icon are refreshed on the EDT. Confirming sets the `confirmed` flag and sends
 * all field values to `updateAccountDetails` asynchronously through `ApiQueue`, and
 * `createReturnValue` reports that flag.
 */
package com.talmevex.rsmanager.modules.profile.dialog;

import com.talmevex.contact.ContactApi;
import com.talmevex.contact.ContactInfo;
import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.ApiQueueAction;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.chat.ChatConnector;
import com.talmevex.rsmanager.modules.chat.ChatManager;
import com.talmevex.rsmanager.modules.chat.AvatarCache;
import com.talmevex.rsmanager.modules.transfer.TransferController;
import com.talmevex.rsmanager.modules.transfer.TransferTask;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.queue.QueueAction;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTRunner;
import org.appwork.utils.swing.JSimpleNumberSpinner;
import org.appwork.utils.swing.JTextAreaLimited;
import org.appwork.utils.swing.ShadowBorder;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

public class ProfileDialog extends AbstractDialog<Boolean> {

    private static final long            serialVersionUID = 7066772789175720211L;
    private final JTextField             usernameField;
    /**
     * Entry 0 is the "choose country" prompt, and entry i+1 shows `countryLocales[i]`, so every
     * index conversion must shift by one.
     */
    private final JComboBox              countryBox;
    private final JSimpleNumberSpinner   yearOfBirthSpinner;
    private final JComboBox              genderBox;
    private final JButton                avatarButton;
    private final JLabel                 avatarLabel;
    private final JTextAreaLimited       publicProfileArea;
    private final JTextAreaLimited       findMeArea;
    private final JSimpleNumberSpinner   feeSpinner;
    private final ChatConnector accountController;
    /**
     * Holds one locale per ISO country code, in the same order as `countryBox` but offset by one
     * for the prompt.
     */
    private final Locale[]               countryLocales;
    /**
     * Becomes true only in `setReturnmask(true)`, and `createReturnValue` hands it back as the
     * dialog result.
     */
    private boolean                      confirmed        = false;
    private JSimpleNumberSpinner         fileFeeSpinner;
    private JSimpleNumberSpinner         publicIdFeeSpinner;

    public ProfileDialog(ChatConnector rcAccountController) {
        super(256, TranslationKeys.ProfileDialog_ProfileDialog_TITLE.translate(), null, null, null);
        accountController = rcAccountController;
        usernameField = new JTextField();
        final String[] codes = Locale.getISOCountries();
        // Holds one slot more than the number of codes for the prompt: with N codes, `display` has
        // N+1 entries.
        final String[] display = new String[codes.length + 1];
        display[0] = TranslationKeys.ProfileDialog_ProfileDialog_CHOOSE_COUNTRY.translate();
        countryLocales = new Locale[codes.length];
        for (int i = 0; i < codes.length; i++) {
            countryLocales[i] = new Locale("en", codes[i]);
            // `getDisplayCountry()` without arguments names the country in the JVM's default
            // display locale, not in the "en" language given above.
            display[i + 1] = countryLocales[i].getDisplayCountry();
        }
        countryBox = new JComboBox(display);
        // The selected index is used directly as a `ContactInfo.Gender` ordinal when loading and
        // when saving, so this order must stay aligned with that enum.
        genderBox = new JComboBox(new String[] { TranslationKeys.PROFILEDIALOG_UNKNOWN.translate(), TranslationKeys.PROFILEDIALOG_MALE.translate(), TranslationKeys.PROFILEDIALOG_FEMAILE.translate() });
        avatarButton = new JButton(TranslationKeys.PROFILEDIALOG_BROWSEAVATAR.translate());
        avatarButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final FileNameExtensionFilter allowedImages = new FileNameExtensionFilter("Avatar .jpg", "jpg");
                final File[] avatar = Dialog.getInstance().showFileChooser("addUploads", TranslationKeys.ADDUPLOADACTION_SELECTFILE_TITLE.translate(), 0, allowedImages, false, 0, null);
                // A cancelled chooser yields null or an empty array; otherwise only the first
                // selected file is used.
                if (avatar == null || avatar.length == 0) return;
                // Image decoding, scaling and the upload run on `AppQueue` rather than on the EDT
                // that delivered the click.
                AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {

                    @Override
                    protected Object run() {
                        File avatarImg = null;
                        try {
                            final int max_heigth = 300;
                            final int max_width = 300;
                            Image img = new ImageIcon(ImageIO.read(avatar[0])).getImage();
                            // Both sides must be strictly under 300 for the file to be uploaded
                            // unchanged: 299x299 is used as-is, while 300x200 is rescaled.
                            if (img.getWidth(null) < max_width && img.getHeight(null) < max_heigth) {
                                avatarImg = avatar[0];
                            } else {
                                img = ImageProvider.scaleBufferedImage((BufferedImage) img, max_width, max_heigth);
                                // Redrawing into a `TYPE_INT_RGB` image drops any alpha channel
                                // before the result is written as JPEG.
                                final BufferedImage outImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
                                final Graphics g = outImg.getGraphics();
                                g.drawImage(img, 0, 0, null);
                                g.dispose();
                                // Every scaled avatar goes to the same temp file, so the old copy
                                // is deleted before the new one is written.
                                avatarImg = Application.getRessource("/tmp/rcavatar.jpg");
                                avatarImg.delete();
                                ImageIO.write(outImg, "jpeg", avatarImg);
                            }
                            final AccountController acc = ChatManager.getInstance().getActiveAccount().getAccount();
                            final RootFolder accroot = RootFolder.forAccount(acc);
                            RfsFile replace = null;
                            // Looks for an existing file named rcavatar.jpg in the account root,
                            // ignoring case, and stops at the first match.
                            for (final com.talmevex.filesystem.TreeNode file : accroot.getChildren()) {
                                if (file instanceof RfsFile && file.getName().equalsIgnoreCase("rcavatar.jpg")) {
                                    replace = (RfsFile) file;
                                    break;
                                }
                            }
                            UploadJob up;
                            // Without a match the image is added as a new upload; otherwise the
                            // existing remote file is replaced.
                            if (replace == null) {
                                up = TransferController.addUpload(avatarImg, accroot, true);
                            } else {
                                up = TransferController.replaceFileOnExit(replace, avatarImg, true);
                            }
                            up.setSilent(true);
                            TransferController.getInstance().startTransfer(up);
                            // `avatarImg` is assigned more than once, so this final copy is what
                            // the anonymous callbacks below capture.
                            final File newV = avatarImg;
                            // once the upload has finished, refresh the cached avatar and the dialog's icon
                            up.getStateMachine().executeOnceOnState(new Runnable() {

                                @Override
                                public void run() {
                                    // The success callback queues its work back onto `AppQueue`
                                    // rather than doing it in the state machine's callback.
                                    AppQueue.getInstance().add(new QueueAction<Object, RuntimeException>() {

                                        @Override
                                        protected Object run() {
                                            TransferController.getInstance().stopTransfer(up);
                                            // The cached entry for the avatar ID is cleared before
                                            // the new file is copied, so the icon request below is
                                            // not served the old image.
                                            AvatarCache.getInstance().clearCachedAvatar(accountController.getApi().getAvatarID());
                                            try {
                                                IO.copyFile(newV, Application.getRessource("tmp/avatar/" + accountController.getApi().getAvatarID() + ".png"));
                                            } catch (final IOException e) {
                                                e.printStackTrace();
                                            }
                                            // `EDTRunner` runs `runInEDT` on the event dispatch
                                            // thread, where the label icon may be changed.
                                            new EDTRunner() {

                                                @Override
                                                protected void runInEDT() {
                                                    avatarLabel.setIcon(AvatarCache.getInstance().getIcon(accountController.getApi(), 100, 100));
                                                    ProfileDialog.this.invalidate();
                                                }

                                            };
                                            return null;
                                        }
                                    });
                                }
                            }, TransferTask.successState);
                        } catch (final Throwable e) {
                            // Any failure, such as an unreadable image or a failed upload setup,
                            // is only logged, and the dialog keeps its current avatar.
                            Log.exception(e);
                        }
                        return null;
                    }
                });
            }
        });
        avatarLabel = new JLabel();
        publicProfileArea = new JTextAreaLimited(30000, null);
        findMeArea = new JTextAreaLimited(250, null);
        yearOfBirthSpinner = new JSimpleNumberSpinner(1, 1900, 2050, 1900);
        feeSpinner = new JSimpleNumberSpinner(1, 0, 1000, 10);
        fileFeeSpinner = new JSimpleNumberSpinner(1, 0, 1000, 10);
        publicIdFeeSpinner = new JSimpleNumberSpinner(1, 0, 1000, 10);
    }

    @Override
    protected Boolean createReturnValue() {
        // Stays false when the dialog is closed without confirming.
        return confirmed;
    }

    @Override
    public JComponent layoutDialogContent() {
        // The bold label font is derived from the look and feel's default `JLabel` font.
        final Font boltFont = new JLabel().getFont().deriveFont(Font.BOLD);
        panel = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[][][]"));
        final JPanel head = new JPanel(new MigLayout("ins 0,wrap 3", "[][][grow,fill]", "[]"));
        final JPanel avatar = new JPanel(new MigLayout("ins 5", "0[grow,fill]0[]0[grow,fill]0", "0[grow,fill]0[]0[grow,fill]0"));
        // The `avatar` layout has grow columns and rows around a fixed middle cell; "newline,skip"
        // puts the label into that middle cell, centring it.
        avatar.add(avatarLabel, "newline,skip");
        avatar.setBorder(new ShadowBorder());
        final JPanel avatarPanel = new JPanel(new MigLayout("ins 0,wrap 1", "[]", "[][]"));
        avatarPanel.add(avatar, "height 110!,width 110!");
        avatarPanel.add(avatarButton, "width 107!");
        // `spany 8` lets the avatar column cover the seven label/field rows plus the glue row
        // added at the end.
        head.add(avatarPanel, "spany 8,gapright 10");
        JLabel lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_USERNAME.translate());
        lbl.setFont(boltFont);
        head.add(lbl);
        head.add(usernameField, "height 26!");
        head.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_GENDER.translate()));
        lbl.setFont(boltFont);
        head.add(genderBox, "height 26!");
        head.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_COUNTRY.translate()));
        lbl.setFont(boltFont);
        head.add(countryBox, "height 26!");
        head.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_YEAROFBIRTH.translate()));
        lbl.setFont(boltFont);
        head.add(yearOfBirthSpinner, "height 26!");
        head.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_CFEE.translate()));
        lbl.setFont(boltFont);
        head.add(feeSpinner, "height 26!");
        head.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_CFEEFILE.translate()));
        lbl.setFont(boltFont);
        head.add(fileFeeSpinner, "height 26!");
        head.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_LBL_CFEEPUBID.translate()));
        lbl.setFont(boltFont);
        head.add(publicIdFeeSpinner, "height 26!");
        // The glue fills row eight and takes up extra height, so the field rows stay at the top.
        head.add(Box.createGlue(), "growy,pushy");
        panel.add(head);
        panel.add(new JSeparator());
        final JPanel profile = new JPanel(new MigLayout("ins 0,wrap 1", "[grow,fill]", "[][][][][]"));
        profile.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_PUBLICPROFILE.translate()));
        lbl.setFont(boltFont);
        profile.add(new JScrollPane(publicProfileArea), "height n:100:200");
        profile.add(lbl = new JLabel(TranslationKeys.ProfileDialog_layoutDialogContent_FINDMEPROFILE.translate()));
        lbl.setFont(boltFont);
        final JTextPane txt = new JTextPane();
        txt.setContentType("text/html");
        txt.setEditable(false);
        txt.putClientProperty("Synthetica.opaque", Boolean.FALSE);
        txt.setOpaque(false);
        txt.setText(TranslationKeys.PROFILE_DIALOG_FINDME_EXP.translate());
        profile.add(txt);
        profile.add(new JScrollPane(findMeArea), "height n:100:200");
        panel.add(profile);
        // populate the gui with api info
        final ContactApi api = accountController.getApi();
        avatarLabel.setIcon(AvatarCache.getInstance().getIcon(api, 100, 100));
        for (final Locale l : countryLocales) {
            // The country code is compared with `api.getCity()`. When nothing matches, the prompt
            // at index 0 stays selected.
            if (l.getCountry().equalsIgnoreCase(api.getCity())) {
                countryBox.setSelectedItem(l.getDisplayCountry());
            }
        }
        genderBox.setSelectedIndex(api.getGender().ordinal());
        // The fee spinners are loaded from `getAge`, `getWeight` and `getHeight` in that order,
        // and the year spinner from `getLevel`.
        feeSpinner.setValue(api.getAge());
        fileFeeSpinner.setValue(api.getWeight());
        publicIdFeeSpinner.setValue(api.getHeight());
        findMeArea.setText(api.getCountry());
        publicProfileArea.setText(api.getPubProfile());
        // The username field is filled from the status message, and the find-me area from
        // `getCountry()`.
        usernameField.setText(api.getStatusMessage());
        yearOfBirthSpinner.setValue(api.getLevel());
        return panel;
    }

    @Override
    protected void packed() {
        // The dialog size is fixed after packing.
        setResizable(false);
    }

    @Override
    protected void setReturnmask(boolean b) {
        if (b) {
            confirmed = true;
            // The update is queued asynchronously per account, so the dialog closes without
            // waiting for the server call or seeing its errors.
            ApiQueue.getInstance().addAsynch(new ApiQueueAction<Object, Exception>(accountController.getAccount()) {

                @Override
                protected Object run() throws Exception {
                    String country = null;
                    // Index 0 is the prompt and saves an empty country code; any other index maps
                    // back one place, so selected index 5 saves `countryLocales[4]`.
                    if (countryBox.getSelectedIndex() != 0) {
                        country = countryLocales[countryBox.getSelectedIndex() - 1].getCountry();
                    } else {
                        country = "";
                    }
                    // The widget values are read when the queued action runs, not when OK is
                    // pressed. They are passed as the text field, fee, public-ID fee, file fee,
                    // find-me text, public profile, null, year and gender, followed by the country
                    // code.
                    accountController.getApi().updateAccountDetails(usernameField.getText(), (Integer) feeSpinner.getValue(), (Integer) publicIdFeeSpinner.getValue(), (Integer) fileFeeSpinner.getValue(), findMeArea.getText(), publicProfileArea.getText(), null, (Integer) yearOfBirthSpinner.getValue(), ContactInfo.Gender.values()[genderBox.getSelectedIndex()], country);
                    return null;
                }
            });
        }
        // The superclass call comes after the update is queued, for both the confirm and cancel
        // paths.
        super.setReturnmask(b);
    }
}
