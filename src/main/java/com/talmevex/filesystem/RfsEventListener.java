/*
 * Listener contract whose single onEvent method receives each Event fired to it.
 */
package com.talmevex.filesystem;

import java.util.EventListener;

public interface RfsEventListener extends EventListener {

    public void onEvent(Event event);

}
