/*
 * Base for command-line commands. It holds one or more names that the dispatcher matches, a
 * description, and name/description parameter pairs that are used only for help text. Subclasses
 * fill these in their constructors and implement execute. onEmpty is an optional hook that does
 * nothing by default. toString renders the help block that HelpApp prints.
 */
package com.talmevex.rsmanager.commandline;

import com.talmevex.rsmanager.localization.TranslationKeys;

import java.util.ArrayList;

/**
 * um eine neue kommandozeile zu bekommen, muss man einfach eine Subklasse von
 * CommandApp bilden und eine execute methode hinzufügen.
 */
public abstract class CommandApp {

    private String[]               commands;
    private String                 description;

    private ArrayList<String[]>    parameters;

    /**
     * The varargs array is stored as passed; an app given no names never matches during dispatch.
     */
    public CommandApp(final String... commands) {
        this.commands = commands;
        parameters = new ArrayList<String[]>();
    }

    public abstract void execute(CommandEvent evt);

    /**
     * @return the commands
     */
    public String[] getCommands() {
        return commands;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append(TranslationKeys.COMMANDLINEAPP_COMMAND.translate() + "");

        // Joins the names with " / ", so HelpApp's {"help", "?"} prints as "help / ?".
        for (int i = 0; i < commands.length; i++) {
            sb.append(commands[i]);
            if (i < commands.length - 1) {
                sb.append(" / ");
            }
        }
        // A description that was never set prints as "null".
        sb.append(" | " + getDescription());
        sb.append("\r\n");
        for (final String[] p : parameters) {
            // Each parameter gets its own indented line. The trailing blank line separates
            // consecutive apps in the help output.
            sb.append("    " + p[0] + " | " + p[1] + "\r\n");
        }
        sb.append("\r\n");
        return sb.toString();

    }

    public void addParameter(final String name, final String description) {
        // The order of addParameter calls is the order of the lines in the help output.
        parameters.add(new String[] { name, description });

    }

    /**
     * @return the parameters
     */
    public ArrayList<String[]> getParameters() {
        return parameters;
    }

    public void onEmpty(final CommandEvent event) {

    }

}
