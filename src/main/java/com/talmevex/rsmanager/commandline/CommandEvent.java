/*
 * Event for one command-line switch: the switch name with leading dashes removed, plus the plain
 * arguments that followed it. getParameters returns the same array as getArgs, typed as Object[].
 * The superclass receives a null source and the value 0.
 */
package com.talmevex.rsmanager.commandline;

import org.appwork.utils.event.DefaultIntEvent;

public class CommandEvent extends DefaultIntEvent {

    private String   command;
    private String[] parameters;

    public CommandEvent(final String switchCommand, final String[] array) {
        super(null, 0);
        this.command = switchCommand;
        this.parameters = array;
    }

    public String[] getArgs() {
        return parameters;
    }

    /**
     * @return the command
     */
    public String getCommand() {
        return command;
    }

    public Object[] getParameters() {
        return getArgs();
    }

}
