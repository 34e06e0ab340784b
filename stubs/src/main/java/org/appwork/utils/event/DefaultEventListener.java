/* Stand-in for the org.appwork library's DefaultEventListener: listener of a DefaultEventSender. */
package org.appwork.utils.event;

import java.util.EventListener;

public interface DefaultEventListener<E> extends EventListener {

    void onEvent(E event);
}
