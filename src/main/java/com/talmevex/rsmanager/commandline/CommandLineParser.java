/*
 * Splits the program arguments into switch groups and fires one CommandEvent per group to
 * listeners registered on the Eventsender. An argument starting with "-" opens a new group, and
 * the non-dash arguments after it become its parameters. Listeners must be added to getEventSender
 * before parse runs, because events are fired during parsing. For example, "-sendto a.txt b.txt -v
 * BETA" fires sendto[a.txt, b.txt] and then v[BETA].
 */
package com.talmevex.rsmanager.commandline;

import java.util.ArrayList;

import org.appwork.utils.event.Eventsender;

public class CommandLineParser {

    private String[]                                        args;
    private Eventsender<CommandListener, CommandEvent>      eventSender;

    public CommandLineParser(final String[] args) {
        this.args = args;
        eventSender = new Eventsender<CommandListener, CommandEvent>() {

            @Override
            protected void fireEvent(final CommandListener listener, final CommandEvent event2) {
                listener.onEvent(event2);

            }
        };
    }

    /**
     * @return the eventSender
     */
    public Eventsender<CommandListener, CommandEvent> getEventSender() {
        return eventSender;
    }

    public void parse() {
        ArrayList<String> params = new ArrayList<String>();
        String switchCommand = null;

        for (String arg : args) {

            if (arg.startsWith("-")) {
                // Strips every leading dash, so "-news" and "--news" both become "news", and a
                // bare "--" becomes the empty command "".
                while (arg.length() > 0 && arg.startsWith("-")) {
                    arg = arg.substring(1);
                }
                // The previous group is emitted before the new one starts, so events fire in
                // argument order.
                if (switchCommand != null) {
                    getEventSender().fireEvent(new CommandEvent(switchCommand, params.toArray(new String[] {})));
                }
                switchCommand = arg;
                params.clear();

            } else {
                // Arguments that come before the first switch are collected and then cleared when
                // that switch arrives, so they never reach any listener.
                params.add(arg);

            }
        }
        // Emits the last group after the loop; if there is no switch at all, nothing is fired.
        if (switchCommand != null) {
            getEventSender().fireEvent(new CommandEvent(switchCommand, params.toArray(new String[] {})));
        }

    }

}
