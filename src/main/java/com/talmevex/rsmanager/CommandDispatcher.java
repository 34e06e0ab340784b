/*
 * Singleton that takes parsed command-line events and hands each one to the registered CommandApp
 * whose command names match, ignoring case. The constructor registers eight apps in a fixed order.
 * onEvent searches them in that order and runs only the first match, so if two apps share a name,
 * the one registered earlier wins. The pseudo-command "empty" is not looked up but broadcast to
 * every app's onEmpty. HelpApp reads the same list back through getApps to print usage.
 */
package com.talmevex.rsmanager;

import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.commandline.CommandListener;
import com.talmevex.rsmanager.commandline.apps.CreateLanguageFileApp;
import com.talmevex.rsmanager.commandline.apps.DevVersionApp;
import com.talmevex.rsmanager.commandline.apps.HelpApp;
import com.talmevex.rsmanager.commandline.apps.MailToApp;
import com.talmevex.rsmanager.commandline.apps.NewsApp;
import com.talmevex.rsmanager.commandline.apps.RestoreApp;
import com.talmevex.rsmanager.commandline.apps.SendToApp;
import com.talmevex.rsmanager.commandline.apps.VersionApp;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;

import org.appwork.utils.logging.Log;

public class CommandDispatcher extends CommandListener {

    /**
     * Registration order is both the search order in onEvent and the order in which help text is
     * printed.
     */
    private final ArrayList<CommandApp> apps = new ArrayList<CommandApp>();

    public static CommandDispatcher getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class initializes, so every app constructor and its translate calls
     * run on the first access to CommandDispatcher.
     */
    public static CommandDispatcher instance = new CommandDispatcher();

    private CommandDispatcher() {

        register(new HelpApp());
        register(new NewsApp());
        register(new RestoreApp());
        register(new DevVersionApp());
        register(new VersionApp());
        register(new SendToApp());
        register(new MailToApp());
        register(new CreateLanguageFileApp());
    }

    private void register(final CommandApp app) {

        apps.add(app);
    }

    @Override
    public void onEvent(final CommandEvent event) {
        // Checked before the name lookup, so no app can claim "empty" through getCommands; every
        // app receives it, and the base onEmpty does nothing.
        if (event.getCommand().equalsIgnoreCase("empty")) {
            for (final CommandApp app : apps) {
                app.onEmpty(event);
            }
            return;
        }
        for (final CommandApp app : apps) {
            for (final String cmd : app.getCommands()) {
                // For example, the argument "-HELP" reaches here as "HELP" and matches HelpApp's
                // "help".
                if (event.getCommand().equalsIgnoreCase(cmd)) {
                    app.execute(event);
                    return;
                }
            }
        }

        // Reached only when no registered app lists the command; logs the translated prefix
        // followed by the raw command name.
        Log.L.info(TranslationKeys.STARTUPCOMMANDHANDLER_UNKNOWN_COMMAND.translate() + event.getCommand());

    }

    /**
     * Returns the internal list itself, so callers see later registrations and any change they
     * make affects dispatch.
     */
    public ArrayList<CommandApp> getApps() {
        return apps;
    }

}
