/* Stand-in for the org.appwork library's StateEventListener: told of every state change and update of a StateMachine. */
package org.appwork.controlling;

import java.util.EventListener;

public interface StateEventListener extends EventListener {

    void onStateChange(StateEvent event);

    void onStateUpdate(StateEvent event);
}
