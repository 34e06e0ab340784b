package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.controlling.AppController;

/**
 * Probably you want to execute execute-event on the complete init sequence. this
 * apps follow this steps. onFirstState is executed on the first one
 * onSecondState on the second.
 */
public abstract class StateDependentApp extends CommandApp {

    public StateDependentApp(final String string) {
        super(string);
    }

    @Override
    public void execute(final CommandEvent evt) {
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

            @Override
            public void run() {
                onFirstState(evt);
            }
        }, AppController.STATE_GUI_INIT_COMPLETE);
        AppController.getInstance().getStateMachine().executeOnceOnState(new Runnable() {

            @Override
            public void run() {
                onSecondState(evt);

            }
        }, AppController.STATE_RFS_INIT_COMPLETE);

    }

    protected abstract void onFirstState(CommandEvent event);

    protected abstract void onSecondState(CommandEvent event);
}
