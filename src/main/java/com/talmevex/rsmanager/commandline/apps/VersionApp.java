/*
 * "v" sets the Updater's branch from the first argument, or to "RELEASE" when none is given; extra
 * arguments are ignored. For example, "-v BETA" selects the BETA branch.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.updatenotifier.Updater;

public class VersionApp extends CommandApp {

    public VersionApp() {
        super("v");
        super.addParameter("VERION", "Version String");
        setDescription("Sets the Version. For example -v BETA|RELEASE|...");

    }

    @Override
    public void execute(CommandEvent event) {
        // Also covers events built with a null array; CommandLineParser itself always passes an
        // array, which may be empty.
        if (event.getArgs() == null || event.getArgs().length == 0) {

            Updater.getInstance().setBranch("RELEASE");
        } else {

            Updater.getInstance().setBranch(event.getArgs()[0] + "");
        }

    }

}
