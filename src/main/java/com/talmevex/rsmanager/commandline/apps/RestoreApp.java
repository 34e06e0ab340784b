/*
 * "restore" sets a static flag that other code reads through getRestoreRequested, and overwrites
 * the version.nfo resource with the text "1.0".
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;

import org.appwork.utils.Application;
import org.appwork.utils.IO;

public class RestoreApp extends CommandApp {

    private static boolean restoreRequested = false;

    public static boolean getRestoreRequested() {
        return restoreRequested;
    }

    public RestoreApp() {
        super("restore");
        setDescription("Requests to download the latest version");

    }

    @Override
    public void execute(final CommandEvent event) {
        // Set before the try, so the flag stays true even if rewriting the file fails.
        restoreRequested = true;
        try {
            // The file is deleted before writing, so it ends up holding exactly "1.0"; any failure
            // is only printed.
            Application.getRessource("version.nfo").delete();
            IO.writeStringToFile(Application.getRessource("version.nfo"), "1.0");
        } catch (final Throwable e) {
            e.printStackTrace();
        }

    }
}
