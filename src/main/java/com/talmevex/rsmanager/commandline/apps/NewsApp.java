/*
 * "news" only sets a static flag that other code reads through getNewsRequested. Arguments are
 * ignored, and once set, the flag stays true for the rest of the process.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;

/**
 * Dieser Kommandozeilenbefehl aktiviert die Updatenews.
 */
public class NewsApp extends CommandApp {

    private static boolean newsRequested = false;

    public static boolean getNewsRequested() {
        return newsRequested;
    }

    public NewsApp() {
        super("news");
        setDescription("Shows the latest Updatenews dialog");
    }

    @Override
    public void execute(final CommandEvent event) {
        newsRequested = true;
    }
}
