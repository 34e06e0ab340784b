/*
 * "mailto" runs in two stages through StateDependentApp. Once GUI initialization completes, it
 * selects the mailer module's tab. Once RFS initialization completes, it turns each argument path
 * into an Attachment and passes the whole list to MailService on a background thread.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.gui.MainTabbedPane;
import com.talmevex.rsmanager.modules.mailer.Attachment;
import com.talmevex.rsmanager.modules.mailer.MailerModule;
import com.talmevex.rsmanager.modules.mailer.gui.MailService;

import java.io.File;
import java.util.ArrayList;

import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.EDTHelper;

public class MailToApp extends StateDependentApp {

    public MailToApp() {
        super("mailto");
        super.addParameter("path", TranslationKeys.MAILTO_ABSOLUTE_FILEPATH.translate());
        setDescription(TranslationKeys.MAILTO_UPLOADS_A_FILE_TO_TALMEVEX_AND_COPIES_THE_RESULTING_URL_TO_CLIPBOARD.translate());
    }

    @Override
    protected void onFirstState(final CommandEvent event) {
        // The tab selection is wrapped in an EDTHelper so that the Swing component is changed
        // through that helper rather than directly on the state-machine callback's thread.
        new EDTHelper<Object>() {

            @Override
            public Object edtRun() {
                MainTabbedPane.getInstance().selectModuleByClass(MailerModule.class, false);

                return null;
            }

        }.start();

    }

    @Override
    protected void onSecondState(final CommandEvent evt) {
        // A separate named thread keeps file handling out of the state-machine callback.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                // addAttachments is called only after every Attachment is built, so if one path
                // throws, the exception is logged and none of the files are added.
                try {
                    ArrayList<File> allFiles = new ArrayList<File>();

                    // Each argument is treated as one file path; with no arguments, an empty list
                    // is passed on.
                    for (String path : evt.getArgs()) {
                        allFiles.add(new File(path));
                    }

                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();

                    for (File file : allFiles) {

                        attachments.add(new Attachment(file));
                    }
                    MailService.getInstance().addAttachments(attachments);

                } catch (final Exception e) {
                    Log.exception(e);
                }

            }
        });
        thread.setName("mailto");
        thread.start();
    }
}
