/*
 * Builds the notice shown after an update: a message with the version passed to the constructor, a
 * news section with an icon and three items, and a button that opens the changelog. The changelog
 * URL is looked up once in the constructor. layoutDialogContent supplies the panel body, and
 * dispose decides on each call whether to open that URL or close the dialog. Because a confirmed
 * dialog is not disposed by dispose, the dialog can stay open after the changelog opens.
 */
package com.talmevex.updatenotifier;

import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.TitledSeparator;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;

import com.talmevex.lookandfeel.ColorKeys;
import com.talmevex.rsmanager.localization.TranslationKeys;

/**
 * This class shows a dialog with a short message if an update was made successfully. 
 */
public class UpdateNotifierDialog extends AbstractDialog<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Shows the dialog on its own with a sample version; the application is set first, before the
     * constructor reads storage.
     */
    public static void main(final String[] args) {
        Application.setApplication(".rs");
        Dialog.getInstance().showDialog(new UpdateNotifierDialog(1.432));
    }

    /**
     * Stays null when the lookup in the constructor failed.
     */
    private URL          changelogUrl;
    private final double version;
    private JCheckBox    checkBox;

    public UpdateNotifierDialog(final double readVersion) {
        // 256: dialog style flag
        super(256, TranslationKeys.UPDATENOTIFIER_SUCCESSFULL_TITLE.s(), null, TranslationKeys.UPDATENOTIFIER_SUCCESSFULL_DIALOG_CHANGELOG.s(), APPWORKUTILS.ABSTRACTDIALOG_BUTTON_OK.s());

        try {
            // CHANGELOG_URL is read from the plain "nUPDATE" storage. A null or malformed value throws
            // and lands in the catch.
            this.changelogUrl = new URL((String) JSonStorage.getPlainStorage("nUPDATE").get("CHANGELOG_URL", null));
        } catch (final Exception e1) {
            // no changelog url available: set button flag 8
            this.flagMask |= 8;
        }

        this.version = readVersion;
    }

    @Override
    protected Object createReturnValue() {
        return null;
    }

    /**
     * Opens the changelog url if the dialog was confirmed, otherwise closes the dialog.
     */
    @Override
    public void dispose() {
        final int ret = super.getReturnmask();
        // On OK only the URL is opened and super.dispose is not called here; any exception from
        // opening is logged.
        if (Dialog.isOK(ret)) {
            try {
                CrossSystem.openURL(this.changelogUrl);
            } catch (final Exception e) {
                Log.exception(e);
            }

        } else {
            super.dispose();
        }

    }

    /**
     * Defines the components of this dialog.
     */
    @Override
    public JComponent layoutDialogContent() {
        // Two columns with 8-pixel insets that wrap after the second, where the second column
        // grows and fills the width.
        this.panel = new JPanel(new MigLayout("ins 8,wrap 2", "[][grow,fill]", "[grow,fill]"));

        // spanx lets the message run across both columns.
        this.panel.add(new JLabel(TranslationKeys.UPDATENOTIFIER_SUCCESSFULL_MESSAGE.s(this.version)), "spanx");

        // NEWS
        this.panel.add(new TitledSeparator(TranslationKeys.CHANGELOGDIALOG_NEWS_TITLE.s(), ColorKeys.SEPARATOR), "gaptop 10,spanx,pushx,growx");
        // span y places the 120-pixel icon in the first column across all following rows, so the
        // header and the three items stack beside it.
        this.panel.add(new JLabel(ImageProvider.getImageIcon("dock_icon", 120, 120)), "span y,gaptop 8,gapleft 6");
        this.panel.add(new JLabel(TranslationKeys.CHANGELOGDIALOG_NEWS_HEADER.s()), "gaptop 5");

        // Each news item shows the 20-pixel "add" icon left of its text and is indented 20 pixels.
        this.panel.add(new JLabel(TranslationKeys.CHANGELOGDIALOG_PRIVACY2.s(), ImageProvider.getImageIcon("add", 20, 20), SwingConstants.LEFT), "gapleft 20");
        this.panel.add(new JLabel(TranslationKeys.CHANGELOGDIALOG_SPY2.s(), ImageProvider.getImageIcon("add", 20, 20), SwingConstants.LEFT), "gapleft 20");
        this.panel.add(new JLabel(TranslationKeys.CHANGELOGDIALOG_COSTS2.s(), ImageProvider.getImageIcon("add", 20, 20), SwingConstants.LEFT), "gapleft 20");

        return this.panel;
    }
}
