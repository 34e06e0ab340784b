/* Stand-in for the org.appwork library's BasicListener: listener of a BasicEventSender. */
package org.appwork.utils.event;

import java.util.EventListener;

public interface BasicListener<E> extends EventListener {

    void onEvent(BasicEvent<E> event);
}
