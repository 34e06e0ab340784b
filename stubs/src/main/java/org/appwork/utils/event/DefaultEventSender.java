/* Stand-in for the org.appwork library's DefaultEventSender: a sender that calls onEvent of each listener. */
package org.appwork.utils.event;

public class DefaultEventSender<E extends DefaultEvent> extends Eventsender<DefaultEventListener<E>, E> {

    @Override
    protected void fireEvent(final DefaultEventListener<E> listener, final E event) {
        listener.onEvent(event);
    }
}
