/* Stand-in for the org.appwork library's BasicEventSender: a sender of BasicEvents. */
package org.appwork.utils.event;

public class BasicEventSender<E> extends Eventsender<BasicListener<E>, BasicEvent<E>> {

    @Override
    protected void fireEvent(final BasicListener<E> listener, final BasicEvent<E> event) {
        listener.onEvent(event);
    }
}
