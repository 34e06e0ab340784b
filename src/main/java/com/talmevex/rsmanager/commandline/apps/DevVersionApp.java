/*
 * "devversion" sets a static flag that other code reads through getDevVersion, and switches on
 * debug mode in the ApiQueue, RfsQueue and AppQueue singletons. Arguments are ignored.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.filesystem.ApiQueue;
import com.talmevex.filesystem.RfsQueue;
import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.controlling.AppQueue;
import com.talmevex.rsmanager.localization.TranslationKeys;

public class DevVersionApp extends CommandApp {

    /**
     * Process-wide and only ever set to true; nothing shown resets it.
     */
    private static boolean devVersion = false;

    public static boolean getDevVersion() {
        return devVersion;
    }

    public DevVersionApp() {
        super("devversion");
        setDescription(TranslationKeys.DEVVERSION.translate());
    }

    @Override
    public void execute(CommandEvent evt) {
        devVersion = true;
        ApiQueue.getInstance().setDebug(true);
        RfsQueue.getInstance().setDebug(true);
        AppQueue.getInstance().setDebug(true);
    }

}
