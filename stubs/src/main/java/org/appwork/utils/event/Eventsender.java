/* Stand-in for the org.appwork library's Eventsender: a listener list that hands each event to every listener. */
package org.appwork.utils.event;

import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Eventsender<L extends EventListener, E extends DefaultEvent> {

    private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();

    public void addListener(final L listener) {
        this.listeners.addIfAbsent(listener);
    }

    public void removeListener(final L listener) {
        this.listeners.remove(listener);
    }

    public void fireEvent(final E event) {
        for (final L l : this.listeners) {
            this.fireEvent(l, event);
        }
    }

    public void fireEvent(final int id, final Object... parameters) {
        for (final L l : this.listeners) {
            this.fireEvent(l, id, parameters);
        }
    }

    protected abstract void fireEvent(L listener, E event);

    protected void fireEvent(final L listener, final int id, final Object... parameters) {
    }
}
