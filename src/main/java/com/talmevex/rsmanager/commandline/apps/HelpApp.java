/*
 * Handles "help" or "?": prints each registered app's help block to standard output, in the
 * dispatcher's registration order. Arguments are ignored.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.rsmanager.CommandDispatcher;
import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.localization.TranslationKeys;

public class HelpApp extends CommandApp {

    public HelpApp() {
        super("help", "?");

        super.setDescription(TranslationKeys.HELP_PRINTS_THIS_HELP.translate());

    }

    @Override
    public void execute(CommandEvent evt) {
        for (CommandApp app : CommandDispatcher.getInstance().getApps()) {
            System.out.println(app.toString());
        }

    }

}
