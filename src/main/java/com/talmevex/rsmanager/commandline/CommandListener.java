/*
 * Callback type for the CommandEvents fired by CommandLineParser; subclasses implement onEvent.
 */
package com.talmevex.rsmanager.commandline;

import java.util.EventListener;

public abstract class CommandListener implements EventListener {

    public abstract void onEvent(CommandEvent event);
}
