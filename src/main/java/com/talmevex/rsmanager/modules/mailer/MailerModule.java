/*
 * Provides the mailing tab, which holds the MailService editor and listens to EmailController
 * archive events. An event with ID 0 shows the TablePanel and ID 3 hides it, and both changes run
 * on the Swing event thread through EDTHelper. Each construction records itself as the static
 * instance, so getInstance returns null until a module has been built. Activating the tab turns on
 * always-select in MainTabbedPane, and deactivating turns it off and resets the MailService
 * editor.
 */
package com.talmevex.rsmanager.modules.mailer;

import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.gui.toolbar.TabPage;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.mailer.controlling.EmailController;
import com.talmevex.rsmanager.modules.mailer.controlling.MailArchive;
import com.talmevex.rsmanager.modules.mailer.gui.MailService;
import com.talmevex.rsmanager.modules.mailer.gui.TablePanel;

import java.io.IOException;

import javax.swing.ImageIcon;

import net.miginfocom.swing.MigLayout;

import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.event.BasicEvent;
import org.appwork.utils.event.BasicListener;
import org.appwork.utils.swing.EDTHelper;

/**
 * Stellt den Tab fuer das versenden zur verfuegung
 */
public class MailerModule extends TabPage implements BasicListener<MailArchive> {

    private static final long serialVersionUID = 2062892193420613864L;

    /**
     * Stays null until the constructor runs, and then holds the most recently built module.
     */
    private static MailerModule instance = null;

    public static MailerModule getInstance() {
        return instance;
    }

    private static void setInstance(MailerModule module) {
        instance = module;
    }

    public MailerModule() {
        // The instance is set before the listener is registered, so getInstance is already filled
        // when the first event comes in.
        setInstance(this);
        // sets layout
        this.setLayout(new MigLayout("ins 0 5 5 5,wrap 1", "[fill,grow]", "[grow,fill]"));
        // adds Mailereditor with preview and table
        this.add(MailService.getInstance());
        // archive events show or hide the TablePanel
        EmailController.getInstance().getEventSender().addListener(this);

    }

    /**
     * returns icon
     */
    @Override
    public ImageIcon getIcon() throws IOException {
        return ImageProvider.getImageIcon("mail_send_receive", 32, 32, true);
    }

    /**
     * returns title
     */
    @Override
    public String getTitle() {
        return TranslationKeys.MAILERMODULEGUI_TITLE.translate();
    }

    @Override
    public void onActivate() {
        MainTabbedPane.getInstance().setAlwaysSelect(true);

    }

    /**
     * The two checks are separate ifs, and event IDs other than 0 and 3 change nothing.
     */
    public void onEvent(BasicEvent<MailArchive> event) {
        if (event.getEventID() == 0) {
            // EDTHelper runs edtRun on the Swing event thread, where Swing components are meant to
            // be changed.
            new EDTHelper<Object>() {
                public Object edtRun() {

                    TablePanel.getInstance().setVisible(true);
                    return null;
                }
            }.start();

        }
        if (event.getEventID() == 3) {
            new EDTHelper<Object>() {
                public Object edtRun() {

                    TablePanel.getInstance().setVisible(false);
                    return null;
                }
            }.start();

        }
    }

    @Override
    public void onDeactivate() {
        MainTabbedPane.getInstance().setAlwaysSelect(false);
        // Leaving the tab clears the editor state held by the MailService singleton.
        MailService.getInstance().reset();

    }

}
